/*
 * Signals that delivery tracking should close by setting a LiveData field to true, so observers
 * react to each assignment rather than to the value.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeliveryTrackingFragmentCommunicatorViewModel : ViewModel() {

    val closeDeliveryTrackingTriggerMutableLiveData = MutableLiveData<Boolean>()

    fun closeDeliveryTrackingTrigger() {
        closeDeliveryTrackingTriggerMutableLiveData.value = true
    }
}
