/*
 * Sends DeliveriesMenuEnum choices through two separate LiveData fields, set by optionTrigger and
 * visualOptionTrigger. Observers of one field are not notified by calls to the other, and calls
 * must be made on the main thread.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.deliveries.DeliveriesMenuEnum

class DeliveryMenuFragmentCommunicatorViewModel : ViewModel() {

    val optionTriggerMutableLiveData = MutableLiveData<DeliveriesMenuEnum>()
    val visualOptionTriggerMutableLiveData = MutableLiveData<DeliveriesMenuEnum>()

    fun optionTrigger(deliveriesMenuEnum: DeliveriesMenuEnum) {
        optionTriggerMutableLiveData.value = deliveriesMenuEnum
    }

    fun visualOptionTrigger(deliveriesMenuEnum: DeliveriesMenuEnum) {
        visualOptionTriggerMutableLiveData.value = deliveriesMenuEnum
    }
}
