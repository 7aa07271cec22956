package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.LocationSerializable

/**
 * Relays locations ticked and unticked in the adapter, and the owner's request to clear the ticks.
 * setValue requires the main thread.
 */
class LocationAdapterCommunicatorViewModel : ViewModel() {

    val addLocationMutableLiveData = MutableLiveData<LocationSerializable>()
    fun addLocation(location: LocationSerializable) {
        this.addLocationMutableLiveData.value = location
    }

    val removeLocationMutableLiveData = MutableLiveData<LocationSerializable>()
    fun removeLocation(location: LocationSerializable) {
        this.removeLocationMutableLiveData.value = location
    }

    val triggerClearMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClear() {
        this.triggerClearMutableLiveData.value = true
    }
}
