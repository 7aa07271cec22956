/*
 * Lets a parcels adapter hand observers a parcel to display or a loading number to delete. Each
 * method overwrites one LiveData field and notifies its active observers, so it must be called on
 * the main thread.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.deliveries.ParcelDataSerializable

class DeliveryParcelsAdapterCommunicatorViewModel : ViewModel() {

    val displayParcelTrackingDataMutableLiveData = MutableLiveData<ParcelDataSerializable>()
    val triggerParcelDeletionMutableLiveData = MutableLiveData<String>()

    fun displayParcelTrackingData(parcelDataSerializable: ParcelDataSerializable) {
        displayParcelTrackingDataMutableLiveData.value = parcelDataSerializable
    }

    fun triggerParcelDeletion(loadingNumber: String) {
        triggerParcelDeletionMutableLiveData.value = loadingNumber
    }
}
