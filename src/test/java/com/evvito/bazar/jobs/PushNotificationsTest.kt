/*
 * Robolectric tests of push-notification behaviour against the stub server behind TestHost. They
 * cover a notification's link routed to the right screen, a device token registered first for a
 * guest and then for a signed-in user, and the notice shown when the notification permission is
 * refused. Each test starts from TestHost.start in setUp; openNotification launches MainActivity
 * with a JSON payload and follows the screen it starts. The global isInitialBuild flag is shared
 * across tests, so its value is captured when the test object is built and put back after each
 * test.
 */
package com.evvito.bazar.jobs

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.conversations.ConversationActivity
import com.evvito.bazar.view.isInitialBuild
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.viewModel.ConversationsViewModel
import com.evvito.bazar.viewModel.UserViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured before any test body runs, because the permission test sets the global flag to true
     * and it would otherwise stay true for later tests.
     */
    private val wasInitialBuild = isInitialBuild

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    @After
    fun tearDown() {
        isInitialBuild = wasInitialBuild
    }

    /** Opens the app as a tap on a push notification with [url] does; the screen it leads to, built. */
    private fun openNotification(url: String): Activity {
        // The payload is a JSON string under the notification extra, holding only a url key.
        val intent = Intent(context, MainActivity::class.java).putExtra("notification", JSONObject().put("url", url).toString())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Pulls started intents one by one until one names a component; the sequence ends at the
        // first null, and first then throws, failing the test when MainActivity started no screen.
        val target = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component != null }
        return TestHost.open(target)
    }

    @Test
    fun aNotificationsAdLinkClearsTheNotificationsAndOpensThatAd() {
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification is posted on a created channel so the test can show that opening the link
        // cancels what is already in the tray.
        notifications.createNotificationChannel(NotificationChannel("offers", "Оферти", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.notify(1, Notification.Builder(context, "offers").setSmallIcon(R.drawable.ic_no_photo).setContentTitle("Нова цена").build())

        val ad = openNotification("https://classifieds.example/obiava-101/vw-golf-7")
        assertTrue(ad is AdDetailsActivity)
        assertTrue(TestHost.idleUntil { texts(ad.window.decorView).contains("VW Golf 7 1.6 TDI, 2016 г.") })
        // Nothing is left in the tray, so opening the link cleared the earlier notification.
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun conversationAndSearchLinksOpenTheirScreens() {
        logIn()
        val conversations = ConversationsViewModel(context)
        TestHost.next(conversations.createMessageResponseMutableData) {
            conversations.createMessage(2, 102, "Апартамент", "Свободен ли е още?", files = arrayListOf())
        }
        // The newest conversation on ad 102 in the stub server's state is the one createMessage
        // just made, and its id goes into the link.
        val conversationId = TestHost.server.state.conversations.values.last { it.adId == 102 }.id

        val conversation = openNotification("https://classifieds.example/messages/conversation/$conversationId")
        assertTrue(conversation is ConversationActivity)
        assertTrue(TestHost.idleUntil { texts(conversation.window.decorView).contains("Свободен ли е още?") })

        val search = openNotification("https://market.example/obiavi?q=Golf")
        assertTrue(search is SearchActivity)
        // The link's query in the search bar, and its results counted
        assertTrue(TestHost.idleUntil { texts(search.window.decorView).let { it.contains("Golf") && it.any { text -> text.startsWith("Намерени ") } } })
    }

    @Test
    fun aRegisteredDeviceBelongsToWhoeverIsSignedIn() {
        val registrations = TestHost.server.state.pushRegistrations
        val users = UserViewModel(context)
        TestHost.next(users.registerPushNotificationMutableData) { users.registerPushNotification("device-token-1") }
        // Registered before anyone logs in, the token is stored with no user.
        assertNull(registrations["device-token-1"]!!.userId)

        logIn()
        // The same token registered again after logIn is reassigned to user id 1 under the same
        // key, with the three subscriptions checked below.
        val reply = TestHost.next(users.registerPushNotificationMutableData) { users.registerPushNotification("device-token-1") }
        assertEquals("Известията за това устройство са включени.", reply.first)
        assertEquals(1, registrations["device-token-1"]!!.userId)
        assertEquals(listOf("offer", "message", "notification"), registrations["device-token-1"]!!.subscriptions)

        // A registration without a device id: the server's message
        val refused = TestHost.next(users.registerPushNotificationMutableData) { users.registerPushNotification("") }
        // The first of the pair is null and the second carries the refusal text.
        assertEquals(Pair(null, "Липсва идентификатор на устройството."), refused)
    }

    @Test
    fun aRefusedNotificationPermissionIsPointedOutOnceAWeek() {
        val message = context.getString(R.string.firebase_notifications_no_permission_allowed)
        fun refuseOnStart(): List<String> {
            // Set before each build, so MainActivity asks for POST_NOTIFICATIONS on start; the
            // assertion below checks that request.
            isInitialBuild = true
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val request = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Answers the app's own request code with a denial, as the system dialog would.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // The condition never holds, so this only lets queued work run for the two-second span
            // before the texts are read.
            TestHost.idleUntil(2) { false }
            return texts(main.findViewById(R.id.fcv_bottom_navigation))
        }

        assertTrue(refuseOnStart().contains(message))
        // A second refusal right after the first shows no notice, because the time of the earlier
        // one is stored under the key below.
        assertTrue(!refuseOnStart().contains(message))
        // Eight days later
        val key = "com.evvito.bazar.firebaseNotificationsNoPermissionAllowed"
        val storage = StorageIO(context)
        // Moves the stored time back 8 × 24 × 3600 = 691200 seconds, eight days, so the next
        // refusal falls outside the one-week window and the notice comes back.
        storage.editSharedPreferencesLong(key, storage.getSharedPreferencesLong(key, 0) - 8 * 24 * 3600)
        assertTrue(refuseOnStart().contains(message))
    }
}
