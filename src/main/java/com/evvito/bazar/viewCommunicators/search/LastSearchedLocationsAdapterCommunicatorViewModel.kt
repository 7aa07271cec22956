/*
 * Passes a chosen last-searched location to whoever observes triggerChoiceMutableLiveData; like
 * any LiveData.value write, triggerChoice must run on the main thread.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.LastSearchedLocationData

class LastSearchedLocationsAdapterCommunicatorViewModel: ViewModel() {

    val triggerChoiceMutableLiveData = MutableLiveData<LastSearchedLocationData?>()

    fun triggerChoice(lastSearchedLocationData: LastSearchedLocationData) {
        triggerChoiceMutableLiveData.value = lastSearchedLocationData
    }
}
