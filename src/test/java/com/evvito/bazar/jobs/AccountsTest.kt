/*
 * Drives the account screens under Robolectric against the stub server, and checks both what the
 * screens show and the server's state afterwards. Each test puts its users, sessions and codes
 * straight into the server's state while holding its lock. It then types into the screens' fields,
 * clicks, and waits with TestHost.idleUntil for the asynchronous replies. E-mail links become
 * intents by resolving a VIEW intent against the app's manifest, so each link opens the screen the
 * system would choose. Screens that were started are read from each shadow activity's queue of
 * started intents, and the next screen is built from that intent.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.feedbacks
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.stub.User
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.MailjetActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.forgottenPassword.ChangeForgottenPasswordActivity
import com.evvito.bazar.view.forgottenPassword.ForgottenPasswordActivity
import com.evvito.bazar.view.isInitialBuild
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.registration.RegistrationActivity
import com.evvito.bazar.view.settings.SettingsActivity
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sign in and out, session status, registration and its confirmation, forgotten password, e-mail links.
 * (The telephone confirmation, asked for by the posting form, is AdUpsertTest's.)
 */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so this field gives every test a fresh,
     * freshly seeded server with the app's settings pointed at it.
     */
    private val server = TestHost.start(context)

    @Before
    fun setUp() {
        // A top-level var outlives the previous test's instance, so it is set again before every
        // test builds a screen.
        isInitialBuild = false
    }

    @Test
    fun signInReturnsToTheScreenThatAskedForIt() {
        // This is the private newUser below, not TestHost's: the account is put straight into the
        // server's state, already confirmed, and no login is done.
        val user = newUser()
        // These extras name the screen and page the login should return to. The test later checks
        // that both come back on the intent that is started.
        val intent = Intent(context, LoginActivity::class.java).putExtra("type", "settings").putExtra("settingsVP2Index", 2)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        type(login, R.id.et_login_email_input, user.email)
        type(login, R.id.et_login_password_input, user.password)
        // One tap of show/hide must clear the transformation method, which leaves the password
        // shown as plain text.
        login.findViewById<View>(R.id.fl_login_show_hide_password).performClick()
        assertNull(login.findViewById<EditText>(R.id.et_login_password_input).transformationMethod)
        login.findViewById<View>(R.id.tv_login_button).performClick()

        // A successful sign-in is detected by the login screen finishing, not by any message.
        assertTrue(TestHost.idleUntil { login.isFinishing })
        val next = shadowOf(login).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("settingsVP2Index", -1))
        // The token the app saved to disk must map, in the server's sessions, to this very user.
        assertEquals(user.id, server.state.userByToken(LoginTokenIO(context.filesDir).read())!!.id)
        // user is the server's own object, so its online flag is read live.
        assertTrue(user.isOnline)
    }

    @Test
    fun refusedSignInShowsWhy() {
        val user = newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.et_login_email_input, user.email)
        // An existing, confirmed account with a wrong password.
        type(login, R.id.et_login_password_input, "грешна")
        login.findViewById<View>(R.id.tv_login_button).performClick()
        assertTrue(TestHost.idleUntil { feedbacks(login).isNotEmpty() })
        assertEquals(listOf("Грешен имейл или парола."), feedbacks(login))
        assertTrue(login.findViewById<View>(R.id.tv_login_error).isShown)
        assertFalse(login.findViewById<View>(R.id.ll_error_deactivated_profile_wrapper).isShown)
        // After the refusal the button must be enabled again, so the user can retry.
        assertTrue(login.findViewById<View>(R.id.tv_login_button).isEnabled)

        // A deactivated profile offers its reactivation
        user.deactivated = true
        type(login, R.id.et_login_password_input, user.password)
        login.findViewById<View>(R.id.tv_login_button).performClick()
        assertTrue(TestHost.idleUntil { login.findViewById<View>(R.id.ll_error_deactivated_profile_wrapper).isShown })
        login.findViewById<View>(R.id.tv_deactivated_profile_login_activation_request).performClick()
        // The reactivation request is detected as a code the server records for this e-mail under
        // the reactivation purpose.
        assertTrue(TestHost.idleUntil { server.lastSentCode(user.email, "reactivation") != null })
        // A deactivated profile must leave no login token stored.
        assertFalse(LoginTokenIO(context.filesDir).isLoggedIn())
    }

    @Test
    fun logOutFromTheUserMenuGivesANewGuest() {
        val user = newUser()
        // A session is made on the server, and its token is written where the app reads it, so the
        // app starts signed in without the login screen.
        val token = session(user)
        LoginTokenIO(context.filesDir).write(token)
        // The guest token before logout, kept to show that logout replaces it.
        val guest = GuestTokenIO(context.filesDir).read()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition never holds, so this just runs the looper for the full two seconds,
        // letting the home screen's startup calls finish before the menu is opened.
        TestHost.idleUntil(2) { false }
        (home.findViewById<View>(R.id.ll_opened_menu).parent as View).performClick()
        // The menu opens by clicking the parent of its content view, and the logout entry must
        // then be visible.
        assertTrue(home.findViewById<View>(R.id.ll_user_menu_logout).isShown)
        home.findViewById<View>(R.id.ll_user_menu_logout).performClick()

        // peekNextStartedActivity leaves the intent in the queue. Logout is expected to end by
        // starting the home screen again.
        assertTrue(TestHost.idleUntil { shadowOf(home).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name })
        // After logout the old token has no user on the server, nothing is stored as logged in,
        // and a new guest token that the server knows is held.
        assertNull(server.state.userByToken(token))
        assertFalse(LoginTokenIO(context.filesDir).isLoggedIn())
        assertNotEquals(guest, GuestTokenIO(context.filesDir).read())
        assertTrue(GuestTokenIO(context.filesDir).read() in server.state.guests)
    }

    @Test
    fun aSessionTheServerEndedLogsTheAppOut() {
        val token = session(newUser())
        LoginTokenIO(context.filesDir).write(token)
        // Removing the session under the state's lock ends it on the server while the app still
        // holds the token.
        synchronized(server.state) { server.state.sessions.remove(token) }
        // Only the home screen is built. Its own calls meet the ended session, and the test
        // expects the stored token to be cleared in answer.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestHost.idleUntil { !LoginTokenIO(context.filesDir).isLoggedIn() })
        // Dropping the login also leaves the app with a guest token the server has registered.
        assertTrue(GuestTokenIO(context.filesDir).read() in server.state.guests)
    }

    @Test
    fun googleSignInOpensGooglesAccountChooser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.ll_google_login_button).performClick()
        // No Google account can answer here: the job goes as far as play-services-auth's sign-in screen.
        assertTrue(TestHost.idleUntil {
            // Started-for-result intents are taken from the queue until it returns null, so the
            // sign-in hub is found whatever was started before it.
            generateSequence { shadowOf(login).nextStartedActivityForResult }.any { it.intent.component?.className == SignInHubActivity::class.java.name }
        })
    }

    @Test
    fun registrationIsConfirmedByTheEmailLinkAndThenSignsIn() {
        val start = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        start.findViewById<View>(R.id.ll_registration_link).performClick()
        // The registration screen is built from the intent the login screen started, as the system
        // would build it.
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        // nanoTime keeps the address distinct from the seeded accounts and from any made earlier.
        val email = "nov${System.nanoTime()}@example.com"
        type(registration, R.id.et_registration_email_input, email)
        type(registration, R.id.et_registration_password_input, "tainaparola")
        type(registration, R.id.et_password_repeat_input, "tainaparola")
        // Turns the terms switch on, since registration is refused without it.
        registration.findViewById<SwitchCompat>(R.id.sc_element).performClick()
        registration.findViewById<View>(R.id.tv_registration_button).performClick()
        // The information view is looked up until it exists, because it only appears after the
        // server accepts the registration.
        assertTrue(TestHost.idleUntil { registration.findViewById<TextView>(R.id.tv_information) != null })
        assertTrue(email in registration.findViewById<TextView>(R.id.tv_information).text)
        val user = server.state.userByEmail(email)!!
        // Registered but not confirmed, until the link below is followed.
        assertFalse(user.confirmed)

        // The code the server recorded as sent by e-mail is put into the link just as the mail
        // would carry it. The link must resolve to the login screen.
        val code = server.lastSentCode(email, "registration")!!.code
        val login = open(link("/users/confirm_registration?user_id=${user.id}&rand=$code"), LoginActivity::class.java) as LoginActivity
        assertTrue(TestHost.idleUntil { feedbacks(login).isNotEmpty() })
        assertEquals(listOf("Профилът ви е потвърден. Вече можете да влезете."), feedbacks(login))
        // The confirmation was made by the screen's own call, and it is read live from the
        // server's User object.
        assertTrue(user.confirmed)
        type(login, R.id.et_login_email_input, email)
        type(login, R.id.et_login_password_input, "tainaparola")
        login.findViewById<View>(R.id.tv_login_button).performClick()
        assertTrue(TestHost.idleUntil { login.isFinishing })
        // With no return target in its intent, the login screen goes on to the home screen.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun registrationFormShowsEachFieldsError() {
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        // Reads the four field error labels in order, giving null for each one not shown, so one
        // list comparison checks every field.
        fun errors() = listOf(R.id.tv_email_error, R.id.tv_password_error, R.id.tv_password_repeat_error, R.id.tv_terms_and_conditions_error)
            .map { registration.findViewById<TextView>(it).takeIf { label -> label.isShown }?.text?.toString() }
        registration.findViewById<View>(R.id.tv_registration_button).performClick()
        assertTrue(TestHost.idleUntil { feedbacks(registration).isNotEmpty() })
        // With every field empty, the e-mail, password-length and terms errors show, while the
        // repeat field shows none.
        assertEquals(listOf("Моля, въведете имейл адрес.", "Паролата трябва да е поне 6 символа.", null, "Трябва да приемете общите условия."), errors())

        // A taken address and a repeat that differs; the accepted terms lose their error
        type(registration, R.id.et_registration_email_input, "ivan@example.com")
        // A seeded address that is already taken, a valid password, and a repeat that differs from
        // it.
        type(registration, R.id.et_registration_password_input, "tainaparola")
        type(registration, R.id.et_password_repeat_input, "druga")
        registration.findViewById<SwitchCompat>(R.id.sc_element).performClick()
        registration.findViewById<View>(R.id.tv_registration_button).performClick()
        // The wait is on the e-mail label, because a taken address is only known once the server
        // has answered.
        assertTrue(TestHost.idleUntil { errors()[0] == "Вече има профил с този имейл адрес." })
        // The password error has cleared, the repeat reports the mismatch, and the terms error is
        // gone now the switch is on.
        assertEquals(listOf("Вече има профил с този имейл адрес.", null, "Паролите не съвпадат.", null), errors())
    }

    @Test
    fun forgottenPasswordIsSetAgainFromTheEmailLink() {
        val user = newUser()
        val start = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        start.findViewById<View>(R.id.fl_forgotten_password_link).performClick()
        // The forgotten-password screen is built from the intent the login link started.
        val forgotten = Robolectric.buildActivity(ForgottenPasswordActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        type(forgotten, R.id.et_email_input, user.email)
        forgotten.findViewById<View>(R.id.tv_forgotten_password_send_button).performClick()
        // tv_information only appears after the request succeeds, and it must name the e-mail.
        assertTrue(TestHost.idleUntil { forgotten.findViewById<TextView>(R.id.tv_information) != null })
        assertTrue(user.email in forgotten.findViewById<TextView>(R.id.tv_information).text)

        // The link carries the user id and the code (as hash), and it must resolve to the
        // change-password screen.
        val code = server.lastSentCode(user.email, "forgotten_password")!!.code
        val change = open(link("/users/change_forgotten_password?id=${user.id}&hash=$code"), ChangeForgottenPasswordActivity::class.java)
        // The disabled e-mail field fills in once the screen has checked the link with the server,
        // so the typing waits for it.
        assertTrue(TestHost.idleUntil { change.findViewById<EditText>(R.id.et_login_email_input_disabled).text.toString() == user.email })
        type(change, R.id.et_forgotten_password_new_password, "novaparola")
        type(change, R.id.et_forgotten_password_new_password_repeat, "novaparola")
        change.findViewById<View>(R.id.tv_forgotten_password_activity_link).performClick()
        // Saving the new password ends by starting the login screen, and that started intent opens
        // the login below.
        val next = awaitStart(change, LoginActivity::class.java)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        type(login, R.id.et_login_email_input, user.email)
        // The old password is tried first and must be refused (a feedback appears). Then the new
        // one signs in.
        type(login, R.id.et_login_password_input, "parola789")
        login.findViewById<View>(R.id.tv_login_button).performClick()
        assertTrue(TestHost.idleUntil { feedbacks(login).isNotEmpty() })
        type(login, R.id.et_login_password_input, "novaparola")
        login.findViewById<View>(R.id.tv_login_button).performClick()
        assertTrue(TestHost.idleUntil { login.isFinishing })
        assertEquals(user.id, server.state.userByToken(LoginTokenIO(context.filesDir).read())!!.id)
    }

    @Test
    fun aTapBeforeTheLinksEmailHasArrivedIsPassedOver() {
        val user = newUser()
        // The code is created directly in the server's state, as if the e-mail had been sent, so
        // no request is made.
        val code = synchronized(server.state) { server.state.sendCode(user.email, "forgotten_password", user.id).code }
        // The server answers nothing while its state is held, so the e-mail has not arrived at the tap
        val change = synchronized(server.state) {
            // The screen is opened, filled and saved all while the lock is held, so the link check
            // is still unanswered when the save is tapped.
            open(link("/users/change_forgotten_password?id=${user.id}&hash=$code"), ChangeForgottenPasswordActivity::class.java).also {
                type(it, R.id.et_forgotten_password_new_password, "novaparola")
                type(it, R.id.et_forgotten_password_new_password_repeat, "novaparola")
                it.findViewById<View>(R.id.tv_forgotten_password_activity_link).performClick()
            }
        }
        // Once the lock is released, the link check completes and fills in the e-mail.
        assertTrue(TestHost.idleUntil { change.findViewById<EditText>(R.id.et_login_email_input_disabled).text.toString() == user.email })
        // The early tap changed nothing on the server.
        assertEquals("parola789", user.password)
        // A second tap, after the check, goes through: it sets the password and returns to login.
        change.findViewById<View>(R.id.tv_forgotten_password_activity_link).performClick()
        awaitStart(change, LoginActivity::class.java)
        assertEquals("novaparola", user.password)
    }

    @Test
    fun forgottenPasswordRefusalsReachTheScreens() {
        val forgotten = Robolectric.buildActivity(ForgottenPasswordActivity::class.java).setup().get()
        // An address that no account has.
        type(forgotten, R.id.et_email_input, "nyama@example.com")
        forgotten.findViewById<View>(R.id.tv_forgotten_password_send_button).performClick()
        assertTrue(TestHost.idleUntil { feedbacks(forgotten).isNotEmpty() })
        assertEquals(listOf("Няма профил с този имейл адрес."), feedbacks(forgotten))

        // New passwords that differ, then a link already used
        val user = newUser()
        val code = synchronized(server.state) { server.state.sendCode(user.email, "forgotten_password", user.id).code }
        val change = open(link("/users/change_forgotten_password?id=${user.id}&hash=$code"), ChangeForgottenPasswordActivity::class.java)
        assertTrue(TestHost.idleUntil { change.findViewById<EditText>(R.id.et_login_email_input_disabled).text.isNotEmpty() })
        type(change, R.id.et_forgotten_password_new_password, "novaparola")
        type(change, R.id.et_forgotten_password_new_password_repeat, "drugaparola")
        change.findViewById<View>(R.id.tv_forgotten_password_activity_link).performClick()
        // The mismatch appears as the repeat field's own error, not as a feedback message.
        assertTrue(TestHost.idleUntil { change.findViewById<EditText>(R.id.et_forgotten_password_new_password_repeat).error != null })
        assertEquals("Паролите не съвпадат.", change.findViewById<EditText>(R.id.et_forgotten_password_new_password_repeat).error.toString())
        // The password on the server is unchanged.
        assertEquals("parola789", user.password)

        // Marking the code used on the server makes the same link count as spent the next time it
        // is opened.
        synchronized(server.state) { server.state.findCode("forgotten_password", user.id, code)!!.used = true }
        val used = open(link("/users/change_forgotten_password?id=${user.id}&hash=$code"), ChangeForgottenPasswordActivity::class.java)
        // A spent link shows the error and hides the whole form.
        assertTrue(TestHost.idleUntil { used.findViewById<View>(R.id.tv_forgotten_password_error).isShown })
        assertFalse(used.findViewById<View>(R.id.ll_forgotten_password_components_wrapper).isShown)

        // A link without its two values sends the user to ask for a new one
        val broken = open(link("/users/change_forgotten_password"), ChangeForgottenPasswordActivity::class.java)
        // With no id and hash, the screen finishes during setup, before any call to the server.
        assertTrue(broken.isFinishing)
        // Then it sends the user to ask for a new link by starting the forgotten-password screen.
        assertEquals(ForgottenPasswordActivity::class.java.name, awaitStart(broken, ForgottenPasswordActivity::class.java).component!!.className)
    }

    @Test
    fun trackedEmailLinkOpensThePageItLeadsTo() {
        // The e-mail service's link tracker: answers each tracked link with a redirect to the site's page.
        val tracker = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        tracker.createContext("/lnk/") { exchange ->
            exchange.responseHeaders.add("Location", "https://classifieds.example/favorites/view/ads")
            // A response length of -1 means no body, so the reply is only the 302 status and its
            // Location header.
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        tracker.start()
        try {
            // The tracked link itself is the screen's data, just as the mail's link would open it.
            val intent = Intent(context, MailjetActivity::class.java).setData(Uri.parse("http://127.0.0.1:${tracker.address.port}/lnk/1"))
            val mailjet = Robolectric.buildActivity(MailjetActivity::class.java, intent).setup().get()
            // The screen follows the redirect and opens favourites with the final URL as data. It
            // then finishes.
            val next = awaitStart(mailjet, FavouritesActivity::class.java)
            assertEquals("https://classifieds.example/favorites/view/ads", next.dataString)
            assertTrue(mailjet.isFinishing)
        } finally {
            // Stopped in finally, so the tracker closes even when an assertion fails.
            tracker.stop(0)
        }
    }

    /** An e-mail's link as the system opens it: the activity whose intent filter takes the URL. */
    private fun link(pathAndQuery: String): Intent {
        // Only the path and query vary. The site's host is fixed, so the intent matches the
        // manifest's intent filters.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://classifieds.example$pathAndQuery"))
        // resolveActivity returns null when no activity's filter takes the URL, and that fails the
        // test with the path.
        val target = context.packageManager.resolveActivity(intent, 0) ?: throw AssertionError("No screen opens $pathAndQuery")
        // Naming the class makes the intent explicit, so Robolectric can build exactly that
        // activity.
        return intent.setClassName(context, target.activityInfo.name)
    }

    private fun open(intent: Intent, screen: Class<out Activity>): AppCompatActivity {
        // Fails if the link resolved to a different screen from the one the test means to drive.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get() as AppCompatActivity
    }

    private fun awaitStart(activity: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        // Each round drains every started intent and keeps the last one for the screen. Intents
        // for other screens are dropped.
        TestHost.idleUntil { intent = generateSequence { shadowOf(activity).nextStartedActivity }.lastOrNull { it.component?.className == screen.name }; intent != null }
        return intent ?: throw AssertionError("${screen.simpleName} did not open")
    }

    private fun newUser(): User = synchronized(server.state) {
        // nanoTime makes the address unique, and the account is marked confirmed so it can sign in
        // at once.
        server.state.addUser("accounts${System.nanoTime()}@example.com", "parola789").apply { confirmed = true }
    }

    /**
     * Done under the same lock the server holds while it answers, so the session is added between
     * requests.
     */
    private fun session(user: User) = synchronized(server.state) { server.state.newSession(user) }

    /**
     * setText replaces the field's whole content, so typing a second password overwrites the
     * first.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
}
