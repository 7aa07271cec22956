/*
 * Passes a location screen's results through LiveData to whoever shares this ViewModel: one
 * primary location, a list of secondary locations, and a close signal that carries three flags.
 * Each setter uses setValue, so calls must come from the main thread.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.LocationSerializable

class LocationFragmentCommunicatorViewModel : ViewModel() {

    val setPrimaryLocationMutableLiveData = MutableLiveData<LocationSerializable>()
    fun setPrimaryLocation(location: LocationSerializable) {
        this.setPrimaryLocationMutableLiveData.value = location
    }

    val setSecondaryLocationsMutableLiveData = MutableLiveData<ArrayList<LocationSerializable>>()
    /**
     * The caller's list is stored as passed, not copied, so later changes the caller makes to it
     * show through this value.
     */
    fun setSecondaryLocations(locations: ArrayList<LocationSerializable>) {
        this.setSecondaryLocationsMutableLiveData.value = locations
    }

    /**
     * Holds (a location was chosen, the MAIN stage was shown, start again from the MAIN stage).
     */
    val triggerCloseMutableLiveData = MutableLiveData<Triple<Boolean, Boolean, Boolean>>()
    fun triggerClose(isLocationChosen: Boolean, isMainStage: Boolean, isForcedStartFromBeginning: Boolean) {
        this.triggerCloseMutableLiveData.value = Triple(isLocationChosen, isMainStage, isForcedStartFromBeginning)
    }
}
