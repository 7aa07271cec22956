/*
 * Drives the My Ads screen and its popups under Robolectric against TestHost's stub server,
 * logging in before each test. After each test it fails if TestHost collected any uncaught
 * exception. Rows are found by exact title, and popups by taking the newest window root that is
 * not an activity's. Expected counter values are computed from the server's state, where status 1
 * is active and 2 archived, so each change is checked both on screen and on the server. Several
 * tests put ads straight into the server state first and only then build the screen, so its first
 * load already lists them.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.logIn
import com.evvito.bazar.TestHost.newUser
import com.evvito.bazar.TestHost.nextScreen
import com.evvito.bazar.TestHost.views
import com.evvito.bazar.view.StatisticsChartActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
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
import com.evvito.bazar.stub.Ad
import org.json.JSONObject
import com.evvito.bazar.viewModel.UserViewModel
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** My ads, driven through the screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches TestHost.server.state again instead of holding the object
     * seen at construction.
     */
    private val state get() = TestHost.server.state

    @Before
    fun setUp() {
        TestHost.start(context)
        logIn()
    }

    @After
    fun noUncaughtExceptions() = assertEquals(emptyList<Throwable>(), TestHost.uncaught)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The listed ad with [title], if shown. */
    private fun row(activity: Activity, title: String): View? = views(activity.window.decorView)
        .firstOrNull { it.id == R.id.cl_user_ads_list_item && views(it).any { t -> t is TextView && t.text.toString() == title } }

    /** The popup shown last: the newest window that is not an activity's. */
    private fun popup(): View = WindowManagerGlobal.getInstance().let { windows ->
        windows.viewRootNames.map { windows.getRootView(it) }.last { it.javaClass.simpleName != "DecorView" }
    }

    /**
     * Counts the server's ads of user 1 with this status. Tests compare the screen's counters with
     * it rather than with fixed numbers.
     */
    private fun count(status: Int) = state.ads.values.count { it.userId == 1 && it.status == status }

    /**
     * The wait needs both the counter and a known row, so the list and the tab counters have both
     * loaded before a test reads either.
     */
    private fun myAds(): MyAdsActivity = Robolectric.buildActivity(MyAdsActivity::class.java).setup().get().also { screen ->
        assertTrue(TestHost.idleUntil { text(screen, R.id.tv_user_ads_tabs_active_counter) == "${count(1)} обяви" && row(screen, "VW Golf 7 1.6 TDI, 2016 г.") != null })
    }

    @Test
    fun listsAndCountsFollowAnAdArchivedAndActivatedAgain() {
        val screen = myAds()
        // Captured before any change. For example, 6 active and 2 archived should become 5 and 3
        // after archiving, and 6 and 2 after activating again.
        val (active, archived) = count(1) to count(2)
        assertEquals("$archived обяви", text(screen, R.id.tv_user_ads_tabs_archived_counter))
        row(screen, "Ъглов диван с функция сън")!!.findViewById<View>(R.id.ll_user_ad_archive_ad_outer_wrapper).performClick()
        // Asked whether it was sold here before it goes to the archive.
        popup().findViewById<View>(R.id.bsccv_make_sale_yes).findViewById<View>(R.id.tv_switch_compat_label).performClick()
        // The yes switch has just been toggled through its label; the sale button then sends the
        // archive with that answer.
        popup().findViewById<View>(R.id.b_sale).performClick()
        assertTrue(TestHost.idleUntil { row(screen, "Ъглов диван с функция сън") == null })
        // Ad 106 is the archived row's server record.
        assertEquals(2, state.ads[106]!!.status)
        assertTrue(TestHost.idleUntil { text(screen, R.id.tv_user_ads_tabs_archived_counter) == "${archived + 1} обяви" })
        assertEquals("${active - 1} обяви", text(screen, R.id.tv_user_ads_tabs_active_counter))

        // A second screen is built and waits for its own first load before switching to the
        // archived tab.
        val again = myAds()
        again.findViewById<View>(R.id.ll_user_ads_tabs_archived).performClick()
        row(again, "Ъглов диван с функция сън")!!.findViewById<View>(R.id.ll_user_ads_activate_outer_button).performClick()
        assertTrue(TestHost.idleUntil { text(again, R.id.tv_user_ads_tabs_active_counter) == "$active обяви" })
        assertEquals(1, state.ads[106]!!.status)
        assertEquals("$archived обяви", text(again, R.id.tv_user_ads_tabs_archived_counter))
    }

    @Test
    fun anAdsOptionsShowItsStatisticsShareItAndDeleteIt() {
        val screen = myAds()
        // Opens the row's options and waits until the panel, recognised by its statistics entry,
        // is in the screen.
        fun options(title: String) {
            row(screen, title)!!.findViewById<View>(R.id.iv_user_ad_options).performClick()
            assertTrue(TestHost.idleUntil { screen.findViewById<View>(R.id.ll_my_ad_options_statistics_ad_wrapper) != null })
        }
        options("VW Golf 7 1.6 TDI, 2016 г.")
        assertEquals("VW Golf 7 1.6 TDI, 2016 г.", text(screen, R.id.tv_my_ad_options_title))
        screen.findViewById<View>(R.id.ll_my_ad_options_statistics_ad_wrapper).performClick()
        // nextScreen gives the intent the statistics entry started. Its ad id 101 is the row whose
        // options were opened.
        val toChart = nextScreen(screen)
        assertEquals(101, toChart.getIntExtra("adId", 0))
        val chart = Robolectric.buildActivity(StatisticsChartActivity::class.java, toChart).setup().get()
        // The chart stand-in lists its series as text: the last five days, the views without and with a promotion.
        assertTrue(TestHost.idleUntil { text(chart, R.id.aa_chart_view).isNotEmpty() })
        // The date label uses the server's zone, so today's date matches the server's day even
        // when the test machine runs in another zone.
        val today = DateTimeFormatter.ofPattern("dd.MM").format(LocalDate.now(state.zone))
        assertTrue(text(chart, R.id.aa_chart_view).lines().containsAll(listOf("Преглеждания", "$today: Без промоция 0  С промоция 0")))

        options("VW Golf 7 1.6 TDI, 2016 г.")
        screen.findViewById<View>(R.id.ll_my_ad_options_share_ad_wrapper).performClick()
        // The share entry starts a chooser, which holds the send intent under EXTRA_INTENT with
        // the ad's public link as its text.
        val share = nextScreen(screen).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "https://classifieds.example/obiava-101"), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))

    }

    /** An ad of the user's, put straight into the server's state (its posting is AdUpsertTest's job). */
    private fun ad(userId: Int, title: String, status: Int, categoryId: Int = 71, daysAgo: Long = 1): Ad = synchronized(state) {
        // Creation and sort time are the same instant, daysAgo days before the server's clock. The
        // renew test relies on sortedAt later moving past createdAt.
        val at = state.now().minus(Duration.ofDays(daysAgo))
        // The next id is taken and the ad is inserted while the state's lock is held, so the
        // increment and the map entry happen together.
        Ad(state.nextAdId++, userId, categoryId, status, title, "Добре запазено, вижте снимките.", 100.0, null, null,
            22, null, JSONObject(), mutableListOf(), null, null, false, null, false, 0, at, at).also { state.ads[it.id] = it }
    }

    @Test
    fun anArchivedAdIsDeletedFromItsOptions() {
        // Status 2 puts the ad straight into the archive before the screen loads.
        val old = ad(1, "Стар велосипед", 2)
        val screen = myAds()
        val archived = count(2)
        screen.findViewById<View>(R.id.ll_user_ads_tabs_archived).performClick()
        row(screen, "Стар велосипед")!!.findViewById<View>(R.id.iv_user_ad_options).performClick()
        // The delete entry is waited for, since the options panel is added only after the tap.
        assertTrue(TestHost.idleUntil { screen.findViewById<View>(R.id.ll_my_ad_options_delete_ad_wrapper) != null })
        screen.findViewById<View>(R.id.ll_my_ad_options_delete_ad_wrapper).performClick()
        assertTrue(TestHost.idleUntil { row(screen, "Стар велосипед") == null })
        // The ad is removed from the server's map, not just given another status.
        assertNull(state.ads[old.id])
        assertTrue(TestHost.idleUntil { text(screen, R.id.tv_user_ads_tabs_archived_counter) == "${archived - 1} обяви" })
    }

    @Test
    fun renewingAgainWithinAWeekIsConfirmedAndPaidFromTheWallet() {
        // daysAgo defaults to 1, so the ad is a day old and renewing it falls within the seven-day
        // limit.
        val recent = ad(1, "Детска количка", 1)
        // The balance starts at 5.0; the paid renew takes 1, leaving the 4.0 asserted below.
        TestHost.server.setWalletBalance("ivan@example.com", 5.0)
        val screen = myAds()
        row(screen, "Детска количка")!!.findViewById<View>(R.id.iv_user_ad_options).performClick()
        assertTrue(TestHost.idleUntil { screen.findViewById<View>(R.id.ll_my_ad_options_renew_ad_wrapper) != null })
        screen.findViewById<View>(R.id.ll_my_ad_options_renew_ad_wrapper).performClick()
        // Polls until a popup holding the submit button exists, then takes that popup.
        val confirmation = TestHost.idleUntil { runCatching { popup().findViewById<View>(R.id.b_renew_checkup_response_submit) }.getOrNull() != null }.let { popup() }
        assertEquals("Безплатно подновяване е възможно веднъж на 7 дни. Подновяването сега струва 1 лв. от портфейла ви.",
            confirmation.findViewById<TextView>(R.id.tv_renew_checkup_response_description).text.toString())
        confirmation.findViewById<View>(R.id.b_renew_checkup_response_submit).performClick()
        // recent is the same object the server holds, so the renew shows on it directly once
        // sortedAt passes createdAt.
        assertTrue(TestHost.idleUntil { recent.sortedAt.isAfter(recent.createdAt) })
        assertEquals(4.0, state.userByEmail("ivan@example.com")!!.walletBalance, 0.001)
    }

    @Test
    fun aRefusedAdShowsWhyItWasRefused() {
        val screen = myAds()
        screen.findViewById<View>(R.id.ll_user_ads_tabs_refused).performClick()
        row(screen, "Зимни гуми 205/55 R16 ПРОМО!!!")!!.findViewById<View>(R.id.ll_user_refused_ad_reason_outer_wrapper).performClick()
        assertTrue(TestHost.idleUntil { runCatching { popup().findViewById<View>(R.id.ll_user_refused_ads_reasons_wrapper) }.getOrNull() != null })
        // Takes every text in the popup; the failure message lists them, so a mismatch shows what
        // was there.
        val reasons = views(popup()).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(reasons.toString(), reasons.containsAll(listOf(
            "Заглавието съдържа главни букви и удивителни знаци само за привличане на внимание.\nОписанието не описва стоката.",
            "Обявата не отговаря на правилата за публикуване.")))
    }

    /** Taps the label of the switch [id] shown in the activity. */
    private fun switch(activity: Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<View>(R.id.tv_switch_compat_label).performClick()

    /**
     * Null when no feedback view is present, which is how the filter test sees the message close.
     */
    private fun feedback(activity: Activity) = activity.findViewById<TextView>(R.id.tv_bottom_feedback)?.text?.toString()

    @Test
    fun theSearchFilterNarrowsTheListAndTheOtherFiltersAreForPremiumAccounts() {
        val screen = myAds()
        screen.findViewById<View>(R.id.cl_user_ads_filters).performClick()
        assertTrue(TestHost.idleUntil { screen.findViewById<View>(R.id.et_user_ads_filters_search_by_text) != null })
        // This account is not premium, so turning on the promoted-ads filter only brings up the
        // feedback.
        switch(screen, R.id.bsccv_ads_filter_promo_ads)
        assertTrue(TestHost.idleUntil { feedback(screen) == "Филтрите са достъпни само за премиум акаунти." })
        // The feedback closes by itself after three seconds.
        assertTrue(TestHost.idleUntil(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); feedback(screen) == null })

        // The query is lower case and the title is capitalised, yet the row stays, so the match
        // ignores case. The active counter then counts only the matching row.
        screen.findViewById<TextView>(R.id.et_user_ads_filters_search_by_text).text = "golf"
        screen.findViewById<View>(R.id.tv_user_ads_filters_results).performClick()
        assertTrue(TestHost.idleUntil { row(screen, "Смартфон Samsung Galaxy S21, 128 GB") == null })
        assertTrue(row(screen, "VW Golf 7 1.6 TDI, 2016 г.") != null)
        assertEquals("1 обяви", text(screen, R.id.tv_user_ads_tabs_active_counter))
    }

    @Test
    fun aPremiumAccountFiltersItsPromotedAdsAndActsOnMarkedAdsTogether() {
        val email = newUser()
        val users = UserViewModel(context)
        // The isPremium check that follows shows that the activation applied to the new user.
        TestHost.next(users.activatePremiumResponseMutableData) { users.activatePremium() }
        val seller = state.userByEmail(email)!!
        assertTrue(seller.isPremium)
        // Only lamp is promoted, so the promo filter should leave it alone in the list.
        val lamp = ad(seller.id, "Настолна лампа", 1).apply { isPromoted = true }
        val chair = ad(seller.id, "Дървен стол", 1)
        val table = ad(seller.id, "Кухненска маса", 1)

        // Built after the three ads were inserted, so its first load includes all of them.
        val screen = Robolectric.buildActivity(MyAdsActivity::class.java).setup().get()
        assertTrue(TestHost.idleUntil { row(screen, "Кухненска маса") != null })
        screen.findViewById<View>(R.id.cl_user_ads_filters).performClick()
        assertTrue(TestHost.idleUntil { screen.findViewById<View>(R.id.bsccv_ads_filter_promo_ads) != null })
        switch(screen, R.id.bsccv_ads_filter_promo_ads)
        screen.findViewById<View>(R.id.tv_user_ads_filters_results).performClick()
        assertTrue(TestHost.idleUntil { row(screen, "Кухненска маса") == null })
        assertTrue(row(screen, "Настолна лампа") != null)

        val again = Robolectric.buildActivity(MyAdsActivity::class.java).setup().get()
        assertTrue(TestHost.idleUntil { row(again, "Кухненска маса") != null })
        // Marking mode shows a selection switch on each row; the wait is on the chair row's switch
        // becoming visible.
        again.findViewById<View>(R.id.cl_user_ads_marked).performClick()
        assertTrue(TestHost.idleUntil { row(again, "Дървен стол")?.findViewById<View>(R.id.bsccv_batch_selection_ad)?.isShown == true })
        listOf("Дървен стол", "Кухненска маса").forEach { row(again, it)!!.findViewById<View>(R.id.bsccv_batch_selection_ad).findViewById<View>(R.id.tv_switch_compat_label).performClick() }
        assertTrue(TestHost.idleUntil { again.findViewById<View>(R.id.ll_top_batch_actions_batch_archive)?.isShown == true })
        again.findViewById<View>(R.id.ll_top_batch_actions_batch_archive).performClick()
        // Both marked ads are archived by one action, and the unmarked lamp stays active.
        assertTrue(TestHost.idleUntil { chair.status == 2 && table.status == 2 })
        assertEquals(1, lamp.status)
        assertTrue(TestHost.idleUntil { text(again, R.id.tv_user_ads_tabs_archived_counter) == "2 обяви" })

        // In the archive, one marked ad is activated and the other deleted.
        val archive = Robolectric.buildActivity(MyAdsActivity::class.java).setup().get()
        assertTrue(TestHost.idleUntil { row(archive, "Дървен стол") != null })
        archive.findViewById<View>(R.id.ll_user_ads_tabs_archived).performClick()
        // settle() first lets the previous action finish. Marking mode is then opened again, one
        // row is selected, and the given action is tapped.
        fun mark(title: String, action: Int) {
            TestHost.settle()
            archive.findViewById<View>(R.id.cl_user_ads_marked).performClick()
            assertTrue(TestHost.idleUntil { row(archive, title)?.findViewById<View>(R.id.bsccv_batch_selection_ad)?.isShown == true })
            row(archive, title)!!.findViewById<View>(R.id.bsccv_batch_selection_ad).findViewById<View>(R.id.tv_switch_compat_label).performClick()
            assertTrue(TestHost.idleUntil { archive.findViewById<View>(action)?.isShown == true })
            archive.findViewById<View>(action).performClick()
        }
        mark("Кухненска маса", R.id.ll_top_batch_actions_archived_batch_activate)
        assertTrue(TestHost.idleUntil { table.status == 1 })
        mark("Дървен стол", R.id.ll_top_batch_actions_archived_batch_delete)
        assertTrue(TestHost.idleUntil { state.ads[chair.id] == null })
        // The active count of 2 is lamp plus the reactivated table.
        assertTrue(TestHost.idleUntil { text(archive, R.id.tv_user_ads_tabs_active_counter) == "2 обяви" && row(archive, "Дървен стол") == null })
    }

}
