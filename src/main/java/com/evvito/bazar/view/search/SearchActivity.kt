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

/**
 * The system creates activities through a no-argument constructor, so the primary constructor must
 * stay parameterless. Setup belongs in lifecycle callbacks, not constructor parameters.
 */
class SearchActivity(): GenericActivity() {


    /**
     * Zero until the screen width is read; any width-based calculation done before then works with
     * 0.
     */
    private var displayMetricsWidthPixels: Int = 0

    /**
     * Every view reference starts as null and holds a view only after it has been assigned, so
     * each access has to allow for null.
     */
    private var clGeneric:             ConstraintLayout?      = null
    private var tvAllAds:              TextView?              = null
    private var tvSearchCounter:       TextView?              = null
    private var tvSearchFiltersCounter:TextView?              = null
    private var bfbvFavouriteSearch:   BazaarFavouriteButtonView? = null
    /**
     * Internal members like this one are visible to other classes in the same module, not only to
     * this activity.
     */
    internal var llSearchTopBar:       LinearLayout?          = null
    internal var fcvSearchSearchBar:   FragmentContainerView? = null

    private var clSearchMap:                           ConstraintLayout? = null
    private var clSearchFilters:                       ConstraintLayout? = null
    private var clSearchPremiumErrorMessageWrapper:    ConstraintLayout? = null
    internal var tvSearchPremiumAccountErrorActivatePremium: TextView?   = null        //to make bold and underline once premium check is completed
    internal var clSearchTopBarOptions:                ConstraintLayout? = null        //HELPER VARIABLE TO CHECK: WHERE THE BAR WILL BE INFLATED (depending on clSearchMap -> visible || gone)
    internal var ivSearchFloatingButtonAddToFavourites:ImageView?        = null
    internal var isCurrentSearchAddedToHistory: Boolean                  = false
    internal var isDisplayingFavouriteSearchResultsByDate                = false //HELPER VARIABLE TO KNOW IF THE USER HAS CLICKED A FAVOURITE SEARCH CARD TO DISPLAY SAVED SEARCH LIST, so we don't want to add it to the history again and change the counter
    /**
     * Null means no saved favourite search is tied to the results currently shown.
     */
    private var favouriteSearchId: Int?                                  = null //HELPER DATABASE ID VARIABLE OF THE FAVOURITE SEARCH TO BE USED, WHEN SEARCH PARAMETERS CHANGE!!!!

    private var categoryTreeRoot:                   CategoryTreeSerializable? = null
    private var hasAlreadyRequiredManualCategoryTreeCreation = false
    private var forceTopSearchBar                   = false     // IF U WANT TO FORCE THE TOP SEARCH BAR TO SHOW UP BECAUSE THE PREVIOUS ACTIVITY IS NOT SEARCH ACTIVITY
    internal var areSearchFloatingButtonsCurrentlyVisible: Boolean = false        //helper variable to know if the add to favourites and back to top buttons are currently displayed
    internal var isFavouriteSearchFloatingButtonCurrentlyVisible:Boolean = false //helper variable to know if the favourite search button is currently visible


    internal val genericViewAnimations:         GenericViewAnimations        = GenericViewAnimations()            //generic animations for any views (Views with visibility state)
    private val genericViewFunctionalities:     GenericViewFunctionalities   = GenericViewFunctionalities()       //HELPER - VIEW METHODS FOR MANIPULATING VIEWS AND THEIR LOOK


    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST                        //Search result view type: SearchViewTypeEnum

    private var searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel? = null
    private var rvSearchResultList: RecyclerView? = null
    internal var searchResultsPagingAdapter: SearchResultsPagingAdapter? = null
    /**
     * viewModels() creates each of these lazily on first access and scopes it to this activity. It
     * survives configuration changes, and fragments asking for the same type through
     * activityViewModels() get this same instance. Reading one before the activity is attached to
     * its application throws an IllegalStateException.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private var isPremium: Boolean = false

    /**
     * Starts true, so the first load can be told apart from later ones.
     */
    private var isInitialLoad: Boolean = true
    /**
     * 1.0f leaves any size multiplied by it unchanged until a real factor is assigned.
     */
    internal var scale: Float = 1.0f        //helper variable
    internal var topBarHeight : Int = 0
    internal var totalScrolledDistance : Int = 0


    //==============================================================================================
    //SORT FRAGMENT
    //==============================================================================================
    private var sortFragment                         : SortFragment? = null
    /**
     * These tag strings, together with the search filters, search maps and location tags below,
     * name fragments in the fragment manager. Each must stay distinct from the others so a lookup
     * by tag finds the intended fragment.
     */
    private val sortFragmentTag                     : String = "sortFragmentTag"
    private var sortFragmentCommunicatorViewModel    : SortFragmentCommunicatorViewModel? = null
    private var sortEnum                             : SortEnum = SortEnum.DEFAULT


    //==============================================================================================
    //SEARCH FILTERS FRAGMENT
    //==============================================================================================
    private var fcvSideNavigation          : FragmentContainerView? = null
    private var fcvSideNavigationElevated  : FragmentContainerView? = null
    private var searchFiltersFragment            : SearchFiltersFragment? = null
    private val searchFiltersFragmentTag        : String = "searchFiltersFragmentTag"
    /**
     * Same lazy, activity-scoped creation as the stub loader view model above, so this instance is
     * kept while the filters fragment is opened and closed.
     */
    private val searchFiltersFragmentCommunicatorViewModel: SearchFiltersFragmentCommunicatorViewModel by viewModels()
    private var isSearchFiltersFragmentOpen                = false


    //==============================================================================================
    //SEARCH MAPS FRAGMENT
    //==============================================================================================
    private var isSearchMapsFragmentOpen                = false
    private var searchMapsFragment                      : SearchMapsFragment? = null
    private val searchMapsFragmentTag                  : String = "searchMapsFragmentTag"
    private val searchMapsFragmentCommunicatorViewModel: SearchMapsFragmentCommunicatorViewModel by viewModels()
    private var showPremiumErrorMessage                      : Boolean = false    //HELPER FLAG for delay functions and premium user type in home activty --> if not premium, FLAG = TRUE
    private var homeComponentsIO: HomeComponentsIO? = null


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
    private var filterOptionsFragment: FilterOptionsFragment? = null


    //==============================================================================================
    //LOCATION FRAGMENT
    //this search location choices helper variable is used both in fragment with favourites (preselect location), as well as in search fragment
    //==============================================================================================
    private var locationFragmentCommunicatorViewModel : LocationFragmentCommunicatorViewModel? = null
    /**
     * A single location paired with a list of locations; null until a choice has been stored.
     */
    internal var searchFiltersLocationChoices         : Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null //NEED TO PRESELECT LOCATION BEFORE OPENING THE LOCATION FRAGMENT
    private var locationFragment                      : LocationFragment? = null
    private val locationFragmentTag                   : String = "locationFragmentTag"



    //===== OTHER VM'S and HELPER CLASSES==========================================
    internal var dictionaryViewModel      : DictionaryViewModel? = null
    internal var inflated: View? = null                   //THIS VIEW VARIABLE NEED TO BE GLOBALLY ACCESSIBLE TO MAKE THE KEYBOARD HIDE ON TOUCH OUTSIDE OF A VIEW
    private var categoryViewModel         : CategoryViewModel? = null
    private var adsViewModel              : AdsViewModel? = null
    private var favouritesViewModel: FavouritesViewModel? = null
    /**
     * LinkedHashMap keeps insertion order, so parameters are iterated in the order they were first
     * added. Putting a value under an existing key replaces the value but keeps the key's original
     * position.
     */
    internal var parametersHashMap : LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap()

    //==============================================================================================
    //FIREBASE UTILITIES
    //==============================================================================================
    private val firebaseUtilities = FirebaseUtilities()
}
