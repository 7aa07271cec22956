/*
 * Drives the Friday Bazaar screens under Robolectric against TestHost's shared stub server. The
 * server's clock is pinned to a Wednesday before each test and put back to the system clock after.
 * The splash path uses a hand-made SplashScreen whose exit listener is fired once the main screen
 * stops cancelling its draw. The intents started along the way then show which screen the app
 * chose. Tests price an ad into the coming bazaar from My ads, move the clock to Friday and follow
 * it to the bazaar's home and search. Others check the countdown, the ten-minute life of the
 * locally kept bazaar, and e-mail subscriptions.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.window.SplashScreen
import android.window.SplashScreenView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.TestHost.views
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSerializable
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.view.fridayBazaar.FridayBazaarHomeActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarInformationActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarSearchActivity
import com.evvito.bazar.view.isInitialBuild
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewModel.AdsFridayBazaarViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class FridayBazaarTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The two instants share a time of day two days apart. Under the first the server has no
     * bazaar on, and under the second the bazaar priced earlier is running.
     */
    private val wednesday = Instant.parse("2026-03-04T10:00:00Z")
    private val friday = Instant.parse("2026-03-06T10:00:00Z")

    @Before
    fun setUp() {
        TestHost.start(context)
        // Every test starts on the Wednesday; tearDown restores the system clock so the fixed time
        // does not outlive the test.
        TestHost.server.clock = Clock.fixed(wednesday, ZoneOffset.UTC)
    }

    @After
    fun tearDown() {
        TestHost.server.clock = Clock.systemUTC()
    }

    /** The system's splash screen: keeps the exit listener the app sets (Robolectric's stand-in drops it). */
    private class SystemSplashScreen : SplashScreen {
        /**
         * Filled when the app asks for an exit animation during the main screen's creation. If the
         * app never sets one it stays null, and the !! in launchPastTheSplash fails.
         */
        var exitListener: SplashScreen.OnExitAnimationListener? = null
        override fun setOnExitAnimationListener(listener: SplashScreen.OnExitAnimationListener) { exitListener = listener }
        override fun clearOnExitAnimationListener() { exitListener = null }
        override fun setSplashScreenTheme(themeId: Int) {}
    }

    /**
     * Launches the home as a fresh process does; once the app lets the splash go (its pre-draw check
     * passes), ends it as the system would. Returns the screens started.
     */
    private fun launchPastTheSplash(): List<Intent> {
        // Set on every call, so each launch starts with the flag raised whatever an earlier launch
        // left in it.
        isInitialBuild = true
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val splash = SystemSplashScreen()
        // The shadow's private splashScreen field is swapped through reflection before setup(),
        // because the activity installs its listener while being created. A swap made afterwards
        // would leave the listener on the shadow's own object.
        ShadowActivity::class.java.getDeclaredField("splashScreen").apply { isAccessible = true }
            .set(Shadow.extract(controller.get()), splash)
        val main = controller.setup().get()
        val content = main.findViewById<View>(android.R.id.content)
        // dispatchOnPreDraw answers whether a listener cancels the draw, as the splash's does while the app keeps it
        assertTrue(TestHost.idleUntil { !content.viewTreeObserver.dispatchOnPreDraw() })
        // The listener receives a new SplashScreenView built on the main activity, as the system
        // hands over its splash view.
        splash.exitListener!!.onSplashScreenExit(SplashScreenView(main))
        // Each nextStartedActivity call pops one started intent and returns null when none remain,
        // which ends the sequence. Intents without a component are dropped, so callers can read
        // component!! without a null check.
        return generateSequence { shadowOf(main).nextStartedActivity }.filter { it.component != null }.toList()
    }

    private fun textViews(view: View): List<TextView> = views(view).filterIsInstance<TextView>()

    /**
     * Keeps only the TextViews with the feedback id inside the bottom navigation container. The
     * subscription test reads this as a list that grows by one entry per message and checks it by
     * index.
     */
    private fun feedback(activity: Activity): List<String> =
        textViews(activity.findViewById(R.id.fcv_bottom_navigation)).filter { it.id == R.id.tv_bottom_feedback }.map { it.text.toString() }

    /** My ads, with the Friday Bazaar window of the phone open. */
    private fun phonesBazaarWindow(): ActivityController<MyAdsActivity> {
        // The ad list comes from the server after login, so the wait for the phone's title guards
        // against looking for a row before any exists.
        logIn()
        val screen = Robolectric.buildActivity(MyAdsActivity::class.java).setup()
        val myAds = screen.get()
        TestHost.idleUntil { texts(myAds.window.decorView).any { it.startsWith("Смартфон") } }
        // The phone's "add to the Friday Bazaar" button
        val list = views(myAds.window.decorView).filterIsInstance<RecyclerView>().first { it.id == R.id.rv_user_ads_list && it.isShown }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Смартфон Samsung Galaxy S21, 128 GB") }
            .findViewById<View>(R.id.tv_add_to_friday_bazaar_button).performClick()
        // The window offers the price at the minimum discount, 10%
        assertTrue(TestHost.idleUntil { myAds.findViewById<EditText>(R.id.et_friday_bazaar_upsert_ad_new_price)?.text.toString() == "468.00" })
        // Returns the controller rather than the activity so a caller can recreate the screen.
        return screen
    }

    @Test
    fun theBazaarWindowKeepsItsAdAfterTheScreenIsRecreated() {
        val screen = phonesBazaarWindow()
        // recreate() destroys the activity and creates a new instance on the same controller. The
        // title read afterwards therefore has to have been restored, not left over.
        screen.recreate()
        assertTrue(TestHost.idleUntil { screen.get().findViewById<TextView>(R.id.tv_friday_bazaar_upsert_ad_title)?.text.toString() == "Смартфон Samsung Galaxy S21, 128 GB" })
    }

    @Test
    fun aSellersAdAddedToTheNextBazaarShowsOnItsHomeAndSearchOnceItIsOn() {
        val myAds = phonesBazaarWindow().get()
        // Typed at either bound (70% or 10% off), the price keeps the button on
        val price = myAds.findViewById<EditText>(R.id.et_friday_bazaar_upsert_ad_new_price).apply { requestFocus() }
        // Both bounds are taken from the original price of 520 shown on the home later: 70% off is
        // 520 × 0.3 = 156, and 10% off is 520 × 0.9 = 468. The field reformats each one to two
        // decimals.
        for (bound in listOf("156", "468")) {
            price.setText(bound)
            assertTrue(TestHost.idleUntil { price.text.toString() == "$bound.00" })
            assertTrue(myAds.findViewById<View>(R.id.tv_friday_bazaar_upsert_ad_upsert_button).isEnabled)
        }
        // Till the server has named the coming bazaar the button answers that there is none; then it offers the two prices
        val choices = myAds.findViewById<View>(R.id.ll_user_ads_friday_bazaar_upsert_step_two)
        // The click sits inside the polled lambda, so it repeats on every check until step two
        // shows. A single early click would only get the no-bazaar reply.
        assertTrue(TestHost.idleUntil {
            myAds.findViewById<View>(R.id.tv_friday_bazaar_upsert_ad_upsert_button).performClick()
            choices.visibility == View.VISIBLE
        })
        myAds.findViewById<View>(R.id.tv_friday_bazaar_upsert_ad_standard_price_button).performClick()
        // ads[103] is the phone's server record. The wait ends when the standard-price choice has
        // given it a fridayBazaar entry.
        val state = TestHost.server.state
        assertTrue(TestHost.idleUntil { state.ads[103]!!.fridayBazaar != null })
        // The standard price is the 468 left in the field by the loop's last bound.
        assertEquals(468.0, state.ads[103]!!.fridayBazaar!!.price, 0.0)

        // Friday: the splash opens the bazaar's home, whose Electronics group holds the phone
        TestHost.server.clock = Clock.fixed(friday, ZoneOffset.UTC)
        // single() also fails if the splash started the home more than once. The same intent
        // builds the home, so any extras the splash put on it reach the screen.
        val opened = launchPastTheSplash().single { it.component!!.className == FridayBazaarHomeActivity::class.java.name }
        val home = Robolectric.buildActivity(FridayBazaarHomeActivity::class.java, opened).setup().get()
        val groups = home.findViewById<ViewGroup>(R.id.ll_friday_bazaar_home_ad_groups)
        assertTrue(TestHost.idleUntil { texts(groups).isNotEmpty() })
        // The first five texts are the group, its ad count, the phone's title, its bazaar price
        // and its original price.
        assertEquals(listOf("Електроника", "1 обяви", "Смартфон Samsung Galaxy S21, 128 GB", "468 лв.", "520 лв."), texts(groups).take(5))
        textViews(groups).first { it.text == "Електроника" }.performClick()
        // Robolectric does not launch started activities, so the intent from the group tap is
        // taken off the home's shadow and built into the search screen by hand.
        val search = Robolectric.buildActivity(FridayBazaarSearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(TestHost.idleUntil { texts(search.window.decorView).contains("Смартфон Samsung Galaxy S21, 128 GB") })
        assertTrue(texts(search.window.decorView).contains("Намерени 1 обяви"))
        // Out of the bazaar again, for the other tests on this server
        val bazaar = AdsFridayBazaarViewModel(context)
        // The delete needs the bazaar id stored on the ad, so it is read from the server's record
        // when the call is made.
        TestHost.next(bazaar.fridayBazaarDeleteAdMutableData) { bazaar.fridayBazaarDeleteAd(103, state.ads[103]!!.fridayBazaar!!.bazaarId) }
    }

    @Test
    fun withoutABazaarOnTheSplashOpensNoBazaarAndTheHomesCountdownOpensItsInformation() {
        // With no bazaar on under the Wednesday clock, the launch may start other screens, but not
        // the bazaar's home.
        assertTrue(launchPastTheSplash().none { it.component!!.className == FridayBazaarHomeActivity::class.java.name })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val countdown = main.findViewById<View>(R.id.ll_main_friday_bazaar_countdown_wrapper)
        // Wednesday 10:00 UTC to Friday 00:00 in Sofia: 36 hours
        assertTrue(TestHost.idleUntil { main.findViewById<TextView>(R.id.tv_main_friday_bazaar_countdown).text.matches(Regex("36:00:00|35:59:\\d\\d")) })
        countdown.performClick()
        assertEquals(FridayBazaarInformationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aBazaarKnownForTenMinutesIsNotAskedForAgain() {
        val io = FridayBazaarIO(context.filesDir)
        // Both epochs are zero, yet the first launch still opens the home. So within ten minutes
        // the stored dates do not decide whether the record is used.
        val stored = FridayBazaarSerializable(id = 114, startDateEpoch = 0, endDateEpoch = 0)
        // Kept less than ten minutes ago: trusted, though the server has none on today
        io.write(true, stored)
        assertTrue(launchPastTheSplash().any { it.component!!.className == FridayBazaarHomeActivity::class.java.name })
        // Older: dropped, and the server's answer (none on) stands
        io.write(true, stored)
        // Back-dating the file to 11 minutes ago puts it past the ten-minute limit without
        // waiting.
        java.io.File(context.filesDir, "current-friday-bazaar").setLastModified(System.currentTimeMillis() - 11 * 60 * 1000L)
        assertTrue(launchPastTheSplash().none { it.component!!.className == FridayBazaarHomeActivity::class.java.name })
        // The stale record is removed, not just passed over.
        assertTrue(!io.exists(true))
    }

    @Test
    fun subscribingChecksTheAddressFirstAndShowsTheServersAnswer() {
        val information = Robolectric.buildActivity(FridayBazaarInformationActivity::class.java).setup().get()
        assertTrue(TestHost.idleUntil { texts(information.window.decorView).contains("Какво е Черен петък базар?") })
        val email = information.findViewById<EditText>(R.id.et_subscription_email)
        val subscribe = information.findViewById<View>(R.id.tv_subscription_button)

        email.setText("petar@example")
        subscribe.performClick()
        // The incomplete address gets a local message, and no subscription for it reaches the
        // server.
        assertTrue(TestHost.idleUntil { feedback(information) == listOf("Въведете валиден имейл.") })
        assertTrue(TestHost.server.state.fridayBazaarSubscriptions.none { it.startsWith("petar@") })

        email.setText("petar@example.com")
        subscribe.performClick()
        // A size of 2 means the earlier message is still listed, and the server's reply is the
        // second entry.
        assertTrue(TestHost.idleUntil { feedback(information).size == 2 })
        assertEquals("Абонирахте се. Ще ви пишем преди всеки Черен петък базар.", feedback(information)[1])
        assertTrue(TestHost.server.state.fridayBazaarSubscriptions.contains("petar@example.com"))

        // Sending the same address again brings the server's duplicate answer as a third entry.
        subscribe.performClick()
        assertTrue(TestHost.idleUntil { feedback(information).size == 3 })
        assertEquals("Този имейл адрес вече е абониран за Черен петък базар.", feedback(information)[2])
    }
}
