/*
 * Lets the search-locations adapter report a picked location, which triggerChoice stores for
 * observers of triggerChoiceMutableLiveData.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.SearchLocationData

class SearchLocationsAdapterCommunicatorViewModel : ViewModel() {

    val triggerChoiceMutableLiveData = MutableLiveData<SearchLocationData>()
    fun triggerChoice(searchedLocation: SearchLocationData) {
        this.triggerChoiceMutableLiveData.value = searchedLocation
    }
}
