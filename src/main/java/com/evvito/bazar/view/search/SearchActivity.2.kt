package com.evvito.bazar.view.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.search.SearchResultsPagingAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.LocationFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.SortFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchActivity : GenericActivity() {

    private lateinit var adsViewModel: AdsViewModel
    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var clGeneric: ConstraintLayout
    private lateinit var clSearchPremiumErrorMessageWrapper: ConstraintLayout
    lateinit var clSearchTopBarOptions: ConstraintLayout
    lateinit var dictionaryViewModel: DictionaryViewModel
    /**
     * This width comes from the system resources, so it is the full display width rather than this
     * window's width.
     */
    private var displayMetricsWidthPixels: Int = 0
    private lateinit var favouritesViewModel: FavouritesViewModel
    lateinit var fcvSearchSearchBar: FragmentContainerView
    private lateinit var fcvSideNavigation: FragmentContainerView
    private lateinit var fcvSideNavigationElevated: FragmentContainerView
    private lateinit var homeComponentsIO: HomeComponentsIO
    lateinit var inflated: View
    lateinit var ivSearchFloatingButtonAddToFavourites: ImageView
    lateinit var llSearchTopBar: LinearLayout
    private lateinit var locationFragmentCommunicatorViewModel: LocationFragmentCommunicatorViewModel
    private lateinit var rvSearchResultList: RecyclerView
    private lateinit var sortFragmentCommunicatorViewModel: SortFragmentCommunicatorViewModel
    var topBarHeight: Int = 0
    private lateinit var tvAllAds: TextView
    private lateinit var tvSearchCounter: TextView
    private lateinit var tvSearchFiltersCounter: TextView
    lateinit var tvSearchPremiumAccountErrorActivatePremium: TextView
    /**
     * This holds the font scale from the configuration, saved once in onCreate.
     */
    var scale: Float = 0f

    //Tags of the fragments that are opened over the search screen
    private val sortFragmentTag: String = "SortFragment"
    private val searchFiltersFragmentTag: String = "SearchFiltersFragment"
    private val searchMapsFragmentTag: String = "SearchMapsFragment"
    private val locationFragmentTag: String = "LocationFragment"

    private val genericViewFunctionalities = GenericViewFunctionalities()

    /**
     * This is set only by back handling when the map is hidden. Nothing shown here resets it.
     */
    private var isSearchMapsFragmentOpen: Boolean = false

    //To keep track of chosen ad parameters
    var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()

    lateinit var searchResultsPagingAdapter: SearchResultsPagingAdapter

    //To know if user is coming from search
    var isComingFromSearch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        //Force top navigation closed before this activity is initialized
        setTopNavigationVisibility(false)
        super.onCreate(savedInstanceState)

        //LOAD A STUB FRAGMENT INTO THE HIDDEN MIDDLE CONTAINER
        val fcvHiddenMiddleContainer: FragmentContainerView = findViewById(R.id.fcv_hidden_middle_container)
        // The container is shown and a stub is loaded into it. Back handling treats this
        // visibility as "map in front".
        fcvHiddenMiddleContainer.visibility = View.VISIBLE

        val hiddenFragment: Fragment = StubLoaderFragment.newInstance()
        // commit() is asynchronous, so the stub fragment is not attached yet when the following
        // lines run.
        supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, hiddenFragment).commit()

        //FIND THE GENERIC VIEW STUB
        val viewStubSearch: ViewStub = findViewById(R.id.vs_generic)

        //PLACE SEARCH SPECIFIC LAYOUT
        viewStubSearch.layoutResource = R.layout.activity_search

        //INFLATE IN PLACE CONTENT LAYOUT
        inflated = viewStubSearch.inflate()

        //GET DATA FROM INTENT
        val extras = intent.extras

        // This is the deep-link URI, if any. Its last path segment is later looked up as a
        // category key.
        val data = intent?.data

        //CREATE OBJECTS
        val storageIO = StorageIO(this)
        favouritesViewModel = FavouritesViewModel(this)
        dictionaryViewModel = DictionaryViewModel(this)
        categoryViewModel = CategoryViewModel(this)
        adsViewModel = AdsViewModel(this)
        homeComponentsIO = HomeComponentsIO(this)

        //INFLATE VIEWS
        this.clGeneric = findViewById(R.id.cl_generic)
        this.fcvSideNavigation = findViewById(R.id.fcv_side_navigation)
        this.fcvSideNavigationElevated = findViewById(R.id.fcv_side_navigation_elevated)
        tvSearchFiltersCounter = inflated.findViewById(R.id.tv_search_filters_counter)
        tvAllAds = inflated.findViewById(R.id.tv_search_all_ads)
        ivSearchFloatingButtonAddToFavourites = inflated.findViewById(R.id.iv_search_floating_button_add_to_favourites)
        llSearchTopBar = inflated.findViewById(R.id.ll_search_top_bar)
        rvSearchResultList = inflated.findViewById(R.id.rv_search_results)
        // topBarHeight is still 0 at this point, and that value is what the adapter constructor
        // receives. The parametersHashMap passed is the same instance later given to the category
        // loads.
        rvSearchResultList.layoutManager = LinearLayoutManager(this)
        //SEARCH RESULT PAGINATION ADAPTER, PASS PARAMETER HASHMAP
        rvSearchResultList.adapter = SearchResultsPagingAdapter(this, SearchViewTypeEnum.LIST, topBarHeight, parametersHashMap)
        //Take device width
        displayMetricsWidthPixels = Resources.getSystem().displayMetrics.widthPixels
        clSearchPremiumErrorMessageWrapper = inflated.findViewById(R.id.cl_search_premium_error_message_wrapper)
        tvSearchPremiumAccountErrorActivatePremium = inflated.findViewById(R.id.tv_search_premium_account_error_activate_premium)
        fcvSearchSearchBar = inflated.findViewById(R.id.fcv_search_search_bar)
        clSearchTopBarOptions = inflated.findViewById(R.id.cl_search_top_bar_options)
        tvSearchCounter = inflated.findViewById(R.id.tv_search_counter)

        //CHECK IF LAYOUTS ARE LIST OR GRID
        buildViewType(storageIO)

        //BUILD FAVOURITE LOGIC FOR SEARCH QUERY
        buildFavouriteLogicForSearchQuery()

        //BUILD SORT LOGIC AND LISTENERS
        buildSortLogic()

        // The saved state is passed so that map setup can tell a fresh start from a recreation.
        buildSearchMapsLogic(savedInstanceState)

        //BUILD SEARCH FILTERS LOGIC
        buildSearchFiltersLogic(savedInstanceState)

        //BUILD TOP NAVIGATION FRAGMENT, PASS SAVED INSTANCE STATE
        buildTopNavigation(savedInstanceState)

        // These observers are registered after all build steps, so the views they touch are
        // already bound.
        loadSearchMapsFragmentObservers()

        //SUBSCRIBE TO DICTIONARY LIVE DATA
        loadDictionaryObserver()

        //SAVE SCALE
        scale = this.resources.configuration.fontScale

        //WAIT FOR INFLATE OF ALL VIEWS
        inflated.post {
            //BUILD FLOATING SELECTOR ELEMENTS
            buildFloatingElements()

            //BUILD CATEGORY TREE, THEN HANDLE THE FORWARDED CATEGORY
            buildCategoryTreeLogic(object : Function1<Boolean, Unit> {
                // This runs after the category tree is built. The Boolean argument is not read.
                override fun invoke(p1: Boolean) {
                    // An empty string means no category was chosen. The precedence is forwarded
                    // extra, then deep-link segment, then stored deepest category, then stored
                    // category. With a deep link ending in "cars" and a CATEGORY_ID extra of "42",
                    // "42" is loaded.
                    var currentCategoryId: String = ""

                    if (data != null) {
                        //FETCH CATEGORY ID BASED ON IT
                        if (categoryViewModel.categoryListById.containsKey(data.lastPathSegment.toString())) {
                            // The stored id from the map entry is used, not the raw path segment.
                            // A segment that is not a key in categoryListById leaves the id empty.
                            currentCategoryId = categoryViewModel.categoryListById[data.lastPathSegment.toString()]?.id.toString()
                        }
                    }

                    //CHECK FOR FORWARDED CATEGORY
                    val forwardedCategoryId: String? = extras?.getString("CATEGORY_ID")
                    // The extra overrides any category resolved from the deep link.
                    if (forwardedCategoryId != null) {
                        currentCategoryId = forwardedCategoryId
                    }

                    val lastSelectedCategory = storageIO.retrieveSelectedCategory()
                    val lastSelectedCategoryDeepest = storageIO.retrieveSelectedCategoryDeepest()

                    //LOAD DATA FOR THE FORWARDED CATEGORY, OTHERWISE FOR THE LAST SAVED ONE
                    if (currentCategoryId.isNotEmpty()) {
                        // Each load runs in GlobalScope, so it is not cancelled when this activity
                        // finishes.
                        GlobalScope.launch {
                            // The shared parametersHashMap instance is passed, so the loader and
                            // the adapter see the same map.
                            filterByCategoryViewModel.getDataByDeepestCategorySegment(currentCategoryId, parametersHashMap)
                        }
                    } else if (lastSelectedCategoryDeepest != null) {
                        GlobalScope.launch {
                            filterByCategoryViewModel.getDataByDeepestCategorySegment(lastSelectedCategoryDeepest.segmentId, parametersHashMap)
                        }
                    } else if (lastSelectedCategory != null) {
                        GlobalScope.launch {
                            filterByCategoryViewModel.getDataByDeepestCategorySegment(lastSelectedCategory.id, parametersHashMap)
                        }
                    }
                }
            }
            )
        }


        //BACKPRESSED HANDLING FOR ALL CASES
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {

            override fun handleOnBackPressed() {

                // This is true when nothing sits below this activity in the task, for example
                // after a deep-link launch. Back then opens MainActivity, and this branch does not
                // call finish().
                val isTaskRoot: Boolean = this@SearchActivity.isTaskRoot

                //IF OPENED AS TASK ROOT, GO TO THE MAIN SCREEN
                if (isTaskRoot) {
                    val intent = Intent(this@SearchActivity, MainActivity::class.java)
                    this@SearchActivity.startActivity(intent)
                } else {

                    //CHECK IF SEARCH FILTERS FRAGMENT IS OPEN IF YES CLOSE IT, OTHERWISE GO BACK
                    val searchFiltersFragment = supportFragmentManager.findFragmentByTag(searchFiltersFragmentTag)

                    //CHECK IF LOCATION FRAGMENT IS OPEN IF YES CLOSE IT, OTHERWISE GO BACK
                    val locationFragment = supportFragmentManager.findFragmentByTag(locationFragmentTag)

                    //CHECK IF SORT FRAGMENT IS OPEN IF YES CLOSE IT, OTHERWISE GO BACK
                    val sortFragment = supportFragmentManager.findFragmentByTag(sortFragmentTag)

                    //CHECK IF SEARCH MAPS FRAGMENT IS OPEN IF YES CLOSE IT, OTHERWISE GO BACK
                    val searchMapsFragment = supportFragmentManager.findFragmentByTag(searchMapsFragmentTag)

                    //Return to normal state
                    if (findViewById<FrameLayout>(R.id.fl_search_backwards) != null) {

                        // An open search panel takes precedence over every overlay. The early
                        // return keeps the same press from also closing a fragment.
                        if (findViewById<FrameLayout>(R.id.fl_search_backwards).visibility == View.VISIBLE) {
                            getSearchBarFragmentCommunicatorViewModel().closeSearchPanel()
                            return
                        }
                    }

                    // Only one overlay closes per press, in the order sort, location, filters,
                    // maps. If a communicator view model is not initialized yet, the press falls
                    // through to the next check.
                    if (sortFragment != null && this@SearchActivity::sortFragmentCommunicatorViewModel.isInitialized) {
                        sortFragmentCommunicatorViewModel.triggerClose()
                    } else if (locationFragment != null && this@SearchActivity::locationFragmentCommunicatorViewModel.isInitialized) {
                        locationFragmentCommunicatorViewModel.triggerClose(false, true, false)
                    } else if (searchFiltersFragment != null) {
                        genericViewFunctionalities.hideKeyboard(this@SearchActivity, inflated)
                        getSearchFiltersFragmentCommunicatorViewModel().triggerClose()
                    } else if (searchMapsFragment != null) {
                        //Check if map is in front, if yes, go back to list
                        if (findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility == View.VISIBLE) {
                            // This flag is only ever set here. Once it is true, later presses go
                            // to the else branch and call toggleMapAndTopNavigation again.
                            if (!isSearchMapsFragmentOpen) {
                                //If not coming from search, hide the map and go back
                                if (!isComingFromSearch) {
                                    toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                                    isSearchMapsFragmentOpen = true
                                } else {
                                    genericViewFunctionalities.hideKeyboard(this@SearchActivity, inflated)
                                    getSearchMapsFragmentCommunicatorViewModel().triggerClose()
                                }
                            } else {
                                toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                            }

                        } else {
                            // A maps fragment exists but its container is hidden, so the press
                            // leaves the activity.
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        }
        )

        //BROADCAST RECEIVER FOR UPDATED AD DATA AND ITS POSITION IN THE RESULT LIST
        val searchBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                //Pull from intent
                val position = intent.getIntExtra("com.evvito.com.bazarbg.ACTION_POSITION", 0)
                // The typed getSerializableExtra overload exists only from API 33 (TIRAMISU).
                // Older releases use the untyped call and a cast.
                val data: AdDataSerializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("com.evvito.com.bazarbg.CURRENT_ITEM", AdDataSerializable::class.java)
                } else {
                    intent.getSerializableExtra("com.evvito.com.bazarbg.CURRENT_ITEM") as AdDataSerializable
                }

                //Send to adapter for definition in search result list
                if (this@SearchActivity::searchResultsPagingAdapter.isInitialized && data != null) {
                    searchResultsPagingAdapter.defineLoadedAdsDataViaBroadcastReceiver(
                        position, SearchResultData(
                            data.id, data.status, data.title, data.pictures, data.parameters ?: LinkedHashMap(), data.currentPrice, data.currentPriceVATType, data.previousPrice,
                            data.priceStatus, "", data.sortedAtDateLongString, data.sortedAtDateLongString, data.isPromoted, false,
                            data.favouriteId, data.fridayBazaarPercentageDiscount, data.isImportedAd, data.jobExternalId, data.adUrl, data.userId, data.phoneHash,
                            data.categoryId
                        )
                    )
                }

                // The list scrolls to the reported position whatever the payload held.
                rvSearchResultList.smoothScrollToPosition(position)
            }
        }

        //REGISTER RECEIVER FOR AD POSITION UPDATES
        val filterSave = IntentFilter("com.evvito.com.bazarbg.ACTION_POSITION")
        // With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered here. The
        // action string is also the key of the position extra.
        registerReceiver(searchBroadcastReceiver, filterSave, Context.RECEIVER_NOT_EXPORTED)

    }
}
