/*
 * Robolectric tests of browsing and searching ads, driven through the real screens. They cover
 * category browsing, free-text search with suggestions, saved searches and history, filters with a
 * location, the map switch, sorting and paging, and search links. setUp gets a fresh guest id from
 * the stub server and writes it with GuestTokenIO, so any search the app saves belongs to that
 * guest. The helpers list, row and waitForRow lay a RecyclerView out and find a row by its visible
 * texts, polling through TestHost.idleUntil until it appears. After each test, any Throwable
 * collected in TestHost.uncaught fails the run.
 */
package com.evvito.bazar.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.TestHost
import com.evvito.bazar.TestHost.nextScreen
import com.evvito.bazar.TestHost.open
import com.evvito.bazar.TestHost.opens
import com.evvito.bazar.TestHost.texts
import com.evvito.bazar.TestHost.views
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.search.SearchFiltersFragment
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

/** Browse categories and search, driven through the screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp from the stub server's reply, and later matched against a favourite's owner as
     * guest:<id>.
     */
    private lateinit var guest: String

    @Before
    fun setUp() {
        TestHost.start(context)
        val users = UserViewModel(context)
        // first holds the generated id; the !! fails setUp outright when the reply carries none.
        guest = TestHost.next(users.generateGuestUUIDMutableData) { users.generateGuestUUID() }.first!!
        GuestTokenIO(context.filesDir).write(guest)
    }

    @After
    fun noUncaughtExceptions() = assertEquals(emptyList<Throwable>(), TestHost.uncaught)

    /**
     * The parameters travel serialized under parametersHashMap, the same extra the history test
     * reads back from a started intent.
     */
    private fun search(parameters: LinkedHashMap<String, SealedAdValueData<*>>) =
        open(Intent(context, SearchActivity::class.java).putExtra("parametersHashMap", SealedAdValueDataClass(parameters)))

    /** The list laid out on a tall screen, so that its rows exist. */
    private fun list(activity: Activity, id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).apply {
        // Measured and laid out again on each call, so rows the adapter added since the last call
        // are bound and counted too.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 6000)
    }

    /**
     * Looks only at attached children, so a row not yet laid out gives null rather than failing;
     * it matches when any text in the row equals the given one, such as an ad title.
     */
    private fun row(activity: Activity, id: Int, text: String): View? =
        list(activity, id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { text in texts(it) } }

    private fun waitForRow(activity: Activity, id: Int, text: String): View {
        // Polls until the row exists, then looks it up again, because idleUntil answers only
        // whether the condition held.
        assertTrue("no row \"$text\"", TestHost.idleUntil { row(activity, id, text) != null })
        return row(activity, id, text)!!
    }

    @Test
    fun browsingCategoriesOpensTheSearchOfTheChosenCategory() {
        val home = open(Intent(context, MainActivity::class.java))
        home.findViewById<View>(R.id.ll_choose_category).performClick()
        // nextScreen gives the intent that the tap started, and open builds that screen.
        val root = open(nextScreen(home))
        waitForRow(root, R.id.rv_list_categories, "Авто").performClick()
        val auto = open(nextScreen(root))
        waitForRow(auto, R.id.rv_list_categories, "Автомобили и джипове").performClick()
        // After a subcategory is picked, the header still names the parent category this screen
        // was opened for.
        assertEquals("Авто", auto.findViewById<TextView>(R.id.tv_categories_header).text.toString())

        val results = open(nextScreen(auto))
        waitForRow(results, R.id.rv_search_results, "VW Golf 7 1.6 TDI, 2016 г.")
        // The stub data has exactly one ad in that subcategory, so the list holds one row.
        assertEquals(1, list(results, R.id.rv_search_results).adapter!!.itemCount)
        // The counter fills in after the results do, hence the wait.
        assertTrue(TestHost.idleUntil { results.findViewById<TextView>(R.id.tv_search_counter).text.toString() == "Намерени 1 обяви" })
    }

    @Test
    fun freeTextSearchSuggestsSavesAndRemembersTheSearch() {
        val home = open(Intent(context, MainActivity::class.java))
        val searchText = home.findViewById<EditText>(R.id.et_search)
        searchText.performClick()
        // Clearing typed text brings the history and the filters back, for a visitor with no saved searches too.
        searchText.setText("gol")
        // Lets the typed text reach the screen before the clear button is tapped.
        TestHost.settle()
        home.findViewById<View>(R.id.fl_clear_search_edit_text).performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.rv_user_history_home_2, R.id.ll_search_filters).map { home.findViewById<View>(it).visibility })
        searchText.setText("golf")
        // Tapping a suggestion that names a category both starts the search and records the typed
        // word on the server, counted once below.
        waitForRow(home, R.id.rv_query_searches, "Автомобили и джипове").performClick()
        assertTrue(TestHost.idleUntil { TestHost.server.state.autoCompleteWords["golf"] == 1 })

        val results = open(nextScreen(home))
        waitForRow(results, R.id.rv_search_results, "VW Golf 7 1.6 TDI, 2016 г.")
        results.findViewById<View>(R.id.bfbv_favourite_search).performClick()
        // A lambda, so each call reads the server's favourites afresh; it finds this guest's saved
        // search.
        val saved = { TestHost.server.state.favourites.values.firstOrNull { it.owner == "guest:$guest" && it.kind == "search" } }
        assertTrue(TestHost.idleUntil { saved() != null })
        assertEquals("golf", saved()!!.search!!.getString("q"))
        // Compared as text, so the check holds whether the stored value is a number or a string;
        // 21 is the category of the suggestion tapped above.
        assertEquals("21", saved()!!.search!!.get("category_id").toString())
        assertEquals("Търсенето е запазено", results.findViewById<TextView>(R.id.tv_favourite_search).text.toString())

        // The saved search went into the visitor's history, which the home screen's search bar lists
        val home2 = open(Intent(context, MainActivity::class.java))
        home2.findViewById<View>(R.id.et_search).performClick()
        waitForRow(home2, R.id.rv_user_history_home_2, "golf").performClick()
        // The history row starts the search screen with the saved parameters; only that intent is
        // checked, and the screen itself is not built.
        val again = (nextScreen(home2).getSerializableExtra("parametersHashMap") as SealedAdValueDataClass).parameters
        assertEquals("golf", (again["q"] as SealedAdValueData.AdStringValueData).value)
    }

    @Test
    fun filtersAndLocationNarrowTheResultsAndOpenTheMap() {
        // Category 3 holds the apartment listed below.
        val results = search(linkedMapOf("category_id" to SealedAdValueData.AdIntValueData(3)))
        waitForRow(results, R.id.rv_search_results, "Двустаен апартамент в Тракия")
        results.findViewById<View>(R.id.cl_search_filters).performClick()
        // The filters panel is built after the tap, so the test waits for its location entry
        // before clicking it.
        assertTrue(TestHost.idleUntil { results.findViewById<View>(R.id.cl_search_filters_location) != null })
        results.findViewById<View>(R.id.cl_search_filters_location).performClick()
        // The full list must be present before a popular place is chosen; the district is then
        // picked from the same list.
        waitForRow(results, R.id.rv_locations, "София")
        waitForRow(results, R.id.rv_popular_locations, "гр. Пловдив").performClick()
        waitForRow(results, R.id.rv_locations, "Тракия").performClick()
        results.findViewById<View>(R.id.tv_location_search_button).performClick()
        // The side panel shows the chosen city once the location screen has closed.
        assertTrue(TestHost.idleUntil { "гр. Пловдив" in texts(results.findViewById(R.id.fcv_side_navigation)) })
        // The filters build their rows from each of two loads of the category's parameters (the
        // tree's observer and its callback both ask); a user types once they stand
        TestHost.idleUntil(seconds = 1) { false }
        // The two price fields are told apart by their tags.
        val fields = views(results.findViewById(R.id.fcv_side_navigation)).filterIsInstance<EditText>()
        fields.first { it.tag == "price_from" }.setText("100000")
        fields.first { it.tag == "price_to" }.setText("200000")
        results.findViewById<View>(R.id.tv_search_filters_execute).performClick()

        // The price range counts as one filter, the place as another
        assertTrue(TestHost.idleUntil { results.findViewById<TextView>(R.id.tv_search_filters_counter).text.toString() == "2" })
        waitForRow(results, R.id.rv_search_results, "Двустаен апартамент в Тракия")
        assertEquals("Намерени 1 обяви", results.findViewById<TextView>(R.id.tv_search_counter).text.toString())
        // The first stored recent location is the one just used, labelled city then district.
        assertEquals(listOf("гр. Пловдив", "Тракия"), GuestLastSearchedLocationsIO(context).extract().first().label)

        // A real estate search in a place has the map; the map itself needs Google Play services
        val map = results.findViewById<View>(R.id.cl_search_map_wrapper)
        assertEquals(View.VISIBLE, map.visibility)
        map.performClick()
        // This text appearing in the hidden middle container marks that the map screen now covers
        // the list.
        assertTrue(TestHost.idleUntil { "Списък" in texts(results.findViewById(R.id.fcv_hidden_middle_container)) })
    }

    @Test
    fun openFiltersStayOnePanelAfterTheScreenIsRecreated() {
        // Built through a Robolectric controller rather than open, so the same screen can be
        // recreated below.
        val screen = Robolectric.buildActivity(SearchActivity::class.java, Intent(context, SearchActivity::class.java)
            .putExtra("parametersHashMap", SealedAdValueDataClass(linkedMapOf("category_id" to SealedAdValueData.AdIntValueData(3))))).setup()
        waitForRow(screen.get(), R.id.rv_search_results, "Двустаен апартамент в Тракия")
        screen.get().findViewById<View>(R.id.cl_search_filters).performClick()
        assertTrue(TestHost.idleUntil { screen.get().findViewById<View>(R.id.cl_search_filters_location) != null })
        // Recreation restores the fragments from saved state, and the count below fails if the
        // open filters panel is then added a second time.
        screen.recreate()
        TestHost.settle()
        // The count takes in every fragment the manager holds, so it must be exactly one
        // SearchFiltersFragment.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is SearchFiltersFragment })
    }

    @Test
    fun resultsAreSortedAndPagedThroughToTheEnd() {
        // A page size of 2 forces several page loads: with, say, five active ads the list grows to
        // 2, then 4, then 5 rows.
        TestHost.server.state.settings.put("pageSize", 2)
        try {
            val results = search(linkedMapOf())
            val rv = list(results, R.id.rv_search_results)
            // Status 1 marks the ads a search returns, and their count is the length the list must
            // reach.
            val active = TestHost.server.state.ads.values.count { it.status == 1 }
            // Each check scrolls 3000 pixels further, which asks for the next page, and passes
            // once every active ad is loaded; list lays the view out again so that new rows are
            // counted.
            assertTrue(TestHost.idleUntil { rv.scrollBy(0, 3000); list(results, R.id.rv_search_results).adapter!!.itemCount == active })

            results.findViewById<View>(R.id.iv_search_sort).performClick()
            assertTrue(TestHost.idleUntil { results.findViewById<View>(R.id.cl_sort_price_asc) != null })
            results.findViewById<View>(R.id.cl_sort_price_asc).performClick()
            assertTrue(TestHost.idleUntil {
                val sorted = list(results, R.id.rv_search_results)
                // In ascending price order these two ads come first and second; childCount is
                // checked first so getChildAt never reads past the end.
                sorted.childCount >= 2 && "Бебешка рокличка, размер 86" in texts(sorted.getChildAt(0)) &&
                    "Градинска маса с четири стола" in texts(sorted.getChildAt(1))
            })
        } finally {
            // Put back in finally, so a failing assertion does not leave the small page size in
            // the server state for later tests.
            TestHost.server.state.settings.put("pageSize", 20)
        }
    }

    @Test
    fun siteSearchLinksOpenTheirSearchOrSayWhatIsWrong() {
        // A site link arrives as the intent's data, with no parametersHashMap extra.
        val link = { url: String -> open(Intent(context, SearchActivity::class.java).setData(Uri.parse(url))) }

        val byCategory = link("https://market.example/obiavi/imoti/apartamenti")
        waitForRow(byCategory, R.id.rv_search_results, "Двустаен апартамент в Тракия")
        // Opened from a link, back first closes an open panel, and only then leaves for the home screen
        byCategory.findViewById<View>(R.id.iv_search_sort).performClick()
        assertTrue(TestHost.idleUntil { byCategory.findViewById<View>(R.id.cl_sort_price_asc) != null })
        // Back is sent through the dispatcher, so registered callbacks, such as the one that
        // closes the open panel, run first.
        val back = (byCategory as ComponentActivity).onBackPressedDispatcher
        back.onBackPressed()
        // The one-second idle inside each check lets delayed work finish before the panel is
        // looked for.
        assertTrue(TestHost.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); byCategory.findViewById<View>(R.id.cl_sort_price_asc) == null })
        // The first press neither finished the screen nor started MainActivity.
        assertFalse(byCategory.isFinishing || generateSequence { shadowOf(byCategory).nextStartedActivity }.any(opens(MainActivity::class.java)))
        back.onBackPressed()
        // The second press leaves: MainActivity is started and the screen finishes.
        TestHost.started(byCategory, opens(MainActivity::class.java))
        assertTrue(byCategory.isFinishing)

        val nothing = link("https://market.example/obiavi?q=nosuchthing")
        // A query that matches nothing shows the no-results block rather than an empty list.
        assertTrue(TestHost.idleUntil { nothing.findViewById<View>(R.id.ll_search_content_no_results_wrapper).visibility == View.VISIBLE })
        assertTrue("Няма намерени обяви." in texts(nothing.findViewById(R.id.ll_search_content_no_results_wrapper)))

        val unknown = link("https://market.example/obiavi/no-such-category")
        // An unknown category slug is reported in the bottom navigation container, naming the
        // slug.
        assertTrue(TestHost.idleUntil { "Няма такава категория: no-such-category." in texts(unknown.findViewById(R.id.fcv_bottom_navigation)) })
    }
}
