/*
 * Restores a post-office origin. It stores the saved city id and office code on the fragment, then
 * requests cities matching the saved city name with type post and direction from. No address edit
 * texts are filled here.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class SenderPostRestoreAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val existingStepTwoParameters: StepTwoParametersDataSerializable,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        fragment.actvCityManualSelectionCityId = existingStepTwoParameters.generatedCityId
        fragment.actvCityManualSelectionOfficeId = existingStepTwoParameters.officeCode

        deliveriesViewModel.getCitiesLocations(
            wildcard = existingStepTwoParameters.city,
            type = "post",
            direction = "from"
        )
    }
}
