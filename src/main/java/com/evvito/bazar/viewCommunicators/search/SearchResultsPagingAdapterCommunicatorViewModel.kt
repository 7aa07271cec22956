/*
 * Routes events from the search results list to observers, each event through its own
 * MutableLiveData. Adding and removing favourites each have a request field and a success field,
 * set by separate methods. Every setter writes value directly, so it must be called on the main
 * thread, and observers see only the latest value.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchResultsPagingAdapterCommunicatorViewModel: ViewModel() {

    /**
     * Declared nullable, but the method here only ever posts an Int favourites id.
     */
    val removeAdFromFavouritesMutableLiveData = MutableLiveData<Int?>()
    val removeAdFromFavouritesSuccessMutableLiveData = MutableLiveData<Int?>()
    val addAdToFavouritesMutableLiveData = MutableLiveData<Int>()
    /**
     * First is the ad id, second the favourites id; for example, addAdToFavouritesSuccess(7, 42)
     * posts Pair(7, 42).
     */
    val addAdToFavouritesSuccessMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    val scrollingThroughImagesMutableLiveData = MutableLiveData<Int>()
    val adOpenedMutableLiveData = MutableLiveData<Boolean>()
    val changeTopBarHeightMutableLiveData = MutableLiveData<Int>()

    fun removeAdFromFavourites(favouritesId: Int) {
        removeAdFromFavouritesMutableLiveData.value = favouritesId
    }

    fun removeAdFromFavouritesSuccess(favouritesId: Int) {
        removeAdFromFavouritesSuccessMutableLiveData.value = favouritesId
    }

    fun addAdToFavourites(adId: Int) {
        addAdToFavouritesMutableLiveData.value = adId
    }

    fun addAdToFavouritesSuccess(adId: Int, favouritesId: Int) {
        addAdToFavouritesSuccessMutableLiveData.value = Pair<Int, Int>(adId, favouritesId)
    }

    fun scrollingThroughImages(adId: Int) {
        scrollingThroughImagesMutableLiveData.value = adId
    }

    fun adOpened() {
        adOpenedMutableLiveData.value = true
    }

    fun changeTopBarHeight(topBarHeight: Int) {
        changeTopBarHeightMutableLiveData.value = topBarHeight
    }
}
