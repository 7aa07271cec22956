/*
 * Robolectric tests of the settings screen against the stub server. They cover profile fields and
 * location, notification switches, e-mail and password changes, an avatar upload from a picked
 * picture, deactivation and deletion, validation messages, and a confirmed phone. Each test
 * creates or logs in a user, opens SettingsActivity and works its pages through their views;
 * choose taps a menu entry and waits for that page's fragment. Results are checked both on screen
 * and on the user record in the stub server's state, which the server getter reads afresh on each
 * use. The Pictures provider answers the name for a content URI, so the avatar test can hand the
 * app a picked picture.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.feedbacks
import com.evvito.bazar.TestHost.newUser
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.settings.EmailSettingsFragment
import com.evvito.bazar.view.settings.NotificationsSettingsFragment
import com.evvito.bazar.view.settings.PasswordSettingsFragment
import com.evvito.bazar.view.settings.ProfileSettingsFragment
import com.evvito.bazar.view.settings.SettingsActivity
import com.evvito.bazar.viewModel.AuthenticationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO

/** Settings (profile with avatar and cover, e-mail, password, notifications, deactivation and deletion). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads TestHost.server.state at that moment rather than whatever
     * existed when the test object was built, before setUp ran.
     */
    private val server get() = TestHost.server.state

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    /** Logs in through the app's own call; null on success, else the refusal. */
    private fun logIn(email: String, password: String): String? {
        val auth = AuthenticationViewModel(context)
        // On a refusal, second carries the refusal in its first; on success second is null, so the
        // whole chain gives null.
        return TestHost.next(auth.loginMutableData) { auth.login(email, password) }.second?.first
    }

    private fun openSettings(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { TestHost.idleUntil(3) { false } }

    /** Taps a settings menu entry and answers the page it shows. */
    private inline fun <reified F : Fragment> choose(activity: FragmentActivity, entry: Int): View {
        activity.findViewById<View>(entry).performClick()
        // Waits until the page's fragment exists and has a view; one more idle second then follows
        // before the page is read.
        TestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is F && it.view != null } }
        TestHost.idleUntil(1) { false }
        // requireView throws if the wait above ran out without the page appearing.
        return activity.supportFragmentManager.fragments.filterIsInstance<F>().first().requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileNotificationsEmailAndPasswordAreChangedFromTheirPages() {
        // The password given here is the one used later for the old login and the e-mail change.
        val email = newUser("parola789")
        val user = server.userByEmail(email)!!
        val activity = openSettings()

        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileSettingsFragment>().first().requireView()
        // The profile page is the first one shown, already filled with the user's e-mail.
        assertEquals(email, profile.text(R.id.et_email))
        profile.type(R.id.et_alias, "Петър")
        profile.type(R.id.et_main_phone_number, "0888 999 000")
        profile.findViewById<View>(R.id.tv_save_user_settings_button).performClick()
        TestHost.idleUntil { feedbacks(activity).isNotEmpty() }
        // The phone is saved with its spaces removed: 0888 999 000 becomes 0888999000.
        assertEquals("Петър" to "0888999000", user.name to user.phone)

        val notifications = choose<NotificationsSettingsFragment>(activity, R.id.ll_settings_notifications)
        val sms = notifications.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_sms_notification)
        // The switch is off before the change, and tapping its label toggles it.
        assertFalse(sms.getIsChecked())
        sms.findViewById<View>(R.id.tv_switch_compat_label).performClick()
        notifications.findViewById<View>(R.id.tv_change_notifications_button).performClick()
        // The switch reaches the server only when the change button is pressed.
        TestHost.idleUntil { user.notifications["receiveSMS"] == true }
        assertEquals(true, user.notifications["receiveSMS"])

        val emailPage = choose<EmailSettingsFragment>(activity, R.id.ll_settings_email)
        emailPage.type(R.id.et_new_email, "petar@example.net")
        emailPage.type(R.id.et_confirm_new_email, "petar@example.net")
        emailPage.type(R.id.et_password, "parola789")
        emailPage.findViewById<View>(R.id.tv_change_email_button).performClick()
        TestHost.idleUntil { emailPage.findViewById<View>(R.id.ll_settings_email_change_in_progress).visibility == View.VISIBLE }
        // The new address is held as pending and does not yet replace the old one.
        assertEquals("petar@example.net", user.pendingEmail)
        // The in-progress notice ends with the pending address.
        assertTrue(emailPage.text(R.id.tv_change_email_request_information).endsWith("petar@example.net"))

        val password = choose<PasswordSettingsFragment>(activity, R.id.ll_settings_password)
        password.type(R.id.et_old_password, "parola789")
        password.type(R.id.et_new_password, "novaparola1")
        password.type(R.id.et_new_password_repeat, "novaparola1")
        password.findViewById<View>(R.id.tv_change_password_button).performClick()
        // After the change the app logs out and, three seconds on, opens the login screen.
        TestHost.idleUntil { activity.isFinishing }
        // The next started screen is the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(LoginTokenIO(context.filesDir).isLoggedIn())
        // After the change the old password is refused, giving non-null, and the new one is
        // accepted, giving null.
        assertNotNull(logIn(email, "parola789"))
        assertEquals(null, logIn(email, "novaparola1"))
    }

    @Test
    fun aRegionChosenWithoutACityIsSavedAndShownAsTheRegion() {
        val user = server.userByEmail(newUser())!!
        val activity = openSettings()
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileSettingsFragment>().first().requireView()
        profile.type(R.id.et_alias, "Петър")
        profile.type(R.id.et_main_phone_number, "0888 999 000")
        profile.findViewById<View>(R.id.cl_user_profile_settings_location).performClick()
        // The location list loads asynchronously, so the test waits for rows before laying it out.
        assertTrue(TestHost.idleUntil { (activity.findViewById<RecyclerView>(R.id.rv_locations)?.adapter?.itemCount ?: 0) > 0 })
        val places = activity.findViewById<RecyclerView>(R.id.rv_locations)
        // Laid out on a tall screen, so that all its rows exist
        places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        places.layout(0, 0, 1080, 6000)
        (0 until places.childCount).map { places.getChildAt(it) }.first { "област София" in TestHost.texts(it) }.performClick()
        // The list slides away (half a second) with the region alone chosen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The location fragment is gone from the manager once the slide ends.
        assertTrue(TestHost.idleUntil { activity.supportFragmentManager.fragments.none { it is LocationFragment } })
        profile.findViewById<View>(R.id.tv_save_user_settings_button).performClick()
        TestHost.idleUntil { feedbacks(activity).isNotEmpty() }
        // Region 23 is saved with no city.
        assertEquals(23 to null, user.regionId to user.cityId)

        // A freshly opened screen reads the location back from the server and shows the region's
        // name.
        val again = openSettings()
        val place = again.findViewById<TextView>(R.id.tv_user_profile_settings_location_content)
        assertTrue(TestHost.idleUntil { place.text.isNotEmpty() })
        assertEquals("област София", place.text.toString())
    }

    @Test
    fun aPickedAvatarIsUploadedAndShown() {
        val user = server.userByEmail(newUser())!!
        // A real 4×4 GIF is written to app storage, so the upload sends decodable image bytes.
        val picture = File(context.filesDir, "avatar.gif").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", it) }
        val uri = Uri.parse("content://pictures/avatar.gif")
        // Registers Pictures under the pictures authority, so queries on the URI reach it.
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        // The stream the app opens for the URI comes from the file written above.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        val activity = openSettings()

        activity.findViewById<View>(R.id.ll_new_avatar).performClick()
        // Peeks at, without taking, the intent the avatar tap started for a result; it must be a
        // pick.
        val pick = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers the picked URI as the result of that same intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        TestHost.idleUntil { feedbacks(activity).isNotEmpty() }
        // The server stored the upload under its temporary pictures path.
        assertTrue(user.avatar.startsWith("/pictures/temp/"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_existing_avatar).visibility)
        // With an avatar set, the existing-avatar view replaces the new-avatar entry.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_new_avatar).visibility)
    }

    @Test
    fun deactivatedAndDeletedAccountsAreLoggedOutAndRefusedAtLogin() {
        // Each pair is a confirmation link and the approval button in the popup it opens; both
        // flows must end the same way.
        for ((link, approval) in listOf(
            R.id.tv_deactivate_profile_link to R.id.tv_deactivation_approval_button,
            R.id.tv_delete_profile_link to R.id.tv_deletion_approval_button,
        )) {
            // A new user is made on each pass, since each pass ends that account.
            val email = newUser()
            val activity = openSettings()
            activity.findViewById<View>(link).performClick()
            // The confirmation opens as a popup window, found through the application's shadow.
            val popup = shadowOf(context).latestPopupWindow
            popup.contentView.findViewById<View>(approval).performClick()
            TestHost.idleUntil { !LoginTokenIO(context.filesDir).isLoggedIn() }
            // One more idle second lets the popup close and the next screen start.
            TestHost.idleUntil(1) { false }
            assertFalse(popup.isShowing)
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // Logging in again with the same e-mail is now refused.
            assertNotNull(logIn(email, "parola789"))
        }
    }

    @Test
    fun refusedFieldsShowTheServersMessagesBesideThem() {
        newUser()
        val activity = openSettings()
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileSettingsFragment>().first().requireView()
        profile.type(R.id.et_alias, "Петър")
        // Too short a number, so the server's message appears beside the field.
        profile.type(R.id.et_main_phone_number, "12345")
        profile.findViewById<View>(R.id.tv_save_user_settings_button).performClick()
        TestHost.idleUntil { profile.text(R.id.tv_main_phone_number_error).isNotEmpty() }
        assertEquals("Моля, въведете валиден телефонен номер.", profile.text(R.id.tv_main_phone_number_error))

        val email = choose<EmailSettingsFragment>(activity, R.id.ll_settings_email)
        email.type(R.id.et_new_email, "petar@example.net")
        // The confirmation differs from the new address, so the mismatch message shows under the
        // confirmation field.
        email.type(R.id.et_confirm_new_email, "petar@example.org")
        email.type(R.id.et_password, "parola789")
        email.findViewById<View>(R.id.tv_change_email_button).performClick()
        TestHost.idleUntil { email.text(R.id.tv_confirm_new_email_error).isNotEmpty() }
        assertEquals("Имейл адресите не съвпадат.", email.text(R.id.tv_confirm_new_email_error))

        val password = choose<PasswordSettingsFragment>(activity, R.id.ll_settings_password)
        // A wrong current password is refused, and unlike a successful change, the user stays
        // logged in.
        password.type(R.id.et_old_password, "wrong-one")
        password.type(R.id.et_new_password, "novaparola1")
        password.type(R.id.et_new_password_repeat, "novaparola1")
        password.findViewById<View>(R.id.tv_change_password_button).performClick()
        TestHost.idleUntil { password.text(R.id.tv_old_password_error).isNotEmpty() }
        assertEquals("Грешна парола.", password.text(R.id.tv_old_password_error))
        assertTrue(LoginTokenIO(context.filesDir).isLoggedIn())
    }

    @Test
    fun aConfirmedPhoneShowsWithItsDate() {
        // Uses check rather than an assertion, because logging in a user the stub server already
        // knows is a precondition here, not the subject.
        check(logIn("ivan@example.com", "parola123") == null)
        val activity = openSettings()
        TestHost.idleUntil { activity.findViewById<TextView>(R.id.et_confirmed_phone_number).text.isNotEmpty() }
        assertEquals("0888123456", activity.findViewById<TextView>(R.id.et_confirmed_phone_number).text.toString())
        // Whatever follows the prefix must be a date.
        val date = activity.findViewById<TextView>(R.id.tv_confirmed_phone_date).text.toString().removePrefix("Потвърден на ")
        // Parsing throws, failing the test, unless the text is a date in dd.MM.yyyy form.
        LocalDate.parse(date, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }

    /** The gallery a picker answers from: only the name of a picture (its bytes come from the resolver). */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row with one column, the display name, taken from the URI's last segment;
         * the URI above gives avatar.gif.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "image/gif"
        /**
         * Writes are not supported: insert answers null, and delete and update report zero rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
