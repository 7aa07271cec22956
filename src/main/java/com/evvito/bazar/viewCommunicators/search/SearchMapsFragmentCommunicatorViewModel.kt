/*
 * Holds separate close and open signals for the search map; each setter writes one Boolean on the
 * main thread.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchMapsFragmentCommunicatorViewModel: ViewModel() {

    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    val triggerOpenMutableLiveData = MutableLiveData<Boolean>()

    /**
     * With the default, a plain triggerClose() posts true; callers can pass false instead.
     */
    fun triggerClose(isSearchMapsFragmentOpen: Boolean = true) {
        triggerCloseMutableLiveData.value = isSearchMapsFragmentOpen
    }

    fun triggerOpen() {
        triggerOpenMutableLiveData.value = true
    }
}
