package com.evvito.bazar.view.search

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewCommunicators.search.SearchResultsPagingAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

/**
 * Search results screen; shows the result count and keeps the saved-search button and ad
 * favourites in sync with FavouritesViewModel responses.
 */
class SearchActivity : GenericActivity() {

    lateinit var inflated: View
    private lateinit var adsViewModel: AdsViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel

    private lateinit var searchResultsPagingAdapterCommunicatorViewModel: SearchResultsPagingAdapterCommunicatorViewModel

    lateinit var ivSearchFloatingButtonAddToFavourites: ImageView
    private lateinit var bfbvFavouriteSearch: BazaarFavouriteButtonView

    private lateinit var tvSearchCounter: TextView
    private lateinit var tvAllAds: TextView

// ---------------------------------------------------------- Observers load -------------------------------------------------------------------------------------------------------

    private fun loadSearchCountObservers(){
        val llSearchContentWrapper = inflated.findViewById<LinearLayout>(R.id.ll_search_content_wrapper)

        adsViewModel
            .searchCountResponseMutableData
            .observe(this){

                // Each emission carries a success value in first or an error in second; if both
                // are null, nothing changes.
                if (it.first != null){
                    val totalFound = it.first as Int

                    tvSearchCounter.text = "${getString(R.string.search_counter_part_1)}$totalFound${getString(R.string.search_counter_part_2)}"

                    // The all-ads label is shown only while a date_from filter is applied.
                    if (parametersHashMap["date_from"] != null){
                        tvAllAds.visibility = View.VISIBLE
                    }
                    else{
                        tvAllAds.visibility = View.GONE
                    }

                    // Zero results hide both the counter and the content wrapper.
                    if (totalFound == 0){
                        tvSearchCounter.visibility = View.GONE
                        llSearchContentWrapper.visibility = View.GONE
                    }
                    else {
                        llSearchContentWrapper.visibility = View.VISIBLE
                    }

                }
                else if (it.second != null){
                    // Each response adds a new feedback fragment to the bottom container rather
                    // than replacing one.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                        .commit()
                }
            }
    }

    private fun loadFavouritesObservers(){
        // Captured by the observer below, so it survives between emissions; it is cleared after
        // the first saved-search response, so the queried-at update runs at most once per observer
        // registration.
        var isInitialFavouriteSearchRequest = true

        favouritesViewModel
            .searchAddedToFavouritesResponseMutableData
            .observe(this){
                if (it.first != null){

                    it.first?.let { addSearchResponse ->
                        favouriteSearchId = addSearchResponse.second

                        // The callback is empty; the floating button's icon is set separately
                        // after the feedback is shown.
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
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!.first))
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

                        // The communicator may not be set yet when an add succeeds; the update to
                        // the paging list is skipped in that case.
                        if (::searchResultsPagingAdapterCommunicatorViewModel.isInitialized) {
                            searchResultsPagingAdapterCommunicatorViewModel.addAdToFavouritesSuccess(
                                addFavouriteResponse.third,
                                addFavouriteResponse.second
                            )
                        }
                    }
                }
                else if (it.second != null){
                    it.second?.let { favouritesAddError ->
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(favouritesAddError.first))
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
                // Reset before scanning, so an error response or an empty list leaves no saved
                // search and the button is unchecked below.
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
                    // Unchecks only a button that is checked, so a search that was never saved is
                    // left as it is.
                    if (bfbvFavouriteSearch.getIsChecked()){
                        bfbvFavouriteSearch.uncheck(false) {
                            ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
                        }
                    }
                }

                // Runs only for the first response, and only when a date_from filter is present.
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


    /**
     * Id of the saved search matching this screen; null means none is saved.
     */
    private var favouriteSearchId: Int? = null
    /**
     * LinkedHashMap keeps the search parameters in insertion order.
     */
    var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()
}
