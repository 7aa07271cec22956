/*
 * Applies post-office step-three data. It puts the city id and office code on the fragment, then
 * requests city matches for the saved city name with type post and direction to. No edit texts are
 * touched.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverSuggestionPostAction(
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
