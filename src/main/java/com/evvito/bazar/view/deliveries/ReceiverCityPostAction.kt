/*
 * Restores a receiver's post-office city choice on the delivery form and requests matching city
 * locations for the "post" mode in the "to" direction.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverCityPostAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val receiverData: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        // The fragment gets the city and office ids before the lookup is requested, so both are in
        // place when locations are asked for.
        fragment.actvCityManualSelectionCityId = receiverData.generatedCityId
        fragment.actvCityManualSelectionOfficeId = receiverData.officeCode
        deliveriesViewModel.getCitiesLocations(receiverData.city, "post", "to")
    }
}
