package com.evvito.bazar.view.search

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.utils.search.SearchResultsPagingAdapter
import com.evvito.bazar.utils.search.SearchResultsPagingSource
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class SearchActivity : GenericActivity() {
    private var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()
    private lateinit var adsViewModel: AdsViewModel
    private lateinit var dictionaryViewModel: DictionaryViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel
    private var isInitialLoad = false
    private lateinit var tvSearchCounter: TextView
    private lateinit var llSearchTopBar: LinearLayout
    private lateinit var clSearchPremiumErrorMessageWrapper: ConstraintLayout
    private var showPremiumErrorMessage = false
    private var topBarHeight: Int = 0
    private lateinit var inflated: View
    private lateinit var categoryTreeRoot: CategoryTreeSerializable
    private lateinit var homeComponentsIO: HomeComponentsIO
    private var isCurrentSearchAddedToHistory = false
    private fun loadSearchResultsPagingAdapterObservers(searchResultsPagingAdapter: SearchResultsPagingAdapter) {

        // The adapter's communicator is kept so the content observer can report top bar height
        // changes back to it.
        searchResultsPagingAdapterCommunicatorViewModel = searchResultsPagingAdapter.communicatorViewModel

        searchResultsPagingAdapterCommunicatorViewModel.addAdToFavouritesMutableLiveData.observe(
            this,
            Observer<Int> { response ->
                favouritesViewModel.createAd(response)
            }
        )

        searchResultsPagingAdapterCommunicatorViewModel.removeAdFromFavouritesMutableLiveData.observe(
            this,
            Observer<Int> {
                favouritesViewModel.delete(it)
            }
        )

        // Scrolling through an ad's images counts as a view of that ad.
        searchResultsPagingAdapterCommunicatorViewModel.scrollingThroughImagesMutableLiveData.observe(
            this,
            Observer<Int> { response ->
                adsViewModel.incrementViews(response)
            }
        )

        adsViewModel.adIncrementViewsResponseMutableData.observe(
            this,
            Observer<Pair<String, String>> {

                // After a view count changes, the cached home lists are deleted so the following
                // viewHomeComponents call rebuilds them.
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
                // Opening an ad records the current search parameters in history.
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        )
    }

    private fun loadSearchResultsPagingSourceObservers(searchResultsPagingSource: SearchResultsPagingSource) {

        val communicatorViewModel = searchResultsPagingSource.communicatorViewModel

        communicatorViewModel.showContentMutableLiveData.observe(
            this,
            Observer<Boolean> {

                if (isInitialLoad) {

                    this.getStubLoaderFragmentCommunicatorViewModel().triggerDisplay(false)
                }

                showPremiumErrorMessage = it
                if (showPremiumErrorMessage) {
                    clSearchPremiumErrorMessageWrapper.visibility = View.VISIBLE
                    tvSearchCounter.visibility = View.GONE

                    // Posted so the height is read after the visibility change above has been laid
                    // out, since the error wrapper appearing or disappearing can change the bar's
                    // height.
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

                // Each new content emission starts a fresh result set, so it may be added to
                // history again.
                isCurrentSearchAddedToHistory = false
                // Clearing this here means the stub loader is hidden only on the first content
                // emission.
                isInitialLoad = false
            }
        )

        communicatorViewModel.isEmptyContentMutableLiveData.observe(
            this,
            Observer<Boolean> {

                // This needs inflated to be assigned before the first emptiness update arrives.
                val llSearchContentNoResultsWrapper = inflated.findViewById<LinearLayout>(R.id.ll_search_content_no_results_wrapper)
                if (it) {

                    llSearchContentNoResultsWrapper.visibility = View.VISIBLE
                } else {
                    llSearchContentNoResultsWrapper.visibility = View.GONE
                }
            }
        )
    }

    private fun defineSearchNavigationRules() {
        // Falls back to category 1 when category_id is absent or is not an integer value.
        var cleanedCategoryId = 1
        if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData) {
            cleanedCategoryId = (parametersHashMap["category_id"]!! as SealedAdValueData.AdIntValueData).value
        }
        // The copy leaves parametersHashMap untouched, so history entries saved through
        // upsertHistory keep the category the user picked, even when navigation is sent the middle
        // category instead.
        val parametersHashMapClone = java.util.LinkedHashMap(parametersHashMap)

        // An id missing from the tree is sent to navigation unchanged.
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
}
