/*
 * Passes agreement selection and deselection from list adapters to observers through LiveData.
 * Each event is tagged with a recycler view id and an element position, so the observer can tell
 * which list and row it came from.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.deliveries.AgreementData

class DeliveryClientAgreementsAdapterCommunicatorViewModel : ViewModel() {

    val agreementSelectionMutableLiveData = MutableLiveData<Triple<Int, Int, AgreementData>>()
    val agreementSelectionRemovalMutableLiveData = MutableLiveData<Boolean>()
    val agreementDeselectionMutableLiveData = MutableLiveData<Pair<Int, Int>>()

    fun agreementSelection(recyclerViewId: Int, elementPosition: Int, chosenAgreement: AgreementData) {
        agreementSelectionMutableLiveData.value = Triple(recyclerViewId, elementPosition, chosenAgreement)
    }

    /**
     * Stores only true, so this acts as an event with no payload.
     */
    fun agreementSelectionRemoval() {
        agreementSelectionRemovalMutableLiveData.value = true
    }

    fun agreementDeselection(recyclerViewId: Int, elementPosition: Int) {
        agreementDeselectionMutableLiveData.value = Pair(recyclerViewId, elementPosition)
    }
}
