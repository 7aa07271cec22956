/*
 * Drives the app's launch path end to end under Robolectric against the server that TestHost
 * starts, and checks which screen each start-up outcome lands on. Each test builds MainActivity
 * through launch, which plants a HostSplashScreen on the activity's shadow; endSplash later plays
 * the system's hand-off once the app's pre-draw check lets the splash go. Intents the activity
 * starts are drained from its shadow with started, or awaited with awaitStart. Users and sessions
 * are created inside synchronized(server.state), and the @Before step makes every test a first
 * launch.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.window.SplashScreen
import android.window.SplashScreenView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.stub.User
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.MinimumApplicationVersionActivity
import com.evvito.bazar.view.OfflineActivity
import com.evvito.bazar.view.ReconfirmEmailActivity
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.isInitialBuild
import com.evvito.bazar.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboSplashScreen
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The start-up chain, the home screen and its navigation, the offline, minimum-version and reconfirm-email screens. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    /**
     * The Robolectric application; its filesDir is where the guest and login tokens are read and
     * written.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val server = TestHost.start(context)

    @Before
    fun firstLaunch() {
        // The first test shows this flag turning false once the splash ends. Setting it back here
        // makes each test a cold first launch, whatever order the tests run in.
        isInitialBuild = true
    }

    @Test
    fun startUpChainEndsOnTheHomeScreenWithCategoriesAndPreferredAds() {
        val home = launch()
        // idleUntil returns whether its condition came true. The category list and the
        // preferred-ads list fill separately, so both counts are awaited.
        assertTrue(TestHost.idleUntil { items(home, R.id.rv_category_list_home) > 0 && items(home, R.id.rv_preferred) > 0 })

        // A guest id the server issued, for a first launch with no login
        assertTrue(GuestTokenIO(context.filesDir).read() in server.state.guests)
        val categories = home.findViewById<RecyclerView>(R.id.rv_category_list_home)
        assertTrue(texts(categories).containsAll(listOf("Авто", "Имоти", "Електроника")))
        // A drawable on the first row's image shows the category picture was loaded, not only its
        // text bound.
        assertNotNull(categories.getChildAt(0).findViewById<ImageView>(R.id.iv_category_image).drawable)
        assertTrue("VW Golf 7 1.6 TDI, 2016 г." in texts(home.findViewById(R.id.rv_preferred)))
        assertTrue("Внимавайте за измами!" in texts(home.findViewById(R.id.cl_scam_warning)))

        endSplash(home)
        // A condition that is never true makes idleUntil run for its whole limit, here 2, so the
        // rest of the start-up chain can run after the splash.
        TestHost.idleUntil(2) { false }
        assertFalse(isInitialBuild)
        // Only explicit intents count. The chain may start implicit ones but no further screen, so
        // it ends on the home screen.
        assertNull(started(home).firstOrNull { it.component != null })
    }

    @Test
    fun homeBarsOpenTheirScreens() {
        val home = launch()
        TestHost.idleUntil { items(home, R.id.rv_preferred) > 0 }
        // Drains what the launch started, so the first open() below sees only what its own click
        // starts.
        started(home)
        // The home icon's grandparent is the bottom bar's row, so children 0 to 4 are the tabs
        // tapped below in order.
        val tabs = (home.findViewById<View>(R.id.iv_home_image).parent.parent as ViewGroup)
        // Clicks, idles one round, and returns the class of the last intent started since the
        // previous drain, or null when the click started nothing.
        fun open(view: View): String? {
            view.performClick()
            TestHost.idleUntil(1) { false }
            return started(home).lastOrNull()?.component?.className
        }

        // Bottom bar as a guest: search, favourites; ad creation and messages ask for a login first
        assertEquals(MainActivity::class.java.name, open(tabs.getChildAt(0)))
        assertEquals(FavouritesActivity::class.java.name, open(tabs.getChildAt(1)))
        assertEquals(LoginActivity::class.java.name, open(tabs.getChildAt(2)))
        assertEquals(LoginActivity::class.java.name, open(tabs.getChildAt(3)))
        // The fifth tab starts nothing; it shows the user menu in place, as the next line checks.
        assertNull(open(tabs.getChildAt(4)))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fcv_user_menu).visibility)
        assertEquals(LoginActivity::class.java.name, open(home.findViewById(R.id.tv_user_menu_non_logged_login_button)))

        // Top bar: the logo leads home, the magnifier opens the search panel
        assertEquals(MainActivity::class.java.name, open(home.findViewById(R.id.iv_top_navigation_generic_three_logo)))
        assertNull(open(home.findViewById(R.id.fl_top_navigation_generic_three_magnifier)))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fl_search_backwards).visibility)

        // Logged in, ad creation and messages open at once
        LoginTokenIO(context.filesDir).write(session(newUser()))
        assertEquals(AdCreateActivity::class.java.name, open(tabs.getChildAt(2)))
        assertEquals(ConversationsActivity::class.java.name, open(tabs.getChildAt(3)))
    }

    @Test
    fun newMessageIndicatorShowsOnlyForUnreadMessages() {
        val reader = newUser()
        LoginTokenIO(context.filesDir).write(session(reader))
        val quiet = launch()
        TestHost.idleUntil { items(quiet, R.id.rv_preferred) > 0 }
        TestHost.idleUntil(2) { false }
        // Two extra idle rounds after the lists load mean a late answer would have had time to
        // show the indicator; it must stay hidden with no message waiting.
        assertEquals(View.GONE, quiet.findViewById<View>(R.id.iv_new_message_indicator).visibility)

        // Another user sends reader a message through the server's API, so the unread state comes
        // from the server itself.
        post("/api/v3/conversations/messages/create", session(newUser()), "receiver_user_id=${reader.id}&message_body=Здравейте")
        val home = launch()
        assertTrue(TestHost.idleUntil { home.findViewById<View>(R.id.iv_new_message_indicator).visibility == View.VISIBLE })
    }

    @Test
    fun withoutNetworkTheOfflineScreenOpensInstead() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Clearing the active network's capabilities makes the app's connectivity check fail at
        // launch.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)

        val home = launch()
        // MainActivity finishes itself at once and starts exactly one explicit intent; single
        // throws on zero or several.
        assertTrue(home.isFinishing)
        val next = started(home).single { it.component != null }
        assertEquals(OfflineActivity::class.java.name, next.component!!.className)
        val offline = Robolectric.buildActivity(OfflineActivity::class.java, next).setup().get()
        assertTrue(offline.findViewById<View>(R.id.b_offline_retry).isShown)
        offline.onBackPressedDispatcher.onBackPressed()
        // Back is swallowed, so this screen is left only through what it offers, such as the retry
        // button.
        assertFalse(offline.isFinishing)
    }

    @Test
    fun minimumVersionAboveTheAppBlocksItAndARecommendedOneAsksForAnUpdate() {
        // The limits are saved and restored in finally, so later tests on the same server see the
        // defaults again.
        val defaults = server.state.minimumRecommendedVersionCode to server.state.minimumRequiredVersionCode
        try {
            // With both codes at 300, above the app's own version, the launch ends on the blocking
            // screen.
            server.setMinimumApplicationVersion(recommended = 300, required = 300)
            val home = launch()
            TestHost.idleUntil { items(home, R.id.rv_preferred) > 0 }
            endSplash(home)
            val block = Robolectric.buildActivity(MinimumApplicationVersionActivity::class.java, awaitStart(home, MinimumApplicationVersionActivity::class.java)).setup().get()
            assertEquals(context.getString(R.string.minimum_application_version_required_update),
                block.findViewById<TextView>(R.id.tv_minimum_application_version).text.toString())
            block.findViewById<View>(R.id.b_minimum_application_version_towards_google_play_store).performClick()
            assertEquals(context.getString(R.string.PLAY_STORE_URL), shadowOf(block).nextStartedActivity.dataString)
            // Back does not close the block screen, so an outdated app cannot get past it.
            block.onBackPressedDispatcher.onBackPressed()
            assertFalse(block.isFinishing)

            // A second cold start in the same test needs the first-launch flag set again.
            isInitialBuild = true
            // Required 227 does not block the app, but the recommended 300 is still above it, so a
            // popup asks for the update and no screen opens.
            server.setMinimumApplicationVersion(recommended = 300, required = 227)
            val recommended = launch()
            TestHost.idleUntil { items(recommended, R.id.rv_preferred) > 0 }
            endSplash(recommended)
            assertTrue(TestHost.idleUntil { shadowOf(context).latestPopupWindow?.isShowing == true })
            assertTrue(started(recommended).none { it.component != null })
            val popup = shadowOf(context).latestPopupWindow
            popup.contentView.findViewById<View>(R.id.fl_update_popup_decline).performClick()
            assertFalse(popup.isShowing)
        } finally {
            // Runs even when an assertion fails, so a failing test does not leave the app blocked
            // for the rest.
            server.setMinimumApplicationVersion(defaults.first, defaults.second)
        }
    }

    @Test
    fun reconfirmEmailScreenSendsTheLinkAndTheLinkConfirms() {
        val user = newUser()
        // A deadline ten days after the server's clock marks the user's e-mail as needing
        // reconfirmation before then.
        server.requireEmailReconfirmation(user.email, server.clock.instant().plus(Duration.ofDays(10)))
        LoginTokenIO(context.filesDir).write(session(user))
        val home = launch()
        TestHost.idleUntil { items(home, R.id.rv_preferred) > 0 }
        endSplash(home)
        val screen = Robolectric.buildActivity(ReconfirmEmailActivity::class.java, awaitStart(home, ReconfirmEmailActivity::class.java)).setup().get()
        // Before the deadline the screen offers a way to be reminded later and shows the deadline
        // line.
        assertTrue(screen.findViewById<View>(R.id.tv_reconfirm_email_inform_me_later).isShown)
        assertTrue(screen.findViewById<TextView>(R.id.tv_reconfirm_email_date_line).text.isNotEmpty())
        screen.findViewById<View>(R.id.tv_reconfirm_email_confirm_old_email).performClick()
        // The tap asks the server to send a code for the reconfirm_email purpose; lastSentCode
        // stays null until it has.
        assertTrue(TestHost.idleUntil { server.lastSentCode(user.email, "reconfirm_email") != null })

        val code = server.lastSentCode(user.email, "reconfirm_email")!!
        // The e-mail's link, as the system opens it
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://classifieds.example/users/reconfirm_email_confirmation?user_id=${user.id}&rand=${code.code}"))
        // The manifest's intent filter must route this https link to ReconfirmEmailActivity, as
        // the system would on a tap in the mail.
        assertEquals(ReconfirmEmailActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // setClass keeps the link's action and data but names the screen explicitly, so
        // Robolectric builds exactly this activity.
        val confirm = Robolectric.buildActivity(ReconfirmEmailActivity::class.java, link.setClass(context, ReconfirmEmailActivity::class.java)).setup().get()
        assertTrue(TestHost.idleUntil { confirm.isFinishing })
        // The server clears the deadline on the same User object the test holds, so it is read
        // directly.
        assertNull(user.emailReconfirmationDeadline)
        assertEquals(MainActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    /**
     * Pops every intent started since the last drain, oldest first, stopping at the first null. A
     * second call sees only newer ones.
     */
    private fun started(activity: Activity): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    private fun awaitStart(activity: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        // Each poll drains the queue, so intents for other screens are dropped. The last match
        // seen is kept.
        TestHost.idleUntil { intent = started(activity).lastOrNull { it.component?.className == screen.name }; intent != null }
        // The error is thrown when idleUntil gives up without the screen having been started.
        return intent ?: throw AssertionError("${screen.simpleName} did not open")
    }

    /** The system's splash screen of a cold start, which Robolectric's stand-in never hands over: this one keeps the app's exit listener. */
    private class HostSplashScreen : RoboSplashScreen() {
        /**
         * Stays null until the app registers for the splash's exit; endSplash then calls it.
         */
        var exitListener: SplashScreen.OnExitAnimationListener? = null
        override fun setOnExitAnimationListener(listener: SplashScreen.OnExitAnimationListener) {
            exitListener = listener
        }
    }

    /**
     * Keyed by activity instance, so endSplash finds the splash planted for that launch.
     */
    private val splashScreens = HashMap<Activity, HostSplashScreen>()

    /** Launches MainActivity from the launcher, with a splash screen that [endSplash] ends. */
    private fun launch(): MainActivity {
        // The launcher's intent, so MainActivity starts as from the home screen, with no extras.
        val controller = Robolectric.buildActivity(MainActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName))
        val splash = HostSplashScreen()
        // Done before setup, so onCreate sees this splash. The field name must match the shadow's
        // own field, or setField fails.
        ReflectionHelpers.setField(Shadow.extract(controller.get()), "splashScreen", splash)
        splashScreens[controller.get()] = splash
        return controller.setup().get()
    }

    /** Plays the system's part: once the app lets the splash go (its pre-draw check passes), hands it over. */
    private fun endSplash(activity: Activity) {
        val content = activity.findViewById<View>(android.R.id.content)
        // dispatchOnPreDraw answers whether a listener cancels the draw, as the splash's does while the app keeps it
        assertTrue(TestHost.idleUntil { !content.viewTreeObserver.dispatchOnPreDraw() })
        // getValue throws for an activity not built by launch, and the !! fails if the app never
        // set an exit listener.
        splashScreens.getValue(activity).exitListener!!.onSplashScreenExit(SplashScreenView(activity))
    }

    private fun newUser(): User = synchronized(server.state) {
        // System.nanoTime keeps each address unique on the shared server; confirmed is set
        // directly, so no confirmation mail is involved.
        server.state.addUser("startup${System.nanoTime()}@example.com", "parola789").apply { confirmed = true }
    }

    /**
     * The returned session token is both written as the login token and sent as the Bearer token
     * in post.
     */
    private fun session(user: User) = synchronized(server.state) { server.state.newSession(user) }

    private fun post(path: String, token: String, form: String) {
        val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        // Any status other than 200 fails the test right here, before anything waits on the
        // message.
        assertEquals(200, connection.responseCode)
    }

    /**
     * Gives 0 while the list has no adapter yet, so wait conditions can poll before the screen
     * binds one.
     */
    private fun items(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0
}
