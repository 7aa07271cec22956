package com.evvito.bazar.viewCommunicators.userProfile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel for communicating the addition/deletion of a ad to the favourites from the list.
 */
class UserProfileListAdapterCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveDatas.
     */
    val addAdMutableLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Pair order is favouriteId first, then adId.
     */
    val removeAdMutableLiveData: MutableLiveData<Pair<Int, Int>>  = MutableLiveData()
    val triggerClearMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     *  A function that signals that an ad is added to the favourites.
     */
    fun addAdToFavourites(adId: Int) {
        // Only the ad id is sent here; removal needs the favourite id as well.
        addAdMutableLiveData.setValue(adId)
    }

    /**
     *  A function that signals that an ad is removed from the favourites.
     */
    fun removeAdFromFavourites(favouriteId: Int, adId: Int) {
        removeAdMutableLiveData.setValue(Pair(favouriteId, adId))
    }

    /**
     *  A function that signals a ViewPagerFragment to clear its state.
     */
    fun triggerClear() {
        // Always true; active observers hear every call, while inactive ones get only the last
        // value once active.
        triggerClearMutableLiveData.setValue(true)
    }
}
