/*
 * Opens ad detail pages through the real screens, from the home list, from search results and
 * directly by id. It checks what the page shows and that its actions reach the stub server or
 * start the expected intents. Each test gets a new server, and the test fails afterwards if any
 * thread threw. The helpers measure and lay out a RecyclerView on a large surface so its rows
 * exist before they are read. They wait by moving the main looper's clock forward, and they match
 * texts by collecting the visible TextView texts under a view.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.nextScreen
import com.evvito.bazar.TestHost.open
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.stub.adPhone
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.adDetails.AdDetailsActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.viewModel.UserViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An ad's details, driven through the screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AdDetailsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts a newly seeded server and empties the list of uncaught throwables,
        // which the check below reads.
        TestHost.start(context)
    }

    @After
    fun noUncaughtExceptions() = assertEquals(emptyList<Throwable>(), TestHost.uncaught)

    private fun logIn(email: String, password: String) {
        // After the login, the current user is fetched and awaited, so that call has returned
        // before any screen opens.
        TestHost.logIn(email, password)
        val users = UserViewModel(context)
        TestHost.next(users.currentUserResponseMutableSerializable) { users.currentUser() }
    }

    /**
     * Opens the details screen straight from an id, carried in the adId extra that the other
     * screens also pass.
     */
    private fun details(adId: Int) = open(Intent(context, AdDetailsActivity::class.java).putExtra("adId", adId))

    /** The list laid out on a large screen, so that its rows exist (across or down). */
    private fun list(activity: Activity, id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).apply {
        // Exactly 8000 wide and at most 8000 high, so rows laid out either across or down fit and
        // are created.
        measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 8000, 8000)
    }

    private fun row(activity: Activity, id: Int, text: String): View? =
        list(activity, id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { text in texts(it) } }

    /** Waits as time passes on a device: the main looper's clock runs on (layout passes, animations). */
    private fun waitFor(done: () -> Boolean) = TestHost.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The page of the ad on screen (the pager keeps the pages beside it built too). */
    private fun shown(activity: Activity): View? = activity.findViewById<ViewPager2>(R.id.vp2_ad_details)
        .let { pager -> (pager.getChildAt(0) as RecyclerView).layoutManager?.findViewByPosition(pager.currentItem) }

    /**
     * Waits until the page at the pager's current item shows the text, so the neighbouring pages
     * the pager builds cannot satisfy it.
     */
    private fun shows(activity: Activity, text: String) = waitFor { text in shown(activity)?.let { texts(it) }.orEmpty() }

    /**
     * Feedback messages are read from the texts under the bottom navigation container.
     */
    private fun feedback(activity: Activity, text: String) = waitFor { text in texts(activity.findViewById(R.id.fcv_bottom_navigation)) }

    /** A finger's tap at the top left of [view]; the image lists open their targets on it. */
    private fun tap(view: View) {
        // The down and up come 50 ms apart at the same point (10, 10), so the view sees a short
        // tap with no movement.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun anAdOpenedFromHomeShowsItsDataAndItsActionsWork() {
        logIn("maria@example.com", "parola456")
        // Ad 101 from the server's seed. Its view count is taken before the page opens, to check
        // that opening adds exactly one.
        val ad = TestHost.server.state.ads[101]!!
        val views = ad.views
        val home = open(Intent(context, MainActivity::class.java))
        // Waits for the preferred-ads list on the home screen to lay out a row with this ad's
        // title.
        assertTrue(waitFor { row(home, R.id.rv_preferred, ad.title) != null })
        row(home, R.id.rv_preferred, ad.title)!!.findViewById<View>(R.id.cl_preferred_ad_content).performClick()
        val toDetails = nextScreen(home)
        assertEquals(101, toDetails.getIntExtra("adId", 0))

        val page = open(toDetails)
        // Each text is also the assertion's message, so a failure names the text that is missing.
        for (text in listOf(ad.title, "18 500 лв.", "Volkswagen", "Иван Петров", "Honda CBR 600, 2012 г.")) assertTrue(text, shows(page, text))
        assertTrue(waitFor { ad.views == views + 1 })

        shown(page)!!.findViewById<View>(R.id.bfbv_ad_details_ad_favourite_status).performClick()
        // Looks for the favourite by owner, kind and target in the server's map. The owner key is
        // the one expected for the account signed in above.
        val favourite = { TestHost.server.state.favourites.values.firstOrNull { it.owner == "user:2" && it.kind == "ad" && it.targetId == 101 } }
        // The first tap must add the favourite and confirm it with a feedback, and the second tap
        // must remove it again.
        assertTrue(waitFor { favourite() != null })
        assertTrue(feedback(page, "Обявата е добавена в любими."))
        shown(page)!!.findViewById<View>(R.id.bfbv_ad_details_ad_favourite_status).performClick()
        assertTrue(waitFor { favourite() == null })

        // The reveal count before the tap, to check that the call adds exactly one.
        val reveals = ad.phoneReveals
        shown(page)!!.findViewById<View>(R.id.ll_ad_details_bottom_navigation_default_call_user).performClick()
        var dial: Intent? = null
        // Started intents are drained until a dial intent turns up, so any others queued before it
        // are passed over.
        assertTrue(waitFor { dial = generateSequence { shadowOf(page).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }; dial != null })
        // The number dialled is the one the server gives for this ad.
        assertEquals("tel:" + TestHost.server.state.adPhone(ad), dial!!.dataString)
        assertEquals(reveals + 1, ad.phoneReveals)

        shown(page)!!.findViewById<View>(R.id.iv_ad_details_top_navigation_share_button).performClick()
        // Sharing opens a chooser, whose wrapped EXTRA_INTENT carries the ad's link as text.
        val share = nextScreen(page).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://classifieds.example/obiava-101", share.getStringExtra(Intent.EXTRA_TEXT))

        shown(page)!!.findViewById<View>(R.id.cl_ad_details_location_content).performClick()
        val toMap = nextScreen(page)
        // A delta of 0.0 means the latitude must come through exactly unchanged.
        assertEquals(ad.latitude!!, toMap.getDoubleExtra("locationLatitude", 0.0), 0.0)
        assertFalse(open(toMap).isFinishing) // the map inside needs Google Play services

        shown(page)!!.findViewById<View>(R.id.ll_ad_details_bottom_navigation_default_message_user).performClick()
        // The message panel counts as open once its send text appears. Back must then hide the
        // panel rather than leave the screen.
        assertTrue(waitFor { "Изпрати" in texts(page.findViewById(R.id.fcv_ad_message_menu)) })
        (page as AdDetailsActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor { page.findViewById<View>(R.id.fcv_ad_message_menu).visibility == View.GONE })

        shown(page)!!.findViewById<View>(R.id.cl_ad_details_report_ad).performClick()
        assertTrue(waitFor { page.findViewById<Spinner>(R.id.s_ad_details_report_menu_types) != null })
        // The recorded report must carry complaintId 7 for this choice of report type.
        page.findViewById<Spinner>(R.id.s_ad_details_report_menu_types).setSelection(2)
        page.findViewById<EditText>(R.id.et_report_message).setText("Иска предплащане.")
        page.findViewById<View>(R.id.ll_ad_details_report_menu_send_report).performClick()
        assertTrue(feedback(page, "Благодарим ви! Сигналът за обявата е изпратен."))
        val report = TestHost.server.state.reports.last()
        // The report's ad id, complaint id and description are checked together as one list.
        assertEquals(listOf(101, 7, "Иска предплащане."), listOf(report.getInt("adId"), report.getInt("complaintId"), report.getString("description")))
    }

    @Test
    fun anAdOpenedFromSearchResultsShowsThatAdAndItsPictures() {
        val pictures = TestHost.server.state.ads[102]!!.pictures
        // Two pictures are added to the seeded ad 102 for this test, and the list is emptied again
        // in finally.
        pictures.addAll(listOf("/pictures/flat-1.jpg", "/pictures/flat-2.jpg"))
        try {
            val results = open(Intent(context, SearchActivity::class.java)
                .putExtra("parametersHashMap", SealedAdValueDataClass(linkedMapOf("category_id" to SealedAdValueData.AdIntValueData(31)))))
            assertTrue(waitFor { row(results, R.id.rv_search_results, "Двустаен апартамент в Тракия") != null })
            row(results, R.id.rv_search_results, "Двустаен апартамент в Тракия")!!.findViewById<View>(R.id.cl_search_result_item).performClick()
            val toDetails = nextScreen(results)
            // The result's intent carries both the ad id and the search source type.
            assertEquals(listOf(102, "search"), listOf(toDetails.getIntExtra("adId", 0), toDetails.getStringExtra("sourceType")))

            val page = open(toDetails)
            assertTrue(shows(page, "145 000 лв."))
            // The seller comes with the secondary information, asked for on the pager's next layout pass
            page.findViewById<View>(R.id.vp2_ad_details).requestLayout()
            for (text in listOf("Тухла", "Мария Георгиева")) assertTrue(text, shows(page, text))
            // Tapping the image list opens the gallery, whose counter shows the current image out
            // of the total.
            tap(shown(page)!!.findViewById(R.id.rv_ad_details_images))
            val gallery = { texts(page.findViewById(R.id.fcv_ad_images)) }
            assertTrue(waitFor { "1/2" in gallery() })
            page.findViewById<View>(R.id.fl_gallery_next_image).performClick()
            assertTrue(waitFor { "2/2" in gallery() })
        } finally {
            pictures.clear()
        }
    }

    @Test
    fun reportingNeedsLoginAReasonAndTheRightsHoldersData() {
        val guestPage = details(103)
        assertTrue(shows(guestPage, "Сигнал за обявата"))
        shown(guestPage)!!.findViewById<View>(R.id.cl_ad_details_report_ad).performClick()
        // As a guest, reporting sends the user to the login screen instead of opening the report
        // menu.
        assertEquals(LoginActivity::class.java.name, nextScreen(guestPage).component!!.className)

        logIn("maria@example.com", "parola456")
        // The report count before the attempts, to show that the refused sends reach no server.
        val reports = TestHost.server.state.reports.size
        val page = details(103)
        assertTrue(shows(page, "Сигнал за обявата"))
        shown(page)!!.findViewById<View>(R.id.cl_ad_details_report_ad).performClick()
        assertTrue(waitFor { page.findViewById<View>(R.id.ll_ad_details_report_menu_send_report) != null })
        page.findViewById<View>(R.id.ll_ad_details_report_menu_send_report).performClick()
        // With no reason chosen, sending is refused with a feedback.
        assertTrue(feedback(page, "Изберете причина за сигнала."))

        page.findViewById<Spinner>(R.id.s_ad_details_report_menu_types).setSelection(1)
        page.findViewById<View>(R.id.ll_ad_details_report_menu_send_report).performClick()
        // The reason at position 1 also asks for the rights holder's details, and without them the
        // send is refused as well.
        assertTrue(feedback(page, "Моля, попълнете името, имейла, телефона и описанието на нарушеното право."))
        // Neither refused send added a report on the server.
        assertEquals(reports, TestHost.server.state.reports.size)

        // A document attached and its delete tapped twice in quick succession
        Robolectric.setupContentProvider(ConversationsTest.PickedFiles::class.java, "picked.files")
        page.findViewById<View>(R.id.ll_ad_details_report_menu_attach_files_to_report).performClick()
        // The attach button starts an open-document request for result, which is found in the
        // screen's queue.
        val picker = generateSequence { shadowOf(page).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        val document = Uri.parse("content://picked.files/pravo.pdf")
        // The resolver returns a short PDF header as the content of the document.
        shadowOf(page.contentResolver).registerInputStreamSupplier(document) { "%PDF-1.4".byteInputStream() }
        // Hands the picked document back to the screen as the picker's result.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        val files = R.id.rv_ad_details_report_menu_attached_files
        assertTrue(waitFor { row(page, files, "pravo.pdf") != null })
        // Two delete clicks in a row. The list must still end up empty, and the @After check
        // requires that neither click threw.
        row(page, files, "pravo.pdf")!!.findViewById<View>(R.id.tv_attachment_delete).apply { performClick(); performClick() }
        // After layout, a child count of zero means no attached row remains.
        assertEquals(0, list(page, files).childCount)
    }

    @Test
    fun aMissingAdSaysSoAndTheOwnerGetsHisOwnActions() {
        // An id that is not in the seed.
        val missing = details(9999)
        assertTrue(feedback(missing, "Няма такава обява."))

        logIn("ivan@example.com", "parola123")
        val own = details(101)
        // The owner's own page shows the renew action and no call action.
        assertTrue(shows(own, "Поднови"))
        assertFalse("Обади се" in texts(shown(own)!!))
        shown(own)!!.findViewById<View>(R.id.ll_ad_details_bottom_navigation_my_ad_settings).performClick()
        // The owner's settings are looked for across the whole window, not just the page, since
        // the menu may open outside it.
        assertTrue(waitFor { "Редактирай" in texts(own.window.decorView) })
    }
}
