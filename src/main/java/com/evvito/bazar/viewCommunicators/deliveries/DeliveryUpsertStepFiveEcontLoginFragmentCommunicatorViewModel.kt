/*
 * Passes the agreement chosen on one screen to observers through a shared ViewModel, and stores
 * null too, so clearing the choice is also delivered.
 */
package com.evvito.bazar.viewCommunicators.deliveries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.deliveries.AgreementData

class DeliveryUpsertStepFiveEcontLoginFragmentCommunicatorViewModel: ViewModel()
{
    val econtAgreementSelectionMutableLiveData = MutableLiveData<AgreementData?>()
    fun econtAgreementSelection(chosenAgreement: AgreementData?)
    {
        econtAgreementSelectionMutableLiveData.value = chosenAgreement
    }

}
