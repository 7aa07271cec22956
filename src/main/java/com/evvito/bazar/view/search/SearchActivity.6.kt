package com.evvito.bazar.view.search

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.search.SearchResultsPagingAdapter
import com.evvito.bazar.utils.search.SearchResultsPagingSource
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.help.FAQPremiumActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericThreeFragment
import java.io.Serializable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SearchActivity : GenericActivity() {
    private lateinit var searchResultsPagingAdapter: SearchResultsPagingAdapter
    private var displayMetricsWidthPixels: Int = 0
    private val genericViewAnimations = GenericViewAnimations()
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()
    private lateinit var fcvSearchSearchBar: FragmentContainerView
    private var locationFragment: LocationFragment? = null
    private var searchFiltersFragment: SearchFiltersFragment? = null
    private lateinit var fcvSideNavigation: FragmentContainerView
    private lateinit var fcvSideNavigationElevated: FragmentContainerView
    private lateinit var clGeneric: ConstraintLayout
    private lateinit var locationFragmentTag: String
    private var parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()
    private var totalScrolledDistance: Int = 0
    private var topBarHeight: Int = 0
    private lateinit var tvAllAds: TextView
    private lateinit var inflated: View
    private lateinit var llSearchTopBar: LinearLayout
    private var categoryTreeRoot: CategoryTreeSerializable? = null
    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST
    private var isInitialLoad: Boolean = false
    private var forceTopSearchBar: Boolean = false
    private var hasAlreadyRequiredManualCategoryTreeCreation: Boolean = false
    private var isSearchMapsFragmentOpen: Boolean = false
    private lateinit var rvSearchResultList: RecyclerView

    /**
     * Fills the horizontal category strip with the "all categories" entry first, then the family
     * tree of categoryId, then the relevant categories with their ad counts.
     */
    private fun buildSearchCategoriesHorizontalScrollView(categoryId: Int, relevantCategoriesData: ArrayList<NavigationData>) {
        val navigationCategoriesList: ArrayList<NavigationData> = ArrayList()
        val hsvSearchCategories: HorizontalScrollView = findViewById(R.id.hsv_search_categories)
        val categoryTree: CategoryTreeSerializable? = this.categoryTreeRoot

        // When categoryTreeRoot is null, the strip is not built at all. When no family tree is
        // found for categoryId, the strip is still built, but with an empty list.
        if (categoryTree != null) {
            // Locking the lambda call manual building of the category tree if this process has been executed at least once
            hasAlreadyRequiredManualCategoryTreeCreation = false
            val categoryFamilyTreeList: MutableList<CategoryTreeSerializable>? = categoryTree.findFamilyTreeById(categoryId)

            if (categoryFamilyTreeList != null) {
                // The fixed first entry uses id 1 and an ads count of 0.
                navigationCategoriesList.add(NavigationData(1, getString(R.string.all_categories_text), 0))
                // Checking whether the selected category is among the relevant categories
                var hasFoundMatchingCategory: Boolean = false
                for (result: NavigationData in relevantCategoriesData) {
                    if (result.id == categoryId) {
                        hasFoundMatchingCategory = true
                        break
                    }
                }

                // When the selected category is already among the relevant categories, the last family tree entry is dropped
                categoryFamilyTreeList.reverse()
                // Only lists of 3 or more entries are trimmed. For example, 3 reversed entries
                // become 2, while lists of 1 or 2 entries are kept whole.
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
                isSelectionMark = false,
                loggedUserSelectedActivityEnum = LoggedUserSelectedActivityEnum.SEARCH
            )

            // Attaching the scroll listener to the list
            genericViewFunctionalities.setSearchCategoriesScrollListener(hsvSearchCategories)
        }
    }

    private fun buildSearchAllAdsButtonLogic() {
        tvAllAds.setOnClickListener {
            // Opening a new search without the date_from filter
            val showSearchResultsAllIntent = Intent(this, SearchActivity::class.java)
            // Removes the key from this activity's own map as well, so its later reloads also go
            // without date_from.
            parametersHashMap.remove("date_from")
            showSearchResultsAllIntent.putExtra("parametersHashMap", SealedAdValueDataClass(parametersHashMap) as Serializable)
            startActivity(showSearchResultsAllIntent)
        }
    }

    private fun buildActivatePremiumAccountLogic() {
        val tvSearchPremiumAccountErrorActivatePremium: TextView =
            inflated.findViewById(R.id.tv_search_premium_account_error_activate_premium)

        tvSearchPremiumAccountErrorActivatePremium.setOnClickListener {
            val intentPremiumPackages = Intent(this, FAQPremiumActivity::class.java)
            startActivity(intentPremiumPackages)
        }
    }

    private fun buildTopNavigation(savedInstanceState: Bundle?) {
        // Only added on first creation; after recreation the FragmentManager restores the fragment
        // itself, and adding it again would leave two.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_search_localized_top_navigation, TopNavigationGenericThreeFragment.newInstance(true))
                .commit()
        }

        // Obtaining the communicator in order to listen to the search bar triggers
        val topNavigationGenericThreeFragmentCommunicatorViewModel =
            getTopNavigationGenericThreeFragmentCommunicatorViewModel()

        // Observing the search bar trigger
        topNavigationGenericThreeFragmentCommunicatorViewModel.triggerSearchMutableBarLiveData.observe(this) {
            fcvSearchSearchBar.visibility = View.VISIBLE
            // Deferred to a later main-thread pass so the container just made visible is laid out
            // first; forceTopSearchBar is set before the reload so loadSearchResultsPager skips
            // the 60 dp reduction.
            fcvSearchSearchBar.post {
                // Manually specifying to the search bar to be displayed on top of the activity
                forceTopSearchBar = true

                // Displaying the search panel and reloading the search results
                getSearchBarFragmentCommunicatorViewModel().triggerSearchPanel()
                loadSearchResultsPager(parametersHashMap)
            }

            // Clears the top margin of the search top bar while the search panel is shown.
            val searchTopBarParams: ViewGroup.MarginLayoutParams = llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
            searchTopBarParams.topMargin = 0
            llSearchTopBar.layoutParams = searchTopBarParams
            isSearchMapsFragmentOpen = false
        }
    }

    private fun showLocationsFragment(
        locationStageType: LocationStageTypeEnum,
        relevantLocationsData: Pair<LocationSerializable, ArrayList<LocationSerializable>>?,
        displayWithAnimation: Boolean = true
    ) {
        // Removing the previous location fragment, if there is one
        if (locationFragment != null) {
            // Keeps a single location fragment in the elevated container; the removal is committed
            // before the new fragment's add, so the two run in that order.
            supportFragmentManager
                .beginTransaction()
                .remove(locationFragment!!)
                .commit()
        }

        val newLocationFragment: LocationFragment = if (relevantLocationsData != null) {
            // Stages other than MAIN get the child list with its parent and back navigation. MAIN
            // gets only the parent, or an empty list when no data is passed.
            if (LocationStageTypeEnum.MAIN != locationStageType) {
                LocationFragment.newInstance(
                    locationStageType,
                    relevantLocationsData.second,
                    relevantLocationsData.first,
                    backEnabled = true,
                    isMainPanel = false,
                    isSearchMapsPanel = true
                )
            } else {
                LocationFragment.newInstance(
                    locationStageType,
                    arrayListOf(relevantLocationsData.first),
                    isMainPanel = true,
                    isSearchMapsPanel = true
                )
            }
        } else {
            LocationFragment.newInstance(
                locationStageType,
                arrayListOf(),
                isMainPanel = true,
                isSearchMapsPanel = true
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
                    if (searchFiltersFragment != null) {
                        supportFragmentManager
                            .beginTransaction()
                            .remove(searchFiltersFragment!!)
                            .commit()
                    }
                }
            } else {
                // Without animation, the panel width is set straight to the stored screen width.
                fcvSideNavigation.apply { layoutParams.width = displayMetricsWidthPixels }
                if (searchFiltersFragment != null) {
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
     * Each call replaces the adapter, paging source and pager with new ones built from the given
     * parameters.
     */
    private fun loadSearchResultsPager(parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>>) {
        // Already restarting the scroll distance from zero
        totalScrolledDistance = 0

        // On the initial load, the stub loader is displayed
        if (isInitialLoad) {
            getStubLoaderFragmentCommunicatorViewModel().triggerDisplay(true)
            // Without a key word and without a forced top search bar, the top bar height is reduced by 60 dp
            if (parametersHashMap["q"] == null && !forceTopSearchBar) {
                // Subtracts from the current topBarHeight value. For example, at a density of 3.0,
                // 60 dp becomes 180 px; toInt truncates any fraction.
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
        // A new layout manager and adapter are set on every load, so the list starts at the top
        // again, in step with totalScrolledDistance being reset to 0.
        rvSearchResultList.layoutManager = LinearLayoutManager(this)
        rvSearchResultList.adapter = searchResultsPagingAdapter

        // Loading the paging source and associating it to the pager
        val searchResultsPagingSource: SearchResultsPagingSource = SearchResultsPagingSource(
            this,
            parametersHashMap
        )
        // With pageSize 1, the library defaults give an initial load size of 3 and a prefetch
        // distance of 1. The factory hands back the source built above, which also carries the
        // observers attached below.
        val pager = Pager(
            config = PagingConfig(pageSize = 1),
            pagingSourceFactory = { searchResultsPagingSource }
        ).flow

        // Collection is bound to the activity's lifecycleScope; collectLatest drops an unfinished
        // submission when a newer PagingData arrives.
        lifecycleScope.launch {
            pager.collectLatest { pagingData ->
                searchResultsPagingAdapter.submitData(pagingData)
            }
        }

        // Manually building and associating the observers
        loadSearchResultsPagingSourceObservers(searchResultsPagingSource)

        // Once the search results have been collected
        rvSearchResultList.post {
            loadSearchResultsPagingAdapterObservers(searchResultsPagingAdapter)
            getSearchBarFragmentCommunicatorViewModel().redefineInitialCategoryId(
                parametersHashMap["category_id"].let {
                    if (it is SealedAdValueData.AdIntValueData) {
                        it.value as Int
                    } else {
                        1
                    }
                }
            )
        }
    }
}
