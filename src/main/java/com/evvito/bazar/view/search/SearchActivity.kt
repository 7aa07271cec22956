/*
 * Runs an ad search screen: it inflates the search layout into the generic activity's ViewStub,
 * builds a parameter map from intent extras or an opening link, and feeds that map to a paged
 * result list, the result and filter counters, saved searches, search history and a category
 * strip. parametersHashMap is the shared state: the sort, filter, category-strip and link handlers
 * rewrite or replace it, then call loadSearchResultsPager, adsViewModel.searchCount and search
 * navigation, and LiveData observers registered here update the views from the replies. Side
 * panels (sort, filters, filter options, location) are fragments added to side containers; each
 * talks back through a communicator ViewModel that this class observes, and the maps fragment
 * lives in the hidden middle container. onCreate must bind the views before any handler runs, and
 * categoryTreeRoot must be loaded before any method that calls findById or findFamilyTreeById on
 * it.
 */
package com.evvito.bazar.view.search

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SortEnum
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.search.SearchResultsPagingAdapter
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.SortFragment
import com.evvito.bazar.viewCommunicators.LocationFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.SearchBarFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.SortFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.search.SearchFiltersFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.search.SearchMapsFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingAdapterCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericThreeFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.util.ArrayList
import java.util.LinkedHashMap
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvito.bazar.R
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.util.TypedValue
import android.view.ViewGroup
import com.evvito.bazar.view.SearchBarFragment
import android.view.animation.Animation
import android.view.animation.Transformation
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.view.BottomFeedbackFragment
import android.widget.HorizontalScrollView
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.utils.search.SearchResultsPagingSource
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericThreeFragment
import kotlinx.coroutines.flow.collectLatest
import androidx.lifecycle.Observer
import com.evvito.bazar.entity.SealedAdValueData.AdIntValueData
import com.evvito.bazar.entity.search.SearchFiltersOptionsData
import com.evvito.bazar.entity.search.SearchParametersData
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import java.util.LinkedHashSet
import kotlin.Pair
import kotlin.Triple
import com.evvito.bazar.entity.LocationTypeEnum
import android.net.Uri
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.URLDecoder
import kotlin.jvm.internal.Ref

/**
 * Activity with an empty primary constructor, built on GenericActivity. Views such as cl_generic,
 * fcv_side_navigation and the hidden middle container are found on the whole activity view, while
 * search views are found on the inflated search layout.
 */
class SearchActivity(): GenericActivity() {


    /**
     * Full screen width in pixels, read once in onCreate from the system resources. It is used as
     * the side container width when the filters or location panel is shown without its slide-in
     * animation.
     */
    private var displayMetricsWidthPixels: Int = 0

    /**
     * Every view reference is lateinit: it holds a view only after onCreate has assigned it, and
     * reading it before then throws.
     */
    private lateinit var clGeneric:             ConstraintLayout
    private lateinit var tvAllAds:              TextView
    /**
     * Shows the found total from searchCount replies. It is hidden when that total is zero and
     * while the premium error message is shown.
     */
    private lateinit var tvSearchCounter:       TextView
    /**
     * Badge with the number of active search filters. It is recomputed after a filter search,
     * after new category search parameters arrive and on an internal start, and it is hidden when
     * the count is zero or below.
     */
    private lateinit var tvSearchFiltersCounter:TextView
    /**
     * Heart toggle for saving the current search. Its checked state decides whether
     * addOrRemoveSearchToFavouritesListener deletes the saved search or creates one.
     */
    private lateinit var bfbvFavouriteSearch:   BazaarFavouriteButtonView
    /**
     * The top bar is hidden and shown by animating its top margin, and its measured height is
     * handed to the adapter as topBarHeight.
     */
    internal lateinit var llSearchTopBar:       LinearLayout
    internal lateinit var fcvSearchSearchBar:   FragmentContainerView

    private lateinit var clSearchMap:                           ConstraintLayout
    private lateinit var clSearchFilters:                       ConstraintLayout
    private lateinit var clSearchPremiumErrorMessageWrapper:    ConstraintLayout
    internal lateinit var tvSearchPremiumAccountErrorActivatePremium: TextView     //to make bold and underline once premium check is completed
    internal lateinit var clSearchTopBarOptions:                ConstraintLayout   //HELPER VARIABLE TO CHECK: WHERE THE BAR WILL BE INFLATED (depending on clSearchMap -> visible || gone)
    internal lateinit var ivSearchFloatingButtonAddToFavourites:ImageView
    /**
     * Set once the current parameters have gone to upsertHistory from a sort, filter or heart
     * click, so a second click on the same search does not write history again. The showContent
     * observer clears it for each new result set.
     */
    internal var isCurrentSearchAddedToHistory: Boolean                  = false
    internal var isDisplayingFavouriteSearchResultsByDate                = false //HELPER VARIABLE TO KNOW IF THE USER HAS CLICKED A FAVOURITE SEARCH CARD TO DISPLAY SAVED SEARCH LIST, so we don't want to add it to the history again and change the counter
    /**
     * Reset to null at the start of every favourite-searches reply and then set to the first
     * match's id, so it stays null when no saved search matches. A successful save also stores the
     * new id here.
     */
    private var favouriteSearchId: Int?                                  = null //HELPER DATABASE ID VARIABLE OF THE FAVOURITE SEARCH TO BE USED, WHEN SEARCH PARAMETERS CHANGE!!!!

    /**
     * Filled by buildCategoryTreeLogic. Because it is lateinit, callers of findById or
     * findFamilyTreeById throw if they run before the tree arrives.
     * toggleMapsButtonIfRootCategoryIsRealEstate checks isInitialized for that reason.
     */
    private lateinit var categoryTreeRoot:                   CategoryTreeSerializable
    private var hasAlreadyRequiredManualCategoryTreeCreation = false
    /**
     * Read only by loadSearchResultsPager on the first load. While this is false and no "q" key
     * exists, 60 dp are taken off topBarHeight. The top navigation's search trigger sets it to
     * true.
     */
    private var forceTopSearchBar                   = false     // IF U WANT TO FORCE THE TOP SEARCH BAR TO SHOW UP BECAUSE THE PREVIOUS ACTIVITY IS NOT SEARCH ACTIVITY
    internal var areSearchFloatingButtonsCurrentlyVisible: Boolean = false        //helper variable to know if the add to favourites and back to top buttons are currently displayed
    internal var isFavouriteSearchFloatingButtonCurrentlyVisible:Boolean = false //helper variable to know if the favourite search button is currently visible
    internal var isTopBarVisible: Boolean = true        //flipped by the scroll listener each time the top bar animation shows it
    internal var isTopBarBeingAnimated: Boolean = false //cleared by the scroll listener once the top bar animation ends


    internal val genericViewAnimations:         GenericViewAnimations        = GenericViewAnimations()            //generic animations for any views (Views with visibility state)
    private val genericViewFunctionalities:     GenericViewFunctionalities   = GenericViewFunctionalities()       //HELPER - VIEW METHODS FOR MANIPULATING VIEWS AND THEIR LOOK


    /**
     * Result layout, LIST by default. buildViewType switches it to GALLERY from the stored
     * preference, and the filters fragment's choice replaces it. It is passed to the adapter and
     * to the maps and filters fragments, and written back to preferences as "list" or "gallery".
     */
    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST                        //Search result view type: SearchViewTypeEnum

    /**
     * Communicator of the most recent adapter. It is reassigned only when loadSearchResultsPager's
     * posted step reaches the new adapter, so until then it still points at the previous adapter.
     * The isInitialized checks cover top-bar changes that happen before any adapter exists.
     */
    private lateinit var searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel
    private lateinit var rvSearchResultList: RecyclerView
    /**
     * Rebuilt on every loadSearchResultsPager call. The broadcast receiver checks isInitialized
     * because an update can arrive before the first load.
     */
    internal lateinit var searchResultsPagingAdapter: SearchResultsPagingAdapter
    /**
     * Coroutine that collects the current pager flow. It is cancelled before a new one starts, so
     * an older pager stops submitting data into an adapter the list no longer shows.
     */
    private var searchResultsPagerJob: Job? = null
    /**
     * Obtained through the activity's viewModels() store, so the same instance survives
     * configuration changes. The first load tells the stub loader to show through it, and the
     * first content reply tells it to hide.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    /**
     * Set when the starting parameters hold an int "premium" entry. While it is true, every filter
     * save or filter search writes premium=1 back into the parameters.
     */
    private var isPremium: Boolean = false

    /**
     * True until the first showContent reply. Only during that first load is the stub loader shown
     * and topBarHeight possibly cut by 60 dp.
     */
    private var isInitialLoad: Boolean = true
    internal var scale: Float = 1.0f        //helper variable
    /**
     * Pixel height of llSearchTopBar. It is remeasured in a post after each layout change and
     * passed to each new adapter and its communicator. It starts at 0, so the adapter built in
     * onCreate receives 0.
     */
    internal var topBarHeight : Int = 0
    /**
     * Reset to 0 on every pager load, because the new adapter and layout manager start the list
     * again from its top.
     */
    internal var totalScrolledDistance : Int = 0


    //==============================================================================================
    //SORT FRAGMENT
    //==============================================================================================
    private lateinit var sortFragment                         : SortFragment
    /**
     * Used to add the sort fragment, and used again by the back handler to find out whether that
     * fragment is still attached.
     */
    private val sortFragmentTag                     : String = "sortFragmentTag"
    private lateinit var sortFragmentCommunicatorViewModel    : SortFragmentCommunicatorViewModel
    /**
     * The last chosen sort. Each new SortFragment opens with it, and it is updated only after the
     * reload for the new sort has been requested.
     */
    private var sortEnum                             : SortEnum = SortEnum.DEFAULT


    //==============================================================================================
    //SEARCH FILTERS FRAGMENT
    //==============================================================================================
    private lateinit var fcvSideNavigation          : FragmentContainerView
    /**
     * Second side container that holds the location panel, so it can slide in above the filters
     * panel in fcvSideNavigation.
     */
    private lateinit var fcvSideNavigationElevated  : FragmentContainerView
    private lateinit var searchFiltersFragment            : SearchFiltersFragment
    private val searchFiltersFragmentTag        : String = "searchFiltersFragmentTag"
    private val searchFiltersFragmentCommunicatorViewModel: SearchFiltersFragmentCommunicatorViewModel by viewModels()
    /**
     * Saved in onSaveInstanceState. When it is restored as true, buildSearchFiltersLogic opens the
     * filters panel again after recreation. showFiltersFragment sets it to true.
     */
    private var isSearchFiltersFragmentOpen                = false


    //==============================================================================================
    //SEARCH MAPS FRAGMENT
    //==============================================================================================
    private var isSearchMapsFragmentOpen                = false
    private lateinit var searchMapsFragment                      : SearchMapsFragment
    private val searchMapsFragmentTag                  : String = "searchMapsFragmentTag"
    private val searchMapsFragmentCommunicatorViewModel: SearchMapsFragmentCommunicatorViewModel by viewModels()
    private var showPremiumErrorMessage                      : Boolean = false    //HELPER FLAG for delay functions and premium user type in home activty --> if not premium, FLAG = TRUE
    private lateinit var homeComponentsIO: HomeComponentsIO


    /**
     * True when the filters panel was opened from the list and false when it was opened from the
     * maps fragment. After a filter search it decides whether the maps fragment is rebuilt with
     * the new parameters or removed, and the back handler reads it to decide how to leave the map.
     */
    internal var isComingFromSearch: Boolean = true




    //==============================================================================================
    //TOP NAVIGATION FRAGMENT
    //==============================================================================================
    private val  topNavigationGenericThreeFragmentCommunicatorViewModel: TopNavigationGenericThreeFragmentCommunicatorViewModel by viewModels()


    //==============================================================================================
    //SEARCH BAR FRAGMENT
    //==============================================================================================
    private val searchBarFragmentCommunicatorViewModel: SearchBarFragmentCommunicatorViewModel by viewModels()


    //==============================================================================================
    //FILTER OPTIONS FRAGMENT
    //==============================================================================================
    private lateinit var filterOptionsFragment: FilterOptionsFragment


    //==============================================================================================
    //LOCATION FRAGMENT
    //this search location choices helper variable is used both in fragment with favourites (preselect location), as well as in search fragment
    //==============================================================================================
    private lateinit var locationFragmentCommunicatorViewModel : LocationFragmentCommunicatorViewModel
    internal var searchFiltersLocationChoices         : Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null //NEED TO PRESELECT LOCATION BEFORE OPENING THE LOCATION FRAGMENT
    private lateinit var locationFragment                      : LocationFragment
    private val locationFragmentTag                   : String = "locationFragmentTag"



    //===== OTHER VM'S and HELPER CLASSES==========================================
    internal lateinit var dictionaryViewModel      : DictionaryViewModel
    internal lateinit var inflated: View   //THIS VIEW VARIABLE NEED TO BE GLOBALLY ACCESSIBLE TO MAKE THE KEYBOARD HIDE ON TOUCH OUTSIDE OF A VIEW
    private lateinit var categoryViewModel         : CategoryViewModel
    private lateinit var adsViewModel              : AdsViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel
    /**
     * The current search, stored as query keys (for example "q", "category_id", "sort",
     * "city_id[]") mapped to typed values, in insertion order. Several handlers replace the whole
     * map, so an adapter or fragment built earlier keeps the map object it was given.
     */
    internal var parametersHashMap : LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap()

    //==============================================================================================
    //FIREBASE UTILITIES
    //==============================================================================================
    private val firebaseUtilities = FirebaseUtilities()

    /**
     * Builds the screen in a fixed order: stub loader, inflation of activity_search into the
     * generic stub, view models and view lookups, then builders that attach listeners and
     * observers. Floating elements and the category tree are built in a post on inflated, after
     * the first layout pass, so inflated.height is measured by then. The back handler and the
     * ad-update receiver are registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Force top navigation closed before this activity is initialized
        topNavigationVisibility = false
        super.onCreate(savedInstanceState)

        //LOAD A STUB FRAGMENT INTO THE HIDDEN MIDDLE CONTAINER
        val fcvHiddenMiddleContainer: FragmentContainerView = findViewById(R.id.fcv_hidden_middle_container)
        // Made visible for the stub loader. showMapsFragment later adds the maps fragment to this
        // same container, and toggleMapAndTopNavigation hides or shows it.
        fcvHiddenMiddleContainer.visibility = View.VISIBLE

        val hiddenFragment: Fragment = StubLoaderFragment.newInstance()
        // Added only on a fresh start. After recreation the fragment manager restores the stub
        // fragment itself, and adding it here too would put a second copy in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, hiddenFragment).commit()

        //FIND THE GENERIC VIEW STUB
        val viewStubSearch: ViewStub = findViewById(R.id.vs_generic)

        //PLACE SEARCH SPECIFIC LAYOUT
        viewStubSearch.layoutResource = R.layout.activity_search

        //INFLATE IN PLACE CONTENT LAYOUT
        inflated = viewStubSearch.inflate()

        //GET DATA FROM INTENT
        val extras = intent.extras

        // The launch URI. It is handed with the extras to the category tree callback once the tree
        // has loaded.
        val data = intent?.data

        //CREATE OBJECTS
        val storageIO = StorageIO(this)
        // These view models are created directly with the activity, not through viewModels(), so
        // each onCreate gets new instances with no earlier LiveData values.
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
        // A first adapter is attached right away with topBarHeight still 0. It is not stored in
        // searchResultsPagingAdapter, and loadSearchResultsPager replaces it along with the layout
        // manager.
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

        // Restores isSearchMapsFragmentOpen and, when it is true, adds a maps fragment at once. At
        // that point parametersHashMap is still the empty map from the field's initial value,
        // because the bundle does not save it.
        buildSearchMapsLogic(savedInstanceState)

        //BUILD SEARCH FILTERS LOGIC
        buildSearchFiltersLogic(savedInstanceState)

        //BUILD TOP NAVIGATION FRAGMENT, PASS SAVED INSTANCE STATE
        buildTopNavigation(savedInstanceState)

        // The maps communicator comes from viewModels() and survives recreation, so a close or
        // open value it already holds can be delivered again to these newly registered observers.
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
            buildCategoryTreeLogic(SearchActivityCategoryTreeCallback(this, storageIO, extras, data))
        }


        //BACKPRESSED HANDLING FOR ALL CASES
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {

            // Closes the topmost open layer in this order: the expanded search panel, then sort,
            // location, filters and finally the map. The activity finishes only when none of these
            // applies. Sort and location also need their communicators to be initialized, because
            // those are assigned only when the panels are opened from here, so a panel restored by
            // the system falls through to the next branch.
            override fun handleOnBackPressed() {

                // This is true when nothing sits below this activity in the task, for example
                // after a deep-link launch. A press that leaves then opens MainActivity as this
                // activity finishes; a press that closes a panel only closes it.
                val isTaskRoot: Boolean = this@SearchActivity.isTaskRoot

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

                    // A visible fl_search_backwards means the search bar's panel is expanded.
                    // Closing that panel uses up the back press.
                    if (findViewById<FrameLayout>(R.id.fl_search_backwards).visibility == View.VISIBLE) {
                        searchBarFragmentCommunicatorViewModel.closeSearchPanel()
                        return
                    }
                }

                if (sortFragment != null && this@SearchActivity::sortFragmentCommunicatorViewModel.isInitialized) {
                    sortFragmentCommunicatorViewModel.triggerClose()
                } else if (locationFragment != null && this@SearchActivity::locationFragmentCommunicatorViewModel.isInitialized) {
                    locationFragmentCommunicatorViewModel.triggerClose(false, true, false)
                } else if (searchFiltersFragment != null) {
                    genericViewFunctionalities.hideKeyboard(this@SearchActivity, inflated)
                    searchFiltersFragmentCommunicatorViewModel.triggerClose()
                } else if (searchMapsFragment != null && findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility == View.VISIBLE) {
                    //Check if map is in front, if yes, go back to list
                    // This flag is only ever set here. Once it is true, later presses go
                    // to the else branch and call toggleMapAndTopNavigation again.
                    if (!isSearchMapsFragmentOpen) {
                        //If not coming from search, hide the map and go back
                        if (!isComingFromSearch) {
                            toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                            isSearchMapsFragmentOpen = true
                        } else {
                            genericViewFunctionalities.hideKeyboard(this@SearchActivity, inflated)
                            searchMapsFragmentCommunicatorViewModel.triggerClose()
                        }
                    } else {
                        // Hides the middle container again. The maps fragment stays added, so a
                        // later map button tap only has to show the container.
                        toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                    }
                } else {
                    // Nothing is open, or a maps fragment exists but its container is hidden, so
                    // the press leaves the activity.
                    //IF OPENED AS TASK ROOT, GO TO THE MAIN SCREEN
                    if (isTaskRoot) {
                        val intent = Intent(this@SearchActivity, MainActivity::class.java)
                        this@SearchActivity.startActivity(intent)
                    }
                    finish()
                }
            }
        }
        )

        //BROADCAST RECEIVER FOR UPDATED AD DATA AND ITS POSITION IN THE RESULT LIST
        val searchBroadcastReceiver = object : BroadcastReceiver() {
            // Receives an updated ad and its list position, hands the ad to the adapter as a
            // SearchResultData and scrolls the list to that position. If the position extra is
            // missing, the position is 0.
            override fun onReceive(context: Context, intent: Intent) {
                //Pull from intent
                val position = intent.getIntExtra("com.evvito.com.bazarbg.ACTION_POSITION", 0)
                // API 33 and up use the typed getSerializableExtra overload. On older versions the
                // untyped call is cast with as, which throws when the extra is absent.
                val data: AdDataSerializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("com.evvito.com.bazarbg.CURRENT_ITEM", AdDataSerializable::class.java)
                } else {
                    intent.getSerializableExtra("com.evvito.com.bazarbg.CURRENT_ITEM") as AdDataSerializable
                }

                //Send to adapter for definition in search result list
                if (this@SearchActivity::searchResultsPagingAdapter.isInitialized && data != null) {
                    // Fields are mapped by position. Null parameters become an empty map, an empty
                    // string and false fill two slots the serializable lacks, and
                    // sortedAtDateLongString fills two positions.
                    searchResultsPagingAdapter.defineLoadedAdsDataViaBroadcastReceiver(
                        position, SearchResultData(
                            data.id, data.status, data.title, data.pictures, data.parameters ?: LinkedHashMap(), data.currentPrice, data.currentPriceVATType, data.previousPrice,
                            data.priceStatus, "", data.sortedAtDateLongString, data.sortedAtDateLongString, data.isPromoted, false,
                            data.favouriteId, data.fridayBazaarPercentageDiscount, data.isImportedAd, data.jobExternalId, data.adUrl, data.userId, data.phoneHash,
                            data.categoryId
                        )
                    )
                }

                // The list scrolls to the position even when no ad was handed to the adapter.
                rvSearchResultList.smoothScrollToPosition(position)
            }
        }

        //REGISTER RECEIVER FOR AD POSITION UPDATES
        val positionIntentFilter = IntentFilter("com.evvito.com.bazarbg.ACTION_POSITION")
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app and the system, not from
        // other apps.
        registerReceiver(searchBroadcastReceiver, positionIntentFilter, Context.RECEIVER_NOT_EXPORTED)

    }

    /**
     * Connects the maps fragment's close and open requests. Close stores the sent flag in
     * isSearchMapsFragmentOpen, hides the middle container and marks the next filter opening as
     * coming from the list. Open marks it as coming from the map, re-enables the map's filter
     * button and opens the filters panel.
     */
    private fun loadSearchMapsFragmentObservers() {
        searchMapsFragmentCommunicatorViewModel.triggerCloseMutableLiveData
            .observe(this) {
                isSearchMapsFragmentOpen = it
                toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                isComingFromSearch = true
            }

        searchMapsFragmentCommunicatorViewModel.triggerOpenMutableLiveData
            .observe(this) {
                isComingFromSearch = false
                // This view is looked up on the whole activity because it belongs to the maps
                // fragment's layout, not to the inflated search layout.
                findViewById<ConstraintLayout>(R.id.cl_search_google_maps_search_filters).isEnabled =
                    true
                // isComingFromSearch was set to false just above, so the filters fragment is built
                // in its from-map mode.
                showFiltersFragment(isComingFromSearchPassed = isComingFromSearch)
            }
    }

    /**
     * Only the container's visibility changes: GONE when hideMap is true, VISIBLE otherwise. The
     * fragment inside stays attached either way, so the map keeps its state.
     */
    private fun toggleMapAndTopNavigation(
        fcvHiddenMiddleContainer: FragmentContainerView,
        hideMap: Boolean
    ) {
        if (hideMap) {
            fcvHiddenMiddleContainer.visibility = View.GONE
        } else {
            fcvHiddenMiddleContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Only the two panel flags are saved. parametersHashMap, viewType and sortEnum are not in the
     * bundle, so after recreation they start again from their initial values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isSearchFiltersFragmentOpen", isSearchFiltersFragmentOpen)
        outState.putBoolean("isSearchMapsFragmentOpen", isSearchMapsFragmentOpen)
    }

    /**
     * Slides fcvSideNavigation in over 500 ms and fades cl_generic to 45 % black. The empty
     * trailing lambda is the completion callback, and nothing runs after the slide.
     */
    private fun addFragmentAnimations() {
        genericViewAnimations.animateSideNavigation(
            true,
            fcvSideNavigation,
            500L
        ) {}
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
    }

    /**
     * Reverses addFragmentAnimations. The fragments are removed only in the slide-out's completion
     * callback, so they stay visible while they move out.
     */
    private fun visuallyHideElements() {
        genericViewAnimations.animateSideNavigation(false, fcvSideNavigation) {
            removeFragments()
        }
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            clGeneric
        )
    }

    /**
     * Removes the sort, location and filters fragments last stored in their fields, each in its
     * own transaction. The isInitialized checks skip panels that were never opened. commit() only
     * schedules the removal, so it takes effect on a later main-thread pass.
     */
    private fun removeFragments() {
        if (::sortFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(sortFragment)
                .commit()
        }

        if (::locationFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(locationFragment)
                .commit()
        }

        if (::searchFiltersFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(searchFiltersFragment)
                .commit()
        }
    }
    /**
     * Adds a SearchBarFragment with the current query text and wires its communicator: whether the
     * search is limited to a category, requests for the current parameters, and panel open and
     * close events that resize the top bar. Nothing happens after state is saved, because
     * committing a transaction after onSaveInstanceState throws.
     */
    fun buildSearchBar() {
        if (supportFragmentManager.isStateSaved.not()) {
            val transaction = supportFragmentManager.beginTransaction()
            // Turns "q" into text. A string value is used as it is, an int value is printed as
            // digits (42 becomes "42"), and a missing key or any other type gives "".
            val string = parametersHashMap["q"].let {
                when (it) {
                    is SealedAdValueData.AdStringValueData -> it.value
                    is SealedAdValueData.AdIntValueData -> it.value.toInt().toString()
                    else -> ""
                }
            }
            transaction.add(
                R.id.fcv_search_search_bar,
                SearchBarFragment.newInstance(
                    string, true, false
                )
            )
                .commit()

            // VERY IMPORTANT - SET IF THE CURRENT CATEGORY ID IS 1 OR NOT!!
            searchBarFragmentCommunicatorViewModel.getIsSearchingInCurrentCategory(
                when (parametersHashMap["category_id"]) {
                    is SealedAdValueData.AdIntValueData -> {
                        (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value.toInt() != 1
                    }
                    else -> false
                }
            )

            // On request, the search bar receives whatever map parametersHashMap holds at that
            // moment, not the map that existed when this observer was registered.
            searchBarFragmentCommunicatorViewModel.triggerRequestForAlreadyExistingSearchParametersMutableLiveData
                .observe(this) {
                    searchBarFragmentCommunicatorViewModel.getAlreadyExistingSearchParameters(
                        parametersHashMap
                    )
                }

            // 60 dp converted to pixels for this screen, for example 180 px at density 3.0. It is
            // the collapsed search-bar height set again when the panel closes.
            val dpHeight =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60f,
                    resources.displayMetrics,
                ).toInt()

            // Opening the panel expands both the top bar and the search-bar container to
            // MATCH_PARENT. The new height is read in a post, after the next layout, and passed to
            // the current adapter's communicator if one exists.
            searchBarFragmentCommunicatorViewModel.searchPanelTriggeredMutableLiveData
                .observe(this) {
                    val topBarLayoutParams = llSearchTopBar.layoutParams
                    topBarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    llSearchTopBar.layoutParams = topBarLayoutParams
                    val searchBarLayoutParams = fcvSearchSearchBar.layoutParams
                    searchBarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    fcvSearchSearchBar.layoutParams = searchBarLayoutParams
                    llSearchTopBar.post {
                        topBarHeight = llSearchTopBar.height
                        if (::searchResultsPagingAdapterCommunicatorViewModel.isInitialized) {
                            searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeight(
                                topBarHeight
                            )
                        }
                    }
                }

            // Closing reverses this: the top bar goes back to WRAP_CONTENT and the search bar to
            // the 60 dp height, and the remeasured height is sent on in the same way.
            searchBarFragmentCommunicatorViewModel.searchPanelClosedMutableLiveData
                .observe(this) {
                    val topBarLayoutParams = llSearchTopBar.layoutParams
                    topBarLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    llSearchTopBar.layoutParams = topBarLayoutParams
                    val searchBarLayoutParams = fcvSearchSearchBar.layoutParams
                    searchBarLayoutParams.height = dpHeight
                    fcvSearchSearchBar.layoutParams = searchBarLayoutParams
                    llSearchTopBar.post {
                        topBarHeight = llSearchTopBar.height
                        if (::searchResultsPagingAdapterCommunicatorViewModel.isInitialized) {
                            searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeight(
                                topBarHeight
                            )
                        }
                    }
                }
        }
    }

    //region filters handling

    //region default search bar where category rules need to change
    internal fun defineSearchBarRulesAndLoadObservers()
    {//todo maybe ima i drugi uslovi tuka?
        // The query text is passed on only when "q" holds a string. A missing or int "q" hides the
        // search-bar container instead. The category flag is true only for an int category_id
        // other than 1.
        if (null != parametersHashMap["q"] && parametersHashMap["q"]!! is SealedAdValueData.AdStringValueData)
        {
            searchBarFragmentCommunicatorViewModel.setQueryString((parametersHashMap["q"] as SealedAdValueData.AdStringValueData).value)
        }
        else
        {
            fcvSearchSearchBar.visibility = View.GONE
        }
        searchBarFragmentCommunicatorViewModel.getIsSearchingInCurrentCategory(
            null != parametersHashMap["category_id"] && parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData
                    && (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value != 1
        )
    }
    //endregion
    //endregion


    private fun buildViewType(storageIO: StorageIO)
    {
        // Only a stored "gallery" switches to GALLERY. A missing preference, which reads as the
        // default "", or "list" keeps LIST.
        storageIO.apply {
            if (getSharedPreferencesString("com.evvito.bazar.categoryViewType", "") == "gallery")
            {
                viewType = SearchViewTypeEnum.GALLERY
            }
        }
    }

    /**
     * search floating elements (buttons and text boxes) build and click listeners
     */
    private fun buildFloatingElements()
    {
        // Captured so the click lambdas and helper objects below receive the activity rather than
        // the listener object.
        val activity = this

        val llSearchFloatingButtons = inflated.findViewById<LinearLayout>(R.id.ll_search_floating_buttons)
        val llFavouriteSearchFloatingButton = inflated.findViewById<LinearLayout>(R.id.ll_favourite_search_floating_button)
        // The scroll listener gets new Ref holders as state of its own (an int, and a boolean
        // starting true) and half of inflated's height as its threshold. That height is only
        // measured because this code runs inside inflated.post.
        val tvSearchPremiumAccountErrorParagraph = inflated.findViewById<TextView>(R.id.tv_search_premium_account_error_paragraph)

        //on scroll below half search list
        rvSearchResultList.addOnScrollListener(
            FloatingElementsScrollListener(activity, Ref.IntRef(), tvSearchPremiumAccountErrorParagraph, Ref.BooleanRef().apply { element = true }, inflated.height / 2, llSearchFloatingButtons, llFavouriteSearchFloatingButton)
        )

        //click listeners
        inflated.findViewById<LinearLayout>(R.id.ll_search_floating_button_show_filters).setOnClickListener {
            genericViewAnimations.animateOnScrollButtons(false, llSearchFloatingButtons, ShowFiltersAction(activity))
        }

        inflated.findViewById<LinearLayout>(R.id.ll_search_floating_button_add_to_favourites).setOnClickListener {
            // The icon follows the state before the toggle. A checked heart means this click
            // unchecks it, so the icon turns gray, and an unchecked heart turns orange.
            if (bfbvFavouriteSearch.getIsChecked())
            {
                ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
            }
            else
            {
                ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_orange)
            }
            activity.addOrRemoveSearchToFavouritesListener()
        }
    }

    /**
     * Slides the top bar by its top margin over 250 ms. Opening moves the margin from
     * -topBarHeight to 0 and closing moves it from 0 to -topBarHeight. For example, with
     * topBarHeight 200 at a quarter of the time, opening gives -150 and closing gives -50. The end
     * handler sets the exact final margin and posts the callback so it runs after that layout.
     */
    internal fun animateSearchTopBar(toOpen: Boolean, callback: () -> Unit)
    {
        val topBarAnimation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // The params are assigned back on every frame because assigning layoutParams
                // requests a new layout, which changing the margin in place does not do.
                llSearchTopBar.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).topMargin = if (toOpen) -(topBarHeight - (topBarHeight * interpolatedTime).toInt()) else -(topBarHeight * interpolatedTime).toInt()
                    llSearchTopBar.layoutParams = this
                }
            }
        }
        topBarAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?)
            {

            }

            override fun onAnimationEnd(animation: Animation?) {
                llSearchTopBar.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).topMargin = if (toOpen) 0 else -topBarHeight
                    llSearchTopBar.layoutParams = this
                }
                llSearchTopBar.post { callback() }
            }

            override fun onAnimationRepeat(animation: Animation?)
            {

            }
        })
        topBarAnimation.duration = 250
        llSearchTopBar.startAnimation(topBarAnimation)
    }

    /**
     * Called by the scroll listener after the top bar has been shown again. The search layout holds
     * no spinner of its own, so there is nothing to rebuild here.
     */
    internal fun buildSpinner()
    {
    }

    /**
     * search favourite functionality
     */
    private fun buildFavouriteLogicForSearchQuery()
    {
        val activity = this
        bfbvFavouriteSearch = inflated.findViewById(R.id.bfbv_favourite_search)
        inflated.findViewById<TextView>(R.id.tv_favourite_search).setOnClickListener {
            activity.addOrRemoveSearchToFavouritesListener()
        }
        // The heart also records the search in history, once per result set. The text label next
        // to it only toggles the saved state.
        bfbvFavouriteSearch.setOnClickListener {
            activity.addOrRemoveSearchToFavouritesListener()
            if (!isCurrentSearchAddedToHistory)
            {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }
    }

    /**
     * add/remove favourite search proper
     */
    private fun addOrRemoveSearchToFavouritesListener()
    {
        // The checked state decides the branch. A checked heart unchecks and deletes the saved
        // search by favouriteSearchId; while that id is null nothing is deleted and the labels
        // stay as they are. An unchecked heart checks and creates a saved search from a copy of
        // the parameters.
        if (bfbvFavouriteSearch.getIsChecked())
        {
            bfbvFavouriteSearch.uncheck(false) {}
            if (null != favouriteSearchId)
            {
                favouritesViewModel.delete(favouriteSearchId!!)
                inflated.findViewById<TextView>(R.id.tv_favourite_search).text = getString(R.string.search_save)
                inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites).text = getString(R.string.search_save)
                addOrRemoveSearchToFavouritesForMapsFragment(false)
            }
        }
        else
        {
            bfbvFavouriteSearch.check {}
            // A copy is used so that dropping category 1 does not change the live search. The
            // favourite lookups also drop category 1, so a saved search and its later lookup use
            // the same keys.
            val map = LinkedHashMap(parametersHashMap)
            if (
                null != parametersHashMap["category_id"]
                && 1 == (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
            )
            {
                map.remove("category_id")
            }
            favouritesViewModel.createSearch(map)
            inflated.findViewById<TextView>(R.id.tv_favourite_search).text = getString(R.string.search_saved)
            inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites).text = getString(R.string.search_saved)
            addOrRemoveSearchToFavouritesForMapsFragment(true)
        }
    }

    /**
     * Mirrors the saved state on the maps fragment's own heart, found by id across the activity.
     * When the maps view is not present, nothing happens.
     */
    internal fun addOrRemoveSearchToFavouritesForMapsFragment(toggle: Boolean)
    {
        if (null != findViewById<View>(R.id.bfbv_top_navigation_search_google_maps))
        {
            if (toggle)
            {
                findViewById<BazaarFavouriteButtonView>(R.id.bfbv_top_navigation_search_google_maps).check {}
            }
            else
            {
                findViewById<BazaarFavouriteButtonView>(R.id.bfbv_top_navigation_search_google_maps).uncheck(false) {}
            }
        }
    }

    //<editor-fold desc="Private functions">
    /**
     * Opens the sort fragment from the sort button and saves the current search to the history.
     */
    private fun buildSortLogic() {
        // Each click builds a new SortFragment that opens with sortEnum, attaches observers to
        // that instance's communicator and slides the panel in. The first sort click for a result
        // set also saves the search to history.
        inflated.findViewById<ImageView>(R.id.iv_search_sort).setOnClickListener {
            sortFragment = SortFragment.newInstance(sortEnum, true)
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_side_navigation, sortFragment, sortFragmentTag)
                .commit()
            loadSortFragmentObservers()
            addFragmentAnimations()
            if (!isCurrentSearchAddedToHistory) {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }
    }

    /**
     * The communicator is taken from the fragment just created, so these observers belong to that
     * instance. A selection writes "sort" into the live parameters and reloads results. The panel
     * stays open until its own close event.
     */
    private fun loadSortFragmentObservers() {
        sortFragmentCommunicatorViewModel = sortFragment.getCommunicatorViewModel()
        sortFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            visuallyHideElements()
        }
        sortFragmentCommunicatorViewModel.triggerSelectionMutableLiveData.observe(this) { sort ->
            parametersHashMap["sort"] = SealedAdValueData.AdStringValueData(SortEnum.getString(sort))
            loadSearchResultsPager(parametersHashMap)
            
            // Updated after the reload request, so the next SortFragment opens with this choice.
            sortEnum = sort
        }
    }

    /**
     * Handles the search filters button, which opens the filters fragment and saves the current search to the history.
     */
    private fun buildSearchFiltersLogic(savedInstanceState: Bundle?) {
        clSearchFilters = inflated.findViewById(R.id.cl_search_filters)
        clSearchFilters.setOnClickListener {
            // The button disables itself to block repeated taps while the panel loads. The filters
            // fragment's triggerLoaded event re-enables it in loadSearchFiltersFragmentObservers.
            it.isEnabled = false
            showFiltersFragment(isComingFromSearchPassed = isComingFromSearch)
            if (!isCurrentSearchAddedToHistory) {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }

        // Handles configuration change during Filters Fragment being open or not.
        savedInstanceState?.let {
            isSearchFiltersFragmentOpen = it.getBoolean("isSearchFiltersFragmentOpen")
        }
        if (isSearchFiltersFragmentOpen) {
            // After recreation the filters fragment is rebuilt from the current parameters and the
            // last isComingFromSearch value; the one the system restored is removed by it.
            (supportFragmentManager.findFragmentByTag(searchFiltersFragmentTag) as? SearchFiltersFragment)?.let { searchFiltersFragment = it }
            showFiltersFragment(isComingFromSearchPassed = isComingFromSearch)
        }
    }

    /**
     * Handles the search map button, which opens the maps fragment or, when it is already open, toggles the map and the top navigation.
     */
    private fun buildSearchMapsLogic(savedInstanceState: Bundle?) {
        clSearchMap = inflated.findViewById(R.id.cl_search_map_wrapper)
        clSearchMap.setOnClickListener {
            // The analytics event is logged on every map button tap, whether the map is only shown
            // again or built anew.
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.GOOGLE_MAPS_OPENED_EVENT)
            // If a map is already added, only its container is shown again. Otherwise a new maps
            // fragment is built from the current parameters.
            if (isSearchMapsFragmentOpen) {
                toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), false)
            }
            else {
                showMapsFragment()
            }
        }

        // Handles configuration change during Maps Fragment being open or not.
        savedInstanceState?.let {
            isSearchMapsFragmentOpen = it.getBoolean("isSearchMapsFragmentOpen")
        }
        if (isSearchMapsFragmentOpen) {
            showMapsFragment()
        }
    }

    /**
     * Replaces any earlier maps fragment with a new one built from the current parameters and
     * viewType, in the hidden middle container, and makes that container visible.
     * fl_middle_content gets new params that fill its parent with a 0 top margin, so any other
     * layout values it had are replaced. The open flag is set last for the map button and the back
     * key.
     */
    private fun showMapsFragment() {
        if (this::searchMapsFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(searchMapsFragment)
                .commit()
        }
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE
        searchMapsFragment = SearchMapsFragment.newInstance(
            parametersHashMap,
            viewType
        )
        supportFragmentManager.beginTransaction()
            .add(R.id.fcv_hidden_middle_container, searchMapsFragment, searchMapsFragmentTag)
            .commit()
        findViewById<FrameLayout>(R.id.fl_middle_content).apply {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.topMargin = 0
            this.layoutParams = layoutParams
        }

        isSearchMapsFragmentOpen = true
    }

    /**
     * Shows the filters fragment, built from the [parametersHashMap], the search location choices and the current [viewType].
     * When [removeLocationFragment] is set, an open location fragment is removed first.
     * @see [LocationFragment]
     */
    internal fun showFiltersFragment(removeLocationFragment: Boolean = true, isComingFromSearchPassed: Boolean = true) {
        // Stored first because the fragment below is built with it, and the later search handler
        // decides from it whether the map is rebuilt.
        isComingFromSearch = isComingFromSearchPassed

        if (removeLocationFragment && this::locationFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(locationFragment)
                .commit()
        }
        // The old filters fragment is removed and a new one built, so the panel opens with the
        // current parameters and location choices rather than its earlier state. The remove and
        // the add are separate commits that run in order.
        if (this::searchFiltersFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(searchFiltersFragment)
                .commit()
        }
        searchFiltersFragment = SearchFiltersFragment.newInstance(
            parametersHashMap,
            searchFiltersLocationChoices,
            viewType,
            isComingFromSearch
        )

        supportFragmentManager.beginTransaction()
            .add(R.id.fcv_side_navigation, searchFiltersFragment, searchFiltersFragmentTag)
            .commit()

        // removeLocationFragment false is the way back from the location panel. The side container
        // is set to the full screen width and only the background dims, without sliding in again.
        // A normal opening uses the slide animation.
        if (!removeLocationFragment) {
            fcvSideNavigation.layoutParams.width = displayMetricsWidthPixels
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }
        else addFragmentAnimations()

        isSearchFiltersFragmentOpen = true
    }

    /**
     * Loads the [categoryTreeRoot] and reports through [callback] whether it has been loaded.
     * An error is shown in a [BottomFeedbackFragment].
     */
    private fun buildCategoryTreeLogic(callback: (status: Boolean) -> Unit) {
        // Two sources can report: the observed LiveData holding a tree or an error, and the direct
        // getCategoryTree callback. The given callback can run from either one. A tree is stored
        // and reported as true. Only when there is no tree is the error shown in a bottom feedback
        // fragment and false reported, and a reply with neither does nothing.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { categoryTreeSerializableMutableList ->
            if (categoryTreeSerializableMutableList.first != null) {
                categoryTreeRoot = categoryTreeSerializableMutableList.first!!
                callback(true)
            }
            else if (categoryTreeSerializableMutableList.second != null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(categoryTreeSerializableMutableList.second!!))
                    .commit()
                callback(false)
            }
        }
        categoryViewModel.getCategoryTree { categoryTreeSerializable ->
            categoryTreeRoot = categoryTreeSerializable
            callback(true)
        }
    }
    
    //</editor-fold>

    private fun buildSearchCategoriesHorizontalScrollView(categoryId: Int, relevantCategoriesData: ArrayList<NavigationData>) {
        // Builds the category strip in this order: an entry with id 1 labelled with the
        // all-categories text, then the selected category's family tree after reversal, then the
        // search-navigation categories with their ad counts. The selected id goes to the builder
        // so it can mark that entry, and the strip's scroll listener is attached last. If the
        // family tree is null, the strip is built from an empty list.
        val navigationCategoriesList: ArrayList<NavigationData> = ArrayList()
        val hsvSearchCategories: HorizontalScrollView = findViewById(R.id.hsv_search_categories)
        val categoryTree: CategoryTreeSerializable? = this.categoryTreeRoot

        if (categoryTree != null) {
            // Locking the lambda call manual building of the category tree if this process has been executed at least once
            hasAlreadyRequiredManualCategoryTreeCreation = false
            // reverse() below flips, in place, the order that findFamilyTreeById returns.
            val categoryFamilyTreeList: MutableList<CategoryTreeSerializable>? = categoryTree.findFamilyTreeById(categoryId)

            if (categoryFamilyTreeList != null) {
                navigationCategoriesList.add(NavigationData(1, getString(R.string.all_categories_text), 0))
                // Checking whether the selected category is among the relevant categories
                var hasFoundMatchingCategory: Boolean = false
                // Linear scan of the navigation results for the selected id.
                for (result: NavigationData in relevantCategoriesData) {
                    if (result.id == categoryId) {
                        hasFoundMatchingCategory = true
                        break
                    }
                }

                // When the selected category is already among the relevant categories, the last family tree entry is dropped
                categoryFamilyTreeList.reverse()
                // With a family of more than two entries and a match, the last entry after
                // reversal is dropped. For example, 3 entries and a match give 1 + 2 + N strip
                // entries. With two entries and a match, both stay, and the matching id can then
                // appear both in the family part and among the results.
                if (categoryFamilyTreeList.size > 2 && hasFoundMatchingCategory) {
                    categoryFamilyTreeList.removeLast()
                }

                categoryFamilyTreeList.forEach {
                    navigationCategoriesList.add(NavigationData(it.id, it.name, 0))
                }

                // Expanding the existent array list with the relevant found search results
                relevantCategoriesData.forEach { navigationData ->
                    navigationCategoriesList.add(
                        NavigationData(navigationData.id, navigationData.label, navigationData.adsCount)
                    )
                }
            }

            // Displaying the new list to the client
            genericViewFunctionalities.buildSearchCategories(
                this,
                layoutInflater,
                hsvSearchCategories,
                navigationCategoriesList,
                CategoryTreeNavigationTypeEnum.DEFAULT,
                R.layout.search_category_selected_list_item,
                R.layout.search_category_unselected_list_item,
                categoryId,
                isStaticAdsCount = false,
                activityEnum = LoggedUserSelectedActivityEnum.SEARCH
            )

            // Attaching the scroll listener to the list
            genericViewFunctionalities.setSearchCategoriesScrollListener(hsvSearchCategories)
        }
    }

    /**
     * Opens a new search with the same parameters minus date_from. The key is removed from this
     * activity's live map as well, before the map is put into the intent.
     */
    internal fun buildSearchAllAdsButtonLogic() {
        tvAllAds.setOnClickListener {
            // Opening a new search without the date_from filter
            val showSearchResultsAllIntent = Intent(this, SearchActivity::class.java)
            parametersHashMap.remove("date_from")
            showSearchResultsAllIntent.putExtra("parametersHashMap", SealedAdValueDataClass(parametersHashMap))
            startActivity(showSearchResultsAllIntent)
        }
    }

    internal fun buildActivatePremiumAccountLogic() {
        val tvSearchPremiumAccountErrorActivatePremium: TextView =
            inflated.findViewById(R.id.tv_search_premium_account_error_activate_premium)

        tvSearchPremiumAccountErrorActivatePremium.setOnClickListener {
            val intentPremiumPackages = Intent(this, FAQPremiumActivity::class.java)
            startActivity(intentPremiumPackages)
        }
    }

    /**
     * The top navigation fragment is added only on a fresh start, because the fragment manager
     * restores it after recreation. The observer below is registered on every onCreate.
     */
    private fun buildTopNavigation(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_search_localized_top_navigation, TopNavigationGenericThreeFragment.newInstance(true))
                .commit()
        }

        // Obtaining the communicator in order to listen to the search bar triggers
        val topNavigationGenericThreeFragmentCommunicatorViewModel =
            topNavigationGenericThreeFragmentCommunicatorViewModel

        // Observing the search bar trigger
        topNavigationGenericThreeFragmentCommunicatorViewModel.triggerSearchBarMutableLiveData.observe(this) {
            // The top navigation's search trigger shows the search-bar container. After that
            // container is laid out, it forces the top search bar mode, opens the search panel and
            // reloads results. The top bar's margin is reset to 0 so it is fully shown, and the
            // map is counted as closed.
            fcvSearchSearchBar.visibility = View.VISIBLE
            fcvSearchSearchBar.post {
                // Manually specifying to the search bar to be displayed on top of the activity
                forceTopSearchBar = true

                // Displaying the search panel and reloading the search results
                searchBarFragmentCommunicatorViewModel.triggerSearchPanel()
                loadSearchResultsPager(parametersHashMap)
            }

            val searchTopBarParams: ViewGroup.MarginLayoutParams = llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
            searchTopBarParams.topMargin = 0
            llSearchTopBar.layoutParams = searchTopBarParams
            isSearchMapsFragmentOpen = false
        }
    }

    /**
     * Replaces any location fragment in the elevated side container with a new one for the given
     * stage. Secondary stages receive the primary location and its current sub-locations with
     * multiple choice allowed. The main stage preselects only the primary location, or none, and
     * lists last searched locations. For the main stage the filters fragment is removed, after the
     * slide-in when animated or at once otherwise, and observers are attached to the new fragment
     * last.
     */
    private fun showLocationsFragment(
        locationStageType: LocationStageTypeEnum,
        relevantLocationsData: Pair<LocationSerializable, ArrayList<LocationSerializable>>?,
        displayWithAnimation: Boolean = true
    ) {
        // Removing the previous location fragment, if there is one
        if (this::locationFragment.isInitialized) {
            supportFragmentManager
                .beginTransaction()
                .remove(locationFragment!!)
                .commit()
        }

        val newLocationFragment: LocationFragment = if (relevantLocationsData != null) {
            if (LocationStageTypeEnum.MAIN != locationStageType) {
                LocationFragment.newInstance(
                    locationStageType,
                    relevantLocationsData.second,
                    relevantLocationsData.first,
                    isSecondaryLocationsMultipleChoiceAllowed = true,
                    shouldDisplayLastSearchedLocations = false,
                    shouldDisplayFreeFormLocationSearchTextView = true,
                    shouldDisplayClearAllButton = true
                )
            } else {
                LocationFragment.newInstance(
                    locationStageType,
                    arrayListOf(relevantLocationsData.first),
                    shouldDisplayLastSearchedLocations = true,
                    shouldDisplayFreeFormLocationSearchTextView = true,
                    shouldDisplayClearAllButton = true
                )
            }
        } else {
            LocationFragment.newInstance(
                locationStageType,
                arrayListOf(),
                shouldDisplayLastSearchedLocations = true,
                shouldDisplayFreeFormLocationSearchTextView = true,
                shouldDisplayClearAllButton = true
            )
        }

        // Inserting the fragment into the activity
        locationFragment = newLocationFragment
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fcv_side_navigation_elevated,
                newLocationFragment,
                locationFragmentTag
            )
            .commit()

        // Animating it
        if (locationStageType == LocationStageTypeEnum.MAIN) {
            if (displayWithAnimation) {
                genericViewAnimations.animateSideNavigation(true, fcvSideNavigationElevated, 500L) {
                    if (this@SearchActivity::searchFiltersFragment.isInitialized) {
                        supportFragmentManager
                            .beginTransaction()
                            .remove(searchFiltersFragment!!)
                            .commit()
                    }
                }
            } else {
                // Without animation, the lower side container is set to the full screen width at
                // once, as in showFiltersFragment's path without animation.
                fcvSideNavigation.apply { layoutParams.width = displayMetricsWidthPixels }
                if (this::searchFiltersFragment.isInitialized) {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(searchFiltersFragment!!)
                        .commit()
                }
            }
        }

        // Followingly, the shadow
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)

        // And finally, loading the observers of the location fragment and returned data
        loadLocationObservers(newLocationFragment)
    }

    /**
     * Every result reload goes through here. It builds a new adapter and paging source for the
     * given parameters, cancels the previous collection and collects the new pager into the new
     * adapter. Observers on the source are attached at once. Those on the adapter, and the search
     * bar's starting category id, wait for a post on the list.
     */
    private fun loadSearchResultsPager(parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>>) {
        // Already restarting the scroll distance from zero
        totalScrolledDistance = 0

        // On the initial load, the stub loader is displayed
        if (isInitialLoad) {
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            // Without a key word and without a forced top search bar, the top bar height is reduced by 60 dp
            if (parametersHashMap["q"] == null && !forceTopSearchBar) {
                // For example, a topBarHeight of 300 px at density 3.0 becomes 300 - 180 = 120 px.
                // This cut happens on the first load only.
                topBarHeight = topBarHeight.minus(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        60F,
                        resources.displayMetrics
                    ).toInt()
                )
            }
        }

        // Building the adapter
        searchResultsPagingAdapter = SearchResultsPagingAdapter(this, viewType, topBarHeight, parametersHashMap)
        // A new LinearLayoutManager is paired with each new adapter, so the list starts again at
        // its top.
        rvSearchResultList.layoutManager = LinearLayoutManager(this)
        rvSearchResultList.adapter = searchResultsPagingAdapter

        // Loading the paging source and associating it to the pager
        val searchResultsPagingSource: SearchResultsPagingSource = SearchResultsPagingSource(
            this,
            parametersHashMap
        )
        // pageSize 1 is the size hint handed to the source, and Paging's default initial load is
        // three times that. The factory always returns the one source created above, whose
        // communicator gets observers below.
        val pager = Pager(
            config = PagingConfig(pageSize = 1),
            pagingSourceFactory = { searchResultsPagingSource }
        ).flow

        // Collection is bound to the activity's lifecycleScope; collectLatest drops an unfinished
        // submission when a newer PagingData arrives. The previous load's collection is cancelled.
        searchResultsPagerJob?.cancel()
        searchResultsPagerJob = lifecycleScope.launch {
            pager.collectLatest { pagingData ->
                searchResultsPagingAdapter.submitData(pagingData)
            }
        }

        // Manually building and associating the observers
        loadSearchResultsPagingSourceObservers(searchResultsPagingSource)

        // Once the search results have been collected
        rvSearchResultList.post {
            // Posted so it runs after the list has taken the new adapter. Only this call reaches
            // the new adapter's communicator, so the field keeps the previous adapter's
            // communicator until then.
            loadSearchResultsPagingAdapterObservers(searchResultsPagingAdapter)
            searchBarFragmentCommunicatorViewModel.redefineInitialCategoryId(
                parametersHashMap["category_id"].let {
                    if (it is SealedAdValueData.AdIntValueData) {
                        it.value
                    } else {
                        1
                    }
                }
            )
        }
    }

    /**
     * Connects the adapter's requests: favouriting and unfavouriting an ad, counting a view when
     * images are swiped, and saving the search to history when an ad is opened. A successful view
     * increment deletes the cached lastViewedAds and preferredAds and fetches them again.
     */
    private fun loadSearchResultsPagingAdapterObservers(searchResultsPagingAdapter: SearchResultsPagingAdapter) {

        searchResultsPagingAdapterCommunicatorViewModel = searchResultsPagingAdapter.getCommunicatorViewModel()

        searchResultsPagingAdapterCommunicatorViewModel.addAdToFavouritesMutableLiveData.observe(
            this,
            Observer<Int> { response ->
                favouritesViewModel.createAd(response)
            }
        )

        searchResultsPagingAdapterCommunicatorViewModel.removeAdFromFavouritesMutableLiveData.observe(
            this,
            Observer<Int?> {
                favouritesViewModel.delete(it!!)
            }
        )

        searchResultsPagingAdapterCommunicatorViewModel.scrollingThroughImagesMutableLiveData.observe(
            this,
            Observer<Int> { response ->
                adsViewModel.incrementViews(response)
            }
        )

        adsViewModel.adIncrementViewsResponseMutableData.observe(
            this,
            Observer<Pair<String?, String?>> {

                // Both home lists are deleted from storage before viewHomeComponents(false, true,
                // true) fetches them again. In the named call in loadDictionaryObserver these
                // positions are requireMySearchHistory, requireLastViewedAds and
                // requiredPreferredAds, so search history is not fetched here.
                this.homeComponentsIO.deleteJsonArray("lastViewedAds")
                this.homeComponentsIO.deleteJsonArray("preferredAds")
                dictionaryViewModel.viewHomeComponents(false, true, true,
                    {}
                )
            }
        )

        searchResultsPagingAdapterCommunicatorViewModel.adOpenedMutableLiveData.observe(
            this,
            Observer<Boolean> {
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        )
    }

    /**
     * Reacts to the paging source. showContent hides the first loader, shows either the premium
     * error or the counter, remeasures the top bar for the adapter, and marks the new result set
     * as not yet in history. isEmptyContent switches the no-results view on or off.
     */
    private fun loadSearchResultsPagingSourceObservers(searchResultsPagingSource: SearchResultsPagingSource) {

        val communicatorViewModel = searchResultsPagingSource.communicatorViewModel

        communicatorViewModel.showContentMutableLiveData.observe(
            this,
            Observer<Boolean?> {

                if (isInitialLoad) {

                    this.stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
                }

                // A null value throws here. True shows the premium error and hides the counter,
                // and false does the reverse.
                showPremiumErrorMessage = it!!
                if (showPremiumErrorMessage) {
                    clSearchPremiumErrorMessageWrapper.visibility = View.VISIBLE
                    tvSearchCounter.visibility = View.GONE

                    llSearchTopBar.post {

                        topBarHeight = llSearchTopBar.height
                        searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeight(topBarHeight)
                    }
                } else {
                    clSearchPremiumErrorMessageWrapper.visibility = View.GONE
                    tvSearchCounter.visibility = View.VISIBLE

                    llSearchTopBar.post {

                        topBarHeight = llSearchTopBar.height
                        searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeight(topBarHeight)
                    }
                }

                // Each new result set counts as a new search, so the next sort, filter or heart
                // click writes history again.
                isCurrentSearchAddedToHistory = false
                isInitialLoad = false
            }
        )

        communicatorViewModel.isEmptyContentMutableLiveData.observe(
            this,
            Observer<Boolean> {

                val llSearchContentNoResultsWrapper = inflated.findViewById<LinearLayout>(R.id.ll_search_content_no_results_wrapper)
                if (it) {

                    llSearchContentNoResultsWrapper.visibility = View.VISIBLE
                } else {
                    llSearchContentNoResultsWrapper.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Requests search navigation, the data for the category strip, on a copy of the parameters so
     * the live search does not change. When the current category's family tree has exactly three
     * entries, the request uses the entry at index 1 instead; for example, a tree [a, b, c] sends
     * b's id. A missing or non-int category_id is treated as 1.
     */
    internal fun defineSearchNavigationRules() {
        var cleanedCategoryId = 1
        if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData) {
            cleanedCategoryId = (parametersHashMap["category_id"]!! as SealedAdValueData.AdIntValueData).value
        }
        val parametersHashMapClone = java.util.LinkedHashMap(parametersHashMap)

        // An id not found in the tree leaves the copy as it is.
        if (categoryTreeRoot.findById(cleanedCategoryId) != null) {

            val familyTreeById = categoryTreeRoot.findFamilyTreeById(
                cleanedCategoryId
            )
            // A three-level family tree is navigated through its middle category
            if (familyTreeById != null && familyTreeById.size == 3) {

                parametersHashMapClone["category_id"] =
                    SealedAdValueData.AdIntValueData(
                        familyTreeById[1].id
                    )
            }
        }

        adsViewModel.searchNavigation(parametersHashMapClone)
    }

    /**
     * Registers three observers. Navigation replies build the category strip. Search parameter
     * replies rebuild parametersHashMap and reload everything. A strip tap changes the category
     * and requests its parameters, whose reply then runs that full reload.
     */
    internal fun loadSearchNavigationObservers() {
        // SEARCH NAVIGATION
        adsViewModel.searchNavigationResponseMutableData.observe(this) { pair ->
            //The first element holds the navigation data for the category scroll view,
            //the second one an error message
            if (pair.first != null) {
                //copy the parameters and default the category and the free field if missing
                val parametersHashMapTemp: LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap(parametersHashMap)

                //check for the category and add it just in case
                if (parametersHashMapTemp["category_id"] == null || parametersHashMapTemp["category_id"] !is AdIntValueData)
                    // The defaults are set only on the copy given to the strip builder; the live
                    // parameters keep their own values.
                    parametersHashMapTemp["category_id"] = AdIntValueData(1)
                //add the free hash map field
                if (parametersHashMapTemp["free"] == null)
                    parametersHashMapTemp["free"] = AdIntValueData(1)

                buildSearchCategoriesHorizontalScrollView(
                    (parametersHashMapTemp["category_id"] as AdIntValueData).value.toInt(),
                    pair.first!!
                )
            }
            //continue with the presentation of the generic bottom feedback fragment
            else if (pair.second != null) {
                val transaction = supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        pair.second!!)
                )
                // Commit the transaction
                transaction.commit()
            }
        }

        // SEARCH PARAMETERS
        categoryViewModel.navigationLogicSearchParametersResponseMutableData.observe(this) { pair ->
            val parametersHashMapTemp: LinkedHashMap<String, SealedAdValueData<*>> =
                LinkedHashMap<String, SealedAdValueData<*>>()
            //keep only the existing values of the returned search parameters, along with the fixed fields below;
            //the fixed fields (except the province) are not counted as filters
            var extraSearchFilters = 0
            // Keeps only keys that appear in the reply and are already set in the current search,
            // except category_id and location. For example, a search with "q", "price_from" and
            // "color" and a reply listing "price_from" keeps price_from and drops color, and the
            // fixed keys below are then copied back.
            if (pair.first != null) {
                pair.first!!.forEach { paramData ->
                    if (!listOf("category_id", "location").contains(paramData.key) && parametersHashMap[paramData.key] != null)
                        parametersHashMapTemp[paramData.key] = parametersHashMap[paramData.key]!!
                }
                //make sure to also incorporate the selected category and the free field into the new filter object
                if (parametersHashMap["category_id"] != null) {
                    // Each fixed key copied here adds 1 to extraSearchFilters, so it is not shown
                    // as a filter. province_id is copied without being added, so it counts on the
                    // badge.
                    parametersHashMapTemp["category_id"] = parametersHashMap["category_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["free"] != null) {
                    parametersHashMapTemp["free"] = parametersHashMap["free"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["q"] != null) {
                    parametersHashMapTemp["q"] = parametersHashMap["q"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["view"] != null) {
                    parametersHashMapTemp["view"] = parametersHashMap["view"]!!
                    extraSearchFilters += 1
                }
                //add the sort field
                if (parametersHashMap["sort"] != null) {
                    parametersHashMapTemp["sort"] = parametersHashMap["sort"]!!
                    extraSearchFilters += 1
                }
                //add the province selection
                if (parametersHashMap["province_id"] != null) {
                    parametersHashMapTemp["province_id"] = parametersHashMap["province_id"]!!
                }
                if (parametersHashMap["city_id"] != null) {
                    parametersHashMapTemp["city_id"] = parametersHashMap["city_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["city_id[]"] != null) {
                    parametersHashMapTemp["city_id[]"] = parametersHashMap["city_id[]"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["region_id"] != null) {
                    parametersHashMapTemp["region_id"] = parametersHashMap["region_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["region_id[]"] != null) {
                    parametersHashMapTemp["region_id[]"] = parametersHashMap["region_id[]"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["district_id"] != null) {
                    parametersHashMapTemp["district_id"] = parametersHashMap["district_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["district_id[]"] != null) {
                    parametersHashMapTemp["district_id[]"] = parametersHashMap["district_id[]"]!!
                    extraSearchFilters += 1
                }
                //finally, replace the parameters with the filtered ones
                parametersHashMap = parametersHashMapTemp
                //count the distinct filters, a "_from"/"_to" range counting once
                val distinctParametersHashMapKeysTemp = LinkedHashSet<String>()
                // For example, keys category_id, q, price_from, price_to and color give the
                // distinct names category_id, q, price and color, which is 4. Two of these are
                // fixed (category_id and q), so the badge shows 2.
                for ((key) in parametersHashMap) {
                    val keyTemp = key.removeSuffix("_from").removeSuffix("_to")
                    if (!distinctParametersHashMapKeysTemp.contains(keyTemp))
                        distinctParametersHashMapKeysTemp.add(keyTemp)
                }
                val numberOfFilters = distinctParametersHashMapKeysTemp.size
                tvSearchFiltersCounter.text =
                    (numberOfFilters - extraSearchFilters).toString()
                if ((numberOfFilters - extraSearchFilters) > 0)
                    tvSearchFiltersCounter.visibility = View.VISIBLE
                else
                    tvSearchFiltersCounter.visibility = View.GONE

                //trigger the pager, it's adapter and render the ads with the new parameters
                loadSearchResultsPager(parametersHashMap)
                //fetch the ads count for the new parameters
                adsViewModel.searchCount(parametersHashMap)

                //the current category, defaulting to the root one
                val currentOrTemporaryCategoryId: Int =
                    if (parametersHashMap["category_id"] != null)
                        (parametersHashMap["category_id"] as AdIntValueData).value.toInt()
                    else 1

                val navigationParameters: LinkedHashMap<String, SealedAdValueData<*>> =
                    LinkedHashMap(parametersHashMap)
                if (categoryTreeRoot.findById(currentOrTemporaryCategoryId) != null) {
                    val majorRootCategoryFamilyTree: List<CategoryTreeSerializable>? =
                        categoryTreeRoot.findFamilyTreeById(
                            currentOrTemporaryCategoryId
                        )
                    if (majorRootCategoryFamilyTree != null && majorRootCategoryFamilyTree.size == 3) {
                        //for a family tree of three levels, navigate from its middle category
                        navigationParameters["category_id"] =
                            AdIntValueData(majorRootCategoryFamilyTree[1].id)
                    }
                }
                //fetch the walked-through categories list (ad counter navigation).
                adsViewModel.searchNavigation(
                    navigationParameters
                )


                // The favourite lookup uses a copy without date_from and without a root category.
                // category 1 is dropped the same way when a search is saved, so both use the same
                // keys.
                val favouriteSearchLookupParameters = LinkedHashMap(parametersHashMap)
                //for the favourite searches lookup drop the date and, if it's the root, the category so as to fetch all
                favouriteSearchLookupParameters.remove("date_from")
                if (favouriteSearchLookupParameters["category_id"] != null && favouriteSearchLookupParameters["category_id"] is AdIntValueData) {
                    val catId = (favouriteSearchLookupParameters["category_id"] as AdIntValueData).value.toInt()
                    if (1 == catId)
                        favouriteSearchLookupParameters.remove("category_id")
                }
                favouritesViewModel.getFavouriteSearches(favouriteSearchLookupParameters, null)

                //handle the visibility of the maps button
                toggleMapsButtonIfRootCategoryIsRealEstate()
            }

        }

        //a category was selected in the search navigation
        genericViewFunctionalities.communicatorViewModel.searchNavigationSelectionMutableLiveData.observe(this) { navData: NavigationData ->
            if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData &&
                (parametersHashMap["category_id"] as AdIntValueData).value.toInt() != navData.id
            ) {
                // Only a different int category starts a reload. Tapping the current category, or
                // tapping when category_id is missing or not an int, only clears the map flag
                // below.
                parametersHashMap["category_id"] = AdIntValueData(value = navData.id)
                //reload the search parameters for the newly selected category
                categoryViewModel.getSearchParameters(
                    parametersHashMap, true
                )
            }
            isSearchMapsFragmentOpen = false
        }
    }

    /**
     * Runs only when the current category's family tree ends in an entry with id 3. The map button
     * is shown, and the saved-search label hidden, when a location is set: a province with a city
     * list, a single city or a district. Otherwise the label shows and the map button hides. For
     * any other tree, and before the tree has loaded, neither view changes.
     */
    internal fun toggleMapsButtonIfRootCategoryIsRealEstate(){
        if (::categoryTreeRoot.isInitialized) {
            val currentOrTemporaryCategoryId: Int =
                if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData)
                    (parametersHashMap["category_id"] as AdIntValueData).value.toInt()
                else 1

            if (categoryTreeRoot.findById(currentOrTemporaryCategoryId) != null) {
                val majorRootCategoryFamilyTree: List<CategoryTreeSerializable>? =
                    categoryTreeRoot.findFamilyTreeById(
                        currentOrTemporaryCategoryId
                    )

                if (!majorRootCategoryFamilyTree.isNullOrEmpty()) {
                    if (majorRootCategoryFamilyTree.last().id == 3) {
                        if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData &&
                            ((parametersHashMap["province_id"] != null && parametersHashMap["city_id[]"] != null) ||
                                    (parametersHashMap["city_id"] != null) ||
                                    (parametersHashMap["district_id"] != null))
                        ) {
                            clSearchMap.visibility = View.VISIBLE
                            inflated.findViewById<TextView>(R.id.tv_favourite_search).visibility =
                                View.GONE
                        } else {
                            clSearchMap.visibility = View.GONE
                            inflated.findViewById<TextView>(R.id.tv_favourite_search).visibility =
                                View.VISIBLE
                        }

                    }
                }
            }
        }
    }

// ---------------------------------------------------------- Observers load -------------------------------------------------------------------------------------------------------

    internal fun loadSearchCountObservers(){
        val llSearchContentWrapper = inflated.findViewById<LinearLayout>(R.id.ll_search_content_wrapper)

        adsViewModel
            .searchCountResponseMutableData
            .observe(this){

                // A count reply shows the total between the two text parts. The all-ads button is
                // shown only while date_from is set. A total of zero hides the counter and the
                // content wrapper. A later non-zero total shows the wrapper again, while the
                // counter comes back through the showContent observer.
                if (it.first != null){
                    // The count is cast to Int, so a value of any other type throws.
                    val totalFound = it.first as Int

                    tvSearchCounter.text = "${getString(R.string.search_counter_part_1)}$totalFound${getString(R.string.search_counter_part_2)}"

                    if (parametersHashMap["date_from"] != null){
                        tvAllAds.visibility = View.VISIBLE
                    }
                    else{
                        tvAllAds.visibility = View.GONE
                    }

                    if (totalFound == 0){
                        tvSearchCounter.visibility = View.GONE
                        llSearchContentWrapper.visibility = View.GONE
                    }
                    else {
                        llSearchContentWrapper.visibility = View.VISIBLE
                    }

                }
                else if (it.second != null){
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                        .commit()
                }
            }
    }

    internal fun loadFavouritesObservers(){
        // A local captured by the favourite-searches observer. Only the first reply after these
        // observers are registered may update the saved search's queried-at date.
        var isInitialFavouriteSearchRequest = true

        favouritesViewModel
            .searchAddedToFavouritesResponseMutableData
            .observe(this){
                if (it.first != null){

                    // A successful save keeps the new id for a later delete, checks the heart,
                    // shows the returned message in a bottom feedback fragment and turns the
                    // floating heart orange.
                    it.first?.let { addSearchResponse ->
                        favouriteSearchId = addSearchResponse.second

                        bfbvFavouriteSearch.check {}

                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation,
                                BottomFeedbackFragment.newInstance(addSearchResponse.first)
                            )
                            .commit()

                        ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_orange)
                    }
                }
                else if (it.second != null) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!.first!!))
                        .commit()
                }
            }

        favouritesViewModel
            .adAddedToFavouritesResponseMutableData
            .observe(this){
                if (it.first != null){
                    it.first?.let { addFavouriteResponse ->
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(addFavouriteResponse.first))
                            .commit()

                        // The adapter is told about the new favourite only if it has a
                        // communicator. Both values are asserted non-null and passed as (third,
                        // second).
                        if (::searchResultsPagingAdapterCommunicatorViewModel.isInitialized) {
                            searchResultsPagingAdapterCommunicatorViewModel.addAdToFavouritesSuccess(
                                addFavouriteResponse.third!!,
                                addFavouriteResponse.second!!
                            )
                        }
                    }
                }
                else if (it.second != null){
                    it.second?.let { favouritesAddError ->
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(favouritesAddError.first!!))
                            .commit()
                    }
                }
            }

        favouritesViewModel
            .updateQueriedAtResponseMutableData
            .observe(this) {}

        favouritesViewModel
            .getAllFavouriteSearchesResponseMutableData
            .observe(this){
                // Reset first, so an empty or failed reply leaves no old id behind and the heart
                // unchecks.
                favouriteSearchId = null
                if (it.first != null){

                    it.first?.let { savedSearches ->

                        // Only the first saved search is used
                        for (search in savedSearches){
                            favouriteSearchId = search.id
                            break
                        }
                    }
                }

                if (favouriteSearchId != null){
                    bfbvFavouriteSearch.check {
                        ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_orange)
                    }
                }
                else{
                    if (bfbvFavouriteSearch.getIsChecked()){
                        bfbvFavouriteSearch.uncheck(false) {
                            ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
                        }
                    }
                }

                // For example, a search opened from a saved search card with date_from set finds
                // the saved search on the first lookup and calls updateQueriedAt with its id.
                // Later lookups after filter changes do not.
                if (
                    isInitialFavouriteSearchRequest
                    &&
                    parametersHashMap["date_from"] != null
                ) {
                    // Update the saved search's queried-at date
                    if (favouriteSearchId != null){
                        favouritesViewModel.updateQueriedAt(favouriteSearchId as Int)
                    }
                }

                isInitialFavouriteSearchRequest = false
            }

        favouritesViewModel
            .favouritesDeleteResponseMutableData
            .observe(this){
                // Deleting a saved search and unfavouriting an ad both call
                // favouritesViewModel.delete, so this reply follows either one. In both cases the
                // floating heart turns gray and the adapter is told the removed id.
                if (it.first != null){
                    it.first?.let { deleteSuccessResponse ->
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(deleteSuccessResponse.first))
                            .commit()

                        ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)

                        searchResultsPagingAdapterCommunicatorViewModel.removeAdFromFavouritesSuccess(
                            deleteSuccessResponse.second
                        )
                    }
                }
                else if (it.second != null){
                    it.second?.let { deleteErrorResponse ->
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(deleteErrorResponse))
                            .commit()
                    }
                }
            }
    }

    // Wires the search-filters communicator LiveData to handlers that show the location and option fragments,
    // update the filter counter and top bar, run the search and manage the maps fragment.
    fun loadSearchFiltersFragmentObservers(storageIO: StorageIO) {
        // The filters panel asks for the location picker with its current choices, and the picker
        // always opens at the main stage.
        searchFiltersFragmentCommunicatorViewModel.showFilterLocationsFragmentMutableLiveData.observe(this) { locationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? ->
            showLocationsFragment(LocationStageTypeEnum.MAIN, locationChoices)
        }

        searchFiltersFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            visuallyHideElements()
        }

        // Re-enables the filters button, which disabled itself on its own click.
        searchFiltersFragmentCommunicatorViewModel.triggerLoadedMutableLiveData.observe(this) {
            clSearchFilters.isEnabled = true
        }

        // A new FilterOptionsFragment replaces any earlier one. Observers are attached before it
        // is added because the communicator comes from this instance. It goes into the same side
        // container as the filters panel, with no tag.
        searchFiltersFragmentCommunicatorViewModel.showFiltersOptionsFragmentMutableLiveData.observe(this) { searchFiltersOptionsData: SearchFiltersOptionsData ->
            if (this::filterOptionsFragment.isInitialized) {
                supportFragmentManager.beginTransaction()
                    .remove(filterOptionsFragment)
                    .commit()
            }

            filterOptionsFragment = FilterOptionsFragment.newInstance(searchFiltersOptionsData.key, searchFiltersOptionsData.options, searchFiltersOptionsData.value, searchFiltersOptionsData.type, searchFiltersOptionsData.label, searchFiltersOptionsData.watch, true)
            loadFilterOptionsFragmentObservers()
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_side_navigation, filterOptionsFragment)
                .commit()
        }

        // Saving without searching updates the live parameters, location choices and view type and
        // stores the layout preference. No reload happens here.
        searchFiltersFragmentCommunicatorViewModel.saveSearchMutableLiveData.observe(this) { filterOptions: Triple<LinkedHashMap<String, SealedAdValueData<*>>, Pair<LocationSerializable, ArrayList<LocationSerializable>>?, SearchViewTypeEnum> ->
            parametersHashMap = filterOptions.first
            searchFiltersLocationChoices = filterOptions.second
            viewType = filterOptions.third
            storageIO.editSharedPreferencesString("com.evvito.bazar.categoryViewType", if (filterOptions.third == SearchViewTypeEnum.LIST) "list" else "gallery")

            if (isPremium) {
                parametersHashMap["premium"] = SealedAdValueData.AdIntValueData(1)
            }
        }

        // Runs a filter search. It takes over the filters panel's state, recounts the badge,
        // closes the panel, shows the top bar, and reloads results, count, navigation and
        // saved-search lookup. It then stores the chosen location and rebuilds or drops the map.
        searchFiltersFragmentCommunicatorViewModel.triggerSearchMutableLiveData.observe(this) { parameters: SearchParametersData ->
            parametersHashMap = parameters.parametersHashMap
            searchFiltersLocationChoices = parameters.searchFiltersLocationChoices
            viewType = parameters.viewType
            isComingFromSearch = parameters.isComingFromSearch

            storageIO.editSharedPreferencesString("com.evvito.bazar.categoryViewType", if (viewType == SearchViewTypeEnum.LIST) "list" else "gallery")
            parametersHashMap["view"] = SealedAdValueData.AdStringValueData(SearchViewTypeEnum.getString(viewType))
            if (isPremium) {
                parametersHashMap["premium"] = SealedAdValueData.AdIntValueData(1)
            }

            // For example, keys category_id, q, view, city_id, price_from and price_to give 5
            // distinct names (category_id, q, view, city_id, price). The subtractive count is 1 +
            // q + view + city_id = 4, so the badge shows 1.
            var counterSubtractive = 1
            if (parametersHashMap["q"] != null) {
                counterSubtractive++
            }
            if (parametersHashMap["page"] != null) {
                counterSubtractive++
            }
            if (parametersHashMap["view"] != null) {
                counterSubtractive++
            }
            if (parametersHashMap["sort"] != null) {
                counterSubtractive++
            }

            val parametersNamesHashSet: LinkedHashSet<String> = LinkedHashSet()
            for ((key, _) in parametersHashMap) {
                if (listOf("city_id", "city_id[]", "region_id", "region_id[]", "district_id", "district_id[]").contains(key)) {
                    counterSubtractive++
                }
                val pureName = key.removeSuffix("_from").removeSuffix("_to")
                if (!parametersNamesHashSet.contains(pureName)) {
                    parametersNamesHashSet.add(pureName)
                }
            }

            val counter = parametersNamesHashSet.size - counterSubtractive
            tvSearchFiltersCounter.text = counter.toString()
            tvSearchFiltersCounter.visibility = if (counter <= 0) View.GONE else View.VISIBLE

            // The panel slides out, and its fragments are removed only when the slide ends.
            visuallyHideElements()
            val layoutParams = llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            llSearchTopBar.layoutParams = layoutParams
            clSearchTopBarOptions.visibility = View.VISIBLE

            loadSearchResultsPager(parametersHashMap)
            toggleMapsButtonIfRootCategoryIsRealEstate()
            adsViewModel.searchCount(parametersHashMap)
            defineSearchNavigationRules()

            if (searchFiltersLocationChoices != null) {
                // Logged-in users store the chosen location through the dictionary view model.
                // Guests write it to local storage.
                if (LoginTokenIO(this@SearchActivity.filesDir).isLoggedIn()) {
                    dictionaryViewModel.createLastSearchedLocation(searchFiltersLocationChoices!!)
                } else {
                    GuestLastSearchedLocationsIO(this@SearchActivity).write(searchFiltersLocationChoices!!)
                }
            }

            val favouritesSearchParametersHashMap = LinkedHashMap(parametersHashMap)
            favouritesSearchParametersHashMap.remove("date_from")
            if (favouritesSearchParametersHashMap["category_id"] != null && favouritesSearchParametersHashMap["category_id"] is SealedAdValueData.AdIntValueData && 1 == (favouritesSearchParametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value) {
                favouritesSearchParametersHashMap.remove("category_id")
            }
            favouritesViewModel.getFavouriteSearches(favouritesSearchParametersHashMap, null)

            // A search started from the map's filters replaces the old map with one built from the
            // new parameters. A search from the list removes the map. In both cases the flag ends
            // up false, so the next map button tap builds a new map.
            if (this::searchMapsFragment.isInitialized) {
                if (!isComingFromSearch) {
                    // Keeps the maps fragment loaded in the hidden container
                    searchMapsFragment = SearchMapsFragment.newInstance(parametersHashMap, viewType)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fcv_hidden_middle_container, searchMapsFragment, searchMapsFragmentTag)
                        .commit()
                } else {
                    supportFragmentManager.beginTransaction()
                        .remove(searchMapsFragment)
                        .commit()
                }
            }
            isSearchMapsFragmentOpen = false
        }

        dictionaryViewModel.createLastSearchedLocationMutableData.observe(this) { }
    }

    /**
     * Closing removes the options fragment itself. A selection is passed on to the filters panel's
     * communicator.
     */
    private fun loadFilterOptionsFragmentObservers() {
        val filterOptionsFragmentCommunicatorViewModel = filterOptionsFragment.getCommunicatorViewModel()

        /**
         * FILTER OPTIONS FRAGMENT COMMUNICATOR VIEWMODEL OBSERVERS
         * */
        filterOptionsFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            if (this::filterOptionsFragment.isInitialized) {
                supportFragmentManager.beginTransaction().remove(filterOptionsFragment).commit()
            }
        }
        filterOptionsFragmentCommunicatorViewModel.triggerSelectionMutableLiveData.observe(this) {
            searchFiltersFragmentCommunicatorViewModel.chooseFiltersOptions(
                it
            )
        }
    }

    /**
     * After any history upsert, the cached mySearchHistory is deleted and only that list is
     * fetched again.
     */
    private fun loadDictionaryObserver() {
        /**
         * DICTIONARIES
         **/
        dictionaryViewModel.viewHomeComponentsMutableData.observe(
            this,
            {

            })
        dictionaryViewModel.upsertHistoryDataResponseMutableData.observe(
            this,
            {
                /**
                 * Delete mySearchHistory from internal storage
                 * */
                homeComponentsIO.deleteJsonArray("mySearchHistory")
                /**
                 * Fetch the new mySearchHistory
                 * */
                dictionaryViewModel.viewHomeComponents(
                    requireMySearchHistory = true,
                    requireLastViewedAds = false,
                    requiredPreferredAds = false
                ) {

                }
            })
    }

    /**
     * The communicator is taken from the given fragment and stored in the field that the back
     * handler checks before closing.
     */
    private fun loadLocationObservers(locationFragment: LocationFragment) {
        locationFragmentCommunicatorViewModel =
            locationFragment.getCommunicatorViewModel()

        /**
         * LOCATIONS FRAGMENT COMMUNICATOR VIEWMODEL OBSERVERS
         * */
        locationFragmentCommunicatorViewModel.setPrimaryLocationMutableLiveData.observe(this) {
            // A new primary location (a different id, or none before) starts with an empty
            // sub-location list, while picking the same one keeps the chosen sub-locations. The
            // panels are then removed, and a region or city primary moves on to its secondary
            // stage. Other types stop after the removal.
            if (searchFiltersLocationChoices == null || searchFiltersLocationChoices!!.first.id != it.id) {
                searchFiltersLocationChoices =
                    Pair(it, ArrayList())
            }
            removeFragments()
            if (it.type == LocationTypeEnum.REGION)
                showLocationsFragment(
                    LocationStageTypeEnum.SECONDARY_REGION,
                    searchFiltersLocationChoices
                )
            else if (it.type == LocationTypeEnum.CITY)
                showLocationsFragment(
                    LocationStageTypeEnum.SECONDARY_CITY,
                    searchFiltersLocationChoices
                )
        }
        locationFragmentCommunicatorViewModel.setSecondaryLocationsMutableLiveData.observe(this) {
            // Sub-location picks replace the list and keep the primary. A primary must already be
            // chosen, because a null choice throws here.
            searchFiltersLocationChoices =
                Pair(searchFiltersLocationChoices!!.first, it)
        }
        // third clears the choices. When neither first nor second is set, the picker returns to
        // the main stage without animation. Otherwise the filters panel is rebuilt without sliding
        // and the location container slides out in 200 ms before its fragment is removed.
        locationFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            /**
             * IF FORCED START FROM BEGINNING, NULLIFY 'searchFiltersLocationChoices'
             * */
            if (it.third) {
                searchFiltersLocationChoices = null
            }
            /**
             * IF TRIGGER CLOSE, GO BACK ONE STEP, ELSE CLOSE ENTIRE LOCATIONS FRAGMENT
             * */
            if (!it.first && !it.second) {
                showLocationsFragment(
                    LocationStageTypeEnum.MAIN,
                    searchFiltersLocationChoices,
                    false
                )
            } else {
                showFiltersFragment(
                    false,
                    isComingFromSearchPassed = isComingFromSearch
                )
                genericViewAnimations.animateSideNavigation(
                    false,
                    fcvSideNavigationElevated,
                    200, {
                        // locationFragment here is the function parameter, the instance these
                        // observers belong to, not the field.
                        supportFragmentManager.beginTransaction().remove(locationFragment).commit()
                    })
            }
        }
    }

    /**
     * Rebuilds 'searchFiltersLocationChoices' from the given location ids once the locations are loaded
     * */
    private fun loadDictionaryObservers(
        mainCityId: Any? = null,
        mainDistrictIds: ArrayList<Any?>? = null,
        mainRegionIds: ArrayList<Any?>? = null,
        mainProvinceId: Int? = null
    ) {
        // Locals shared by the three observers below: the main location found among the core
        // locations, and then the sub-locations from the region or city list. The two sub-location
        // observers act only once mainLocation has been set; a reply that arrives earlier is
        // ignored.
        var mainLocation: LocationSerializable? = null
        var secondaryLocations: ArrayList<LocationSerializable>? = null
        dictionaryViewModel.regionLocationsMutableData.observe(this,
            {
                // With a main city id, the region reply becomes the whole sub-location list,
                // without filtering.
                if (mainCityId != null && mainLocation != null) {
                    secondaryLocations = it.first
                    searchFiltersLocationChoices = Pair(mainLocation!!, secondaryLocations!!)
                }
            })
        dictionaryViewModel.cityLocationsMutableData.observe(this,
            {
                if (mainLocation != null && (mainDistrictIds != null || mainRegionIds != null)) {
                    // For example, district ids [5, 7] keep only the city-list entries with id 5
                    // or 7. Matching uses contains on Any?, so an Int 5 does not equal a String
                    // "5".
                    secondaryLocations = it.first.orEmpty().filter { location ->
                        mainDistrictIds?.contains(location.id) == true || mainRegionIds?.contains(location.id) == true
                    }.toCollection(ArrayList())
                    searchFiltersLocationChoices = Pair(mainLocation!!, secondaryLocations!!)
                }
            })
        dictionaryViewModel.locationsMutableData.observe(this,
            {
                // A province id takes priority over a city id. When a match is found, the choices
                // start with that location and no sub-locations.
                val mainId: Any? = mainProvinceId ?: mainCityId
                if (mainId != null) {
                    mainLocation = it.first?.find { location -> location.id == mainId }
                    mainLocation?.let { location ->
                        searchFiltersLocationChoices = Pair(location, ArrayList())
                    }
                }
            })
        // Starts the chain by loading the core locations, whose reply sets mainLocation.
        dictionaryViewModel.getCoreLocations()
    }

    /**
     * Starts a search from an opening link in one of three forms. A path after the listing segment
     * is sent to the server for translation into parameters. A query string after it is parsed
     * here. The bare segment runs the current parameters. The map button check runs at the end in
     * every case, before any translation has arrived.
     */
    fun evaluateExternalInitialization(intentDataUri: Uri?) {
        intentDataUri?.let { uri ->
            val url = uri.toString()

            // The bare-segment prefix also matches the other two forms, so it has to be checked
            // last.
            if (url.startsWith("https://market.example/obiavi/") || url.startsWith("https://m.market.example/obiavi/")) {
                // Converting obiavi/categoryOne/categoryTwo to search parameters
                val urlCategory = url.substringAfter("/obiavi/")
                val searchSEOParametersTranslatorMutableData = categoryViewModel.searchSEOParametersTranslatorMutableData
                // A translation reply replaces parametersHashMap entirely, reloads results and
                // count, and requests navigation with the same rule as
                // defineSearchNavigationRules: a three-entry family tree uses its entry at index
                // 1.
                searchSEOParametersTranslatorMutableData.observe(this) { it ->
                    if (it.first != null) {
                        parametersHashMap = it.first!!
                        loadSearchResultsPager(parametersHashMap)
                        adsViewModel.searchCount(parametersHashMap)

                        var categoryId = 1
                        if ((parametersHashMap["category_id"] != null) && (parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData)) {
                            categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
                        }
                        val categoryParameterHashMap = linkedMapOf<String, SealedAdValueData<*>>()
                        categoryParameterHashMap.putAll(parametersHashMap)
                        if (categoryTreeRoot.findById(categoryId) != null) {
                            val categoryBranches = categoryTreeRoot.findFamilyTreeById(categoryId)
                            if ((categoryBranches != null) && (categoryBranches.size == 3))
                                categoryParameterHashMap["category_id"] =
                                    SealedAdValueData.AdIntValueData(categoryBranches[1].id)
                        }
                        adsViewModel.searchNavigation(categoryParameterHashMap)
                    } else if (it.second != null) {
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                    }
                }
                categoryViewModel.getSearchSEOParametersTranslator(urlCategory)
            } else if (url.startsWith("https://market.example/obiavi?") || url.startsWith("https://m.market.example/obiavi?")) {
                // Get search parameters directly from the query string
                val urlSearchParameters = url.substringAfter("/obiavi?")
                // Parsed pairs are added to the existing map. For example,
                // "q=red%20car&category_id=12&sort=" gives q as the decoded "red car" and
                // category_id as the int 12. The empty sort value throws, and the error is logged
                // to Crashlytics with a custom error code and skipped. Parts that are not exactly
                // one key=value pair, such as "a" or "a=b=c", are skipped without logging. Only q
                // is URL-decoded.
                for (sParam: String in urlSearchParameters.split("&")) {
                    val parameterParts: List<String> = sParam.split("=")
                    try {
                        if (parameterParts.size == 2) {
                            if (parameterParts[1].toIntOrNull() != null) {
                                val valueInteger = parameterParts[1].toInt()
                                parametersHashMap[parameterParts[0]] = SealedAdValueData.AdIntValueData(valueInteger)
                            } else if (parameterParts[1].isNotEmpty()) {

                                if (parameterParts[0] == "q") {
                                    val urlDecodeString = URLDecoder.decode(parameterParts[1], "UTF-8")
                                    parametersHashMap[parameterParts[0]] = SealedAdValueData.AdStringValueData(urlDecodeString)
                                } else {
                                    parametersHashMap[parameterParts[0]] =
                                        SealedAdValueData.AdStringValueData(parameterParts[1])
                                }
                            } else {
                                throw Exception("Unexpected response")
                            }
                        }
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "SearchActivity O09 e : $ex")
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "O09")
                            log("Response problematic url: $url")
                            log("Response problematic parameterParts $parameterParts")
                            recordException(ex)
                        }
                    }
                }
                loadSearchResultsPager(parametersHashMap)
                adsViewModel.searchCount(parametersHashMap)
                adsViewModel.searchNavigation(parametersHashMap)
               } else if (url.startsWith("https://market.example/obiavi") || url.startsWith("https://m.market.example/obiavi")) {
                loadSearchResultsPager(parametersHashMap)
                adsViewModel.searchCount(parametersHashMap)
                adsViewModel.searchNavigation(parametersHashMap)
            }

            toggleMapsButtonIfRootCategoryIsRealEstate()
        }
    }

    /**
     * Starts a search from intent extras. The serialized parameter map gets category 1 when it has
     * none and a view entry, and is scanned for premium and location ids. The filter badge is then
     * counted, and the search loads unless a link URI is also present. The location ids are
     * resolved into location choices and the matching saved search is looked up. Without both the
     * extras and a URI, an empty search runs.
     */
    fun evaluateInternalInitialization(intentExtras: Bundle?, intentDataUri : Uri?) {
        intentExtras?.let {
            if (it.containsKey("parametersHashMap")) {

                parametersHashMap = if (it.containsKey("parametersHashMap")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The !! throws if the extra is missing or is not a
                        // SealedAdValueDataClass.
                        it.getSerializable("parametersHashMap", SealedAdValueDataClass::class.java)!!.parameters
                    } else {
                        @Suppress("DEPRECATION")
                        (it.getSerializable("parametersHashMap") as SealedAdValueDataClass).parameters
                    }
                } else {
                    linkedMapOf()
                }

                if (parametersHashMap["category_id"] == null)
                    parametersHashMap["category_id"] = SealedAdValueData.AdIntValueData(1) // default 1

                if (parametersHashMap["date_from"] != null)
                    isDisplayingFavouriteSearchResultsByDate = true

                var cityId: Any? = null
                var districtId: ArrayList<Any?>? = null
                var regionId: ArrayList<Any?>? = null
                var provinceId: Int? = null

                // Collects premium and location ids. Int values set premium, city and province.
                // Array values of strings or ints set the city, district and region lists, with or
                // without [] in the key. An int district_id or region_id is not collected.
                parametersHashMap.forEach { entry ->
                    when (val entryValue = entry.value) {
                        is SealedAdValueData.AdIntValueData -> {
                            val parseEntryValue = entryValue.value
                            when (entry.key) {
                                "premium" -> isPremium = true
                                "city_id" -> cityId = parseEntryValue
                                "province_id" -> provinceId = parseEntryValue
                            }
                        }
                        is SealedAdValueData.AdArrayOfStringsValueData, is SealedAdValueData.AdArrayOfIntsValueData -> {
                            val entryValueParsedAsActualValue = entryValue.value
                            val entryValueParsedAsArray = arrayListOf<Any?>()
                            if (entryValue is SealedAdValueData.AdArrayOfStringsValueData) {
                                entryValueParsedAsArray.addAll(entryValueParsedAsActualValue as ArrayList<String>)
                            } else {
                                entryValueParsedAsArray.addAll(entryValueParsedAsActualValue as ArrayList<Int>)
                            }
                            when (entry.key) {
                                "city_id", "city_id[]" -> cityId = entryValueParsedAsActualValue
                                "district_id", "district_id[]" -> districtId = entryValueParsedAsArray
                                "region_id", "region_id[]" -> regionId = entryValueParsedAsArray
                            }
                        }
                        else -> {}
                    }
                }

                // Count the keys that are not shown as search filters
                var nFilters = 1
                // For example, keys category_id, q, price_from, price_to and city_id[], plus the
                // view entry added below, give 5 distinct names. nFilters becomes 1 + q + view +
                // city_id[] = 4, so the badge shows 1.
                if (parametersHashMap["q"] != null)
                    nFilters += 1
                if (parametersHashMap["page"] != null)
                    nFilters += 1
                // "view" is set from viewType, which buildViewType has already read from
                // preferences, so every internal start sends the stored layout.
                parametersHashMap["view"] = SealedAdValueData.AdStringValueData(SearchViewTypeEnum.getString(viewType))
                nFilters += 1

                if (parametersHashMap["sort"] != null)
                    nFilters += 1

                val searchFiltersList = mutableSetOf<String>()
                parametersHashMap.forEach {
                    if (it.key in listOf("city_id", "city_id[]", "region_id", "region_id[]", "district_id", "district_id[]"))
                        nFilters += 1

                    val key = it.key.removeSuffix("_from").removeSuffix("_to")
                    if (key !in searchFiltersList)
                        searchFiltersList.add(key)
                }

                val searchFiltersCounter = searchFiltersList.size - nFilters
                tvSearchFiltersCounter.text = searchFiltersCounter.toString()

                if (searchFiltersCounter > 0) {
                    tvSearchFiltersCounter.visibility = View.VISIBLE
                } else {
                    tvSearchFiltersCounter.visibility = View.GONE
                }

                // Results and count are loaded here only when there is no link URI.
                if (intentDataUri == null) {
                    loadSearchResultsPager(parametersHashMap)
                    adsViewModel.searchCount(parametersHashMap)
                }

                // Registers the location observers with the collected ids and starts the core
                // location load.
                loadDictionaryObservers(cityId, districtId, regionId, provinceId)

                // Filter out date from favourite pair
                val favouritesFilteredParametersHashMap = LinkedHashMap(parametersHashMap)
                // The saved-search lookup leaves out date_from and a root category, the same as
                // the other lookups.
                favouritesFilteredParametersHashMap.remove("date_from")
                if ((favouritesFilteredParametersHashMap["category_id"] != null) && (favouritesFilteredParametersHashMap["category_id"] is SealedAdValueData.AdIntValueData)) {
                    if (1 == (favouritesFilteredParametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value)
                        favouritesFilteredParametersHashMap.remove("category_id")
                }
                favouritesViewModel.getFavouriteSearches(favouritesFilteredParametersHashMap, null)

            }
        }
        // Fallback when neither source gives parameters: an empty map with no category, and
        // results and count are loaded for it.
        if ((intentExtras == null || !intentExtras.containsKey("parametersHashMap")) && (intentDataUri == null)) {
            parametersHashMap = linkedMapOf()
            loadSearchResultsPager(parametersHashMap)
            adsViewModel.searchCount(parametersHashMap)
        }
    }
}
