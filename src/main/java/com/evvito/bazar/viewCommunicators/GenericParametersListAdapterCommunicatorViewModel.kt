package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GenericParametersListAdapterCommunicatorViewModel : ViewModel() {

    /**
     * Holds the position of the option to check; every other option is unchecked.
     */
    val redefineItemSelectionMutableLiveData = MutableLiveData<Int>()
    fun redefineItemSelection(position: Int) {
        this.redefineItemSelectionMutableLiveData.value = position
    }

    /**
     * Holds the parameter key whose label warning is to be cleared.
     */
    val defineAdapterLabelAsNeutralMutableLiveData = MutableLiveData<String>()
    fun defineAdapterLabelAsNeutral(key: String) {
        this.defineAdapterLabelAsNeutralMutableLiveData.value = key
    }

    /**
     * Holds (parameter key, ids of the checked options).
     */
    val bazaarViewAdapterItemSelectionMutableLiveData = MutableLiveData<Pair<String, ArrayList<Any>>>()
    fun bazaarViewListAdapterItemSelection(key: String, selectedIds: ArrayList<Any>) {
        this.bazaarViewAdapterItemSelectionMutableLiveData.value = Pair(key, selectedIds)
    }
}
