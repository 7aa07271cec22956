package com.evvito.bazar.view.search

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SortEnum
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.SortFragment
import com.evvito.bazar.viewCommunicators.SortFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

/**
 * [SearchActivity] holding all functionality for the search flow.
 *
 * Handles the [SearchViewTypeEnum] change with UI Animations.
 * @see [SearchViewTypeEnum]
 * @see [GenericViewAnimations]
 */
class SearchActivity : GenericActivity() {

    //<editor-fold desc="Private variables">
    /**
     * The category view model.
     */
    private lateinit var categoryViewModel: CategoryViewModel

    /**
     * The category tree root.
     */
    private var categoryTreeRoot: CategoryTreeSerializable? = null

    /**
     * Entire CL Generic. This ConstraintLayout is going to be animated upon Search / No Results animation.
     */
    private lateinit var clGeneric: ConstraintLayout

    /**
     * The fragment container for the side navigation.
     */
    private lateinit var fcvSideNavigation: FragmentContainerView

    /**
     * The display width in pixels.
     */
    private var displayMetricsWidthPixels: Int = 0

    /**
     * The sort fragment tag.
     */
    private val sortFragmentTag: String = "SortFragment"

    /**
     * The sort fragment.
     */
    private lateinit var sortFragment: SortFragment

    /**
     * The Sort fragment view model.
     * This view model is used to receive the close trigger and the selected sort value from the sort fragment.
     */
    private lateinit var sortFragmentCommunicatorViewModel: SortFragmentCommunicatorViewModel

    /**
     * The selected sort enum.
     */
    private var sortEnum: SortEnum? = null

    /**
     * The search filters fragment tag.
     */
    private val searchFiltersFragmentTag: String = "SearchFiltersFragment"

    /**
     * The search maps fragment tag.
     */
    private val searchMapsFragmentTag: String = "SearchMapsFragment"

    /**
     * The search filters constraint layout.
     * This layout is used in order to trigger the filters fragment.
     */
    private lateinit var clSearchFilters: ConstraintLayout

    /**
     * The search map constraint layout.
     * This layout is used in order to trigger the maps fragment.
     */
    private lateinit var clSearchMap: ConstraintLayout

    /**
     * A flag to determine if the search filters fragment is open.
     */
    private var isSearchFiltersFragmentOpen: Boolean = false

    /**
     * A flag to determine if the search maps fragment is open.
     * @see [isSearchFiltersFragmentOpen]
     */
    private var isSearchMapsFragmentOpen: Boolean = false

    /**
     * A boolean flag to prevent adding search parameters in dictionary table, causing duplication at any time-point postcreation of the activity.
     */
    var isCurrentSearchAddedToHistory: Boolean = false

    /**
     * The search filters fragment.
     */
    private lateinit var searchFiltersFragment: SearchFiltersFragment

    /**
     * The location fragment.
     */
    private lateinit var locationFragment: LocationFragment

    /**
     * The search maps fragment.
     */
    private lateinit var searchMapsFragment: SearchMapsFragment

    /**
     * Used to log the analytics events.
     */
    private val firebaseUtilities = FirebaseUtilities()
    //</editor-fold>

    //<editor-fold desc="Internal views and choices">

    /**
     * The inflated view.
     */
    lateinit var inflated: View

    /**
     * The dictionary view model. Used to save the current search in the history.
     */
    lateinit var dictionaryViewModel: DictionaryViewModel

    /**
     * The search filters location choices. This is used for the LocationFragment as well.
     */
    var searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null
    //</editor-fold>

    //<editor-fold desc="Internal variables">
    /**
     * Contains the custom instances of the view animations, most used across the app.
     */
    val genericViewAnimations = GenericViewAnimations()

    /**
     * The list of parameters for the ad search.
     * @see [SealedAdValueData]
     */
    var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()

    /**
     * The search view type.
     * @see [SearchViewTypeEnum]
     */
    private var viewType = SearchViewTypeEnum.LIST

    /**
     * Whether the filters fragment is opened from the search.
     */
    var isComingFromSearch: Boolean = false
    //</editor-fold>

    //<editor-fold desc="Activity overrides">
    override fun onSaveInstanceState(outState: Bundle) {
        // These flags are read back in buildSearchFiltersLogic and buildSearchMapsLogic, so an
        // open fragment is shown again after recreation.
        outState.putBoolean("isSearchFiltersFragmentOpen", isSearchFiltersFragmentOpen)
        outState.putBoolean("isSearchMapsFragmentOpen", isSearchMapsFragmentOpen)

        super.onSaveInstanceState(outState)
    }
    //</editor-fold>

    //<editor-fold desc="Private functions">
    /**
     * Opens the sort fragment from the sort button and saves the current search to the history.
     */
    private fun buildSortLogic() {
        inflated.findViewById<ImageView>(R.id.iv_search_sort).setOnClickListener {
            // A new SortFragment is added on every tap and starts from the last selected sort. Its
            // communicator view model is new too, so the observers below are attached again for
            // it.
            sortFragment = SortFragment.newInstance(sortEnum, true)
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_side_navigation, sortFragment, sortFragmentTag)
                .commit()
            loadSortFragmentObservers()
            addFragmentAnimations()
            // The history is written at most once per activity instance. The same flag is shared
            // with the filters button, so opening sort and then filters does not insert the search
            // twice.
            if (!isCurrentSearchAddedToHistory) {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }
    }

    private fun loadSortFragmentObservers() {
        // The observers are bound to this fragment instance's view model. They are replaced each
        // time the sort button creates a new fragment.
        sortFragmentCommunicatorViewModel = sortFragment.communicatorViewModel
        sortFragmentCommunicatorViewModel.triggerCloseMutableLiveData.observe(this) {
            visuallyHideElements()
        }
        sortFragmentCommunicatorViewModel.triggerSelectionMutableLiveData.observe(this) { sort ->
            parametersHashMap["sort"] = SealedAdValueData.AdStringValueData(SortEnum.getString(sort))
            loadSearchResultsPager(parametersHashMap)
            
            // Keeping the enum lets the next SortFragment open with this choice preselected.
            sortEnum = sort
        }
    }

    /**
     * Handles the search filters button, which opens the filters fragment and saves the current search to the history.
     */
    private fun buildSearchFiltersLogic(savedInstanceState: Bundle?) {
        clSearchFilters = inflated.findViewById(R.id.cl_search_filters)
        clSearchFilters.setOnClickListener {
            // The button is disabled so repeated taps cannot add several filter fragments. This
            // listener never enables it again.
            it.isEnabled = false
            showFiltersFragment(isComingFromSearchPassed = isComingFromSearch)
            if (!isCurrentSearchAddedToHistory) {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }

        // Handles configuration change during Filters Fragment being open or not.
        savedInstanceState?.let {
            // Without a saved state the flag keeps its default false, and no fragment is restored.
            isSearchFiltersFragmentOpen = it.getBoolean("isSearchFiltersFragmentOpen")
        }
        if (isSearchFiltersFragmentOpen) {
            // After recreation the filters fragment is rebuilt from the current parameters and the
            // last isComingFromSearch value.
            showFiltersFragment(isComingFromSearchPassed = isComingFromSearch)
        }
    }

    /**
     * Handles the search map button, which opens the maps fragment or, when it is already open, toggles the map and the top navigation.
     */
    private fun buildSearchMapsLogic(savedInstanceState: Bundle?) {
        clSearchMap = inflated.findViewById(R.id.cl_search_map_wrapper)
        clSearchMap.setOnClickListener {
            firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.GOOGLE_MAPS_OPENED_EVENT)
            // A tap while the map is already open only toggles the map and the top navigation. It
            // does not add another fragment.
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

    private fun showMapsFragment() {
        // Any earlier instance is removed first, so the container holds a single maps fragment
        // built from the latest parameters.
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
        // While the map is shown, the middle content fills its parent with no top margin.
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
    private fun showFiltersFragment(removeLocationFragment: Boolean = true, isComingFromSearchPassed: Boolean = true) {
        // The value is stored so a restore after a configuration change passes the same value
        // again.
        isComingFromSearch = isComingFromSearchPassed

        if (removeLocationFragment && this::locationFragment.isInitialized) {
            supportFragmentManager.beginTransaction()
                .remove(locationFragment)
                .commit()
        }
        // The previous filters fragment is removed, so a reopen always reflects the current
        // parametersHashMap and location choices.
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

        // When an open location fragment is kept, the panel gets the full display width at once
        // and only the background dim is animated. Otherwise the width grows from 0 via
        // addFragmentAnimations.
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
        // The Pair holds the tree in first and an error in second. If both are null, neither
        // branch runs and the callback is not invoked. The result can be reported either from this
        // observer or from the getCategoryTree callback below.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { categoryTreeSerializableMutableList ->
            if (categoryTreeSerializableMutableList.first != null) {
                categoryTreeRoot = categoryTreeSerializableMutableList.first!!
                callback(true)
            }
            else if (categoryTreeSerializableMutableList.second != null) {
                // A failure to load is shown in the bottom navigation container and reported as
                // false.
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
    //<editor-fold desc="Animations">
    private fun addFragmentAnimations() {
        fcvSideNavigation.apply {
            // The width is zeroed before posting so the panel starts collapsed. The posted block
            // runs after the next layout pass, then grows the panel from 0 to the full display
            // width over a duration of 600 while the background dims.
            layoutParams.width = 0
            post {
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
                genericViewAnimations.triggerWidthAnimation(
                    this, 0, displayMetricsWidthPixels, 600
                )
            }
        }
    }

    private fun visuallyHideElements() {
        fcvSideNavigation.apply {
            // This animates from the panel's current width down to 0, and only when that finishes
            // are the search navigation rails removed. The background then returns to dark gray.
            genericViewAnimations.triggerWidthAnimation(this, layoutParams.width, 0, 600) {
                removeAllSearchNavigationRailsToClearBackstack()
            }
            genericViewAnimations.triggerBackgroundAnimation(R.color.dark_gray, clGeneric)
        }
    }
    //</editor-fold>
}
