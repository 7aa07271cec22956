package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Carries favourite toggles both ways: from the adapter to its screen (the ad id to add, the
 * favourite id to remove) and from the screen back to the adapter once the server answered.
 */
class GenericAdsListAdapterCommunicatorViewModel : ViewModel() {

    val triggerFavouritesCreationFromAdapterMutableLiveData = MutableLiveData<Int>()
    fun triggerFavouritesCreationFromAdapter(adId: Int) {
        this.triggerFavouritesCreationFromAdapterMutableLiveData.value = adId
    }

    val triggerFavouritesDeletionFromAdapterMutableLiveData = MutableLiveData<Int>()
    fun triggerFavouritesDeletionFromAdapter(favouriteId: Int) {
        this.triggerFavouritesDeletionFromAdapterMutableLiveData.value = favouriteId
    }

    /**
     * Holds (ad id, new favourite id). A reply that lacks either id has no row to mark and is not
     * passed on.
     */
    val triggerFavouritesCreationInAdapterMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    fun triggerFavouritesCreationInAdapter(adId: Int?, triggeredFrom: Int?) {
        if (adId != null && triggeredFrom != null) {
            this.triggerFavouritesCreationInAdapterMutableLiveData.value = Pair(adId, triggeredFrom)
        }
    }

    /**
     * Holds the favourite id that was deleted.
     */
    val triggerFavouritesDeletionInAdapterMutableLiveData = MutableLiveData<Int>()
    fun triggerFavouritesDeletionInAdapter(adId: Int) {
        this.triggerFavouritesDeletionInAdapterMutableLiveData.value = adId
    }
}
