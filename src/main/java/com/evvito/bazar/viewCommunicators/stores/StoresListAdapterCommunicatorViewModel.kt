package com.evvito.bazar.viewCommunicators.stores

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel for communicating the addition/deletion of a store to the favourites from the list.
 */
class StoresListAdapterCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveDatas.
     */
    val addStoreMutableLiveData: MutableLiveData<Pair<Int, String>> = MutableLiveData()
    /**
     * The first element is a favourite id, not the store id that the add stream carries.
     */
    val removeStoreMutableLiveData: MutableLiveData<Pair<Int, String>>  = MutableLiveData()

    /**
     *  A function that signals that a store is added to the favourites.
     */
    fun addStoreToFavourites(storeId: Int, storeName: String) {
        addStoreMutableLiveData.setValue(Pair(storeId, storeName))
    }

    /**
     *  A function that signals that a store is removed from the favourites.
     */
    fun removeStoreFromFavourites(favouriteId: Int?, storeName: String) {
        // Throws NullPointerException on a null favouriteId before anything is emitted, so callers
        // must pass an id.
        removeStoreMutableLiveData.setValue(Pair(favouriteId!!, storeName))
    }
}
