/*
 * Restores a post-office destination. It stores the saved city id and office code on the fragment,
 * then requests cities matching the saved city name with type post and direction to. It writes no
 * address fields.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverPostRestoreAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val existingStepThreeParameters: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        fragment.actvCityManualSelectionCityId = existingStepThreeParameters.generatedCityId
        fragment.actvCityManualSelectionOfficeId = existingStepThreeParameters.officeCode

        deliveriesViewModel.getCitiesLocations(
            wildcard = existingStepThreeParameters.city,
            type = "post",
            direction = "to"
        )
    }
}
