/*
 * Restores a sender's post-office city choice on the delivery form and requests matching city
 * locations for the "post" mode in the "from" direction.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class SenderCityPostAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val senderData: StepTwoParametersDataSerializable,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        // The city and office ids are stored on the fragment before the lookup is requested,
        // mirroring the receiver post action.
        fragment.actvCityManualSelectionCityId = senderData.generatedCityId
        fragment.actvCityManualSelectionOfficeId = senderData.officeCode
        deliveriesViewModel.getCitiesLocations(senderData.city, "post", "from")
    }
}
