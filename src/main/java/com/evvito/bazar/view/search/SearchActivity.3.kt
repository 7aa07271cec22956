package com.evvito.bazar.view.search

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LocationFragment
import com.evvito.bazar.view.SearchBarFragment
import com.evvito.bazar.view.SortFragment
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingAdapterCommunicatorViewModel

class SearchActivity : GenericActivity() {

    /**
     * fragment region
     */
    private lateinit var searchFiltersFragment: SearchFiltersFragment
    private lateinit var sortFragment: SortFragment
    private lateinit var locationFragment: LocationFragment

    /**
     * view region
     */
    private lateinit var clGeneric: ConstraintLayout
    private lateinit var fcvSideNavigation: FragmentContainerView
    lateinit var llSearchTopBar: LinearLayout
    lateinit var fcvSearchSearchBar: FragmentContainerView

    /**
     * animation region
     */
    val genericViewAnimations = GenericViewAnimations()
    private var isSearchMapsFragmentOpen: Boolean = false
    private var isSearchFiltersFragmentOpen: Boolean = false

    private fun loadSearchMapsFragmentObservers() {
        getSearchMapsFragmentCommunicatorViewModel().getTriggerCloseMutableLiveData()
            .observe(this) {
                isSearchMapsFragmentOpen = it
                // The map container is always hidden here, whatever value was emitted.
                toggleMapAndTopNavigation(findViewById(R.id.fcv_hidden_middle_container), true)
                isComingFromSearch = true
            }

        getSearchMapsFragmentCommunicatorViewModel().getTriggerOpenMutableLiveData()
            .observe(this) {
                // Reset first, so showFiltersFragment always gets false from this observer.
                isComingFromSearch = false
                findViewById<ConstraintLayout>(R.id.cl_search_google_maps_search_filters).isEnabled =
                    true
                showFiltersFragment(isFromSearch = isComingFromSearch)
            }
    }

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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both panel flags are stored under their field names as keys.
        outState.putBoolean("isSearchFiltersFragmentOpen", isSearchFiltersFragmentOpen)
        outState.putBoolean("isSearchMapsFragmentOpen", isSearchMapsFragmentOpen)
    }

    private fun addFragmentAnimations() {
        // Slides the side navigation in over 500 ms and dims the background to 45% black.
        genericViewAnimations.animateSideNavigation(
            true,
            fcvSideNavigation,
            500L
        ) {}
        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
    }

    private fun visuallyHideElements() {
        // Fragments are removed only in the completion callback, so they stay visible until the
        // slide-out ends.
        genericViewAnimations.animateSideNavigation(false, fcvSideNavigation) {
            removeFragments()
        }
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            clGeneric
        )
    }

    private fun removeFragments() {
        // Each fragment may never have been created, so each one is checked and removed in its own
        // commit.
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

    private lateinit var searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel
    var topBarHeight: Int = 0
    var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()
    var isComingFromSearch = false
    fun buildSearchBar() {
        // Committing a transaction after the state is saved throws, so the whole bar setup,
        // observers included, is skipped once state is saved.
        if (supportFragmentManager.isStateSaved.not()) {
            val transaction = supportFragmentManager.beginTransaction()
            // "q" may hold a string or a number; a number is shown without decimals, and a missing
            // or other-typed entry gives an empty query.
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
            getSearchBarFragmentCommunicatorViewModel().getIsSearchingInCurrentCategory(
                when (parametersHashMap["category_id"]) {
                    is SealedAdValueData.AdIntValueData -> {
                        (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value.toInt() != 1
                    }
                    else -> false
                }
            )

            getSearchBarFragmentCommunicatorViewModel().getTriggerRequestForAlreadyExistingSearchParametersMutableLiveData()
                .observe(this) {
                    getSearchBarFragmentCommunicatorViewModel().getAlreadyExistingSearchParameters(
                        parametersHashMap
                    )
                }

            // The collapsed search bar height of 60dp in pixels, for example 120 px at a density
            // of 2.0; it is computed once and reused on every close.
            val dpHeight =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60f,
                    resources.displayMetrics,
                ).toInt()

            getSearchBarFragmentCommunicatorViewModel().getSearchPanelTriggeredMutableLiveData()
                .observe(this) {
                    val topBarLayoutParams = llSearchTopBar.layoutParams
                    // While the search panel is open, both the top bar and the bar container fill
                    // the parent.
                    topBarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    llSearchTopBar.layoutParams = topBarLayoutParams
                    val searchBarLayoutParams = fcvSearchSearchBar.layoutParams
                    searchBarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    fcvSearchSearchBar.layoutParams = searchBarLayoutParams
                    // The new height is only known after the next layout pass, so it is read in a
                    // posted task rather than right after setting the params.
                    llSearchTopBar.post {
                        topBarHeight = llSearchTopBar.height
                        // The height is always kept in topBarHeight, but it is only forwarded once
                        // the paging view model has been set.
                        if (::searchResultsPagingAdapterCommunicatorViewModel.isInitialized) {
                            searchResultsPagingAdapterCommunicatorViewModel.changeTopBarHeight(
                                topBarHeight
                            )
                        }
                    }
                }

            getSearchBarFragmentCommunicatorViewModel().getSearchPanelClosedMutableLiveData()
                .observe(this) {
                    val topBarLayoutParams = llSearchTopBar.layoutParams
                    topBarLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    llSearchTopBar.layoutParams = topBarLayoutParams
                    val searchBarLayoutParams = fcvSearchSearchBar.layoutParams
                    searchBarLayoutParams.height = dpHeight
                    fcvSearchSearchBar.layoutParams = searchBarLayoutParams
                    // Same posted read as on open, so the stored height matches the collapsed
                    // layout.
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

}
