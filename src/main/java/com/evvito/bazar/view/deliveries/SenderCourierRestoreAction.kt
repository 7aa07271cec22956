/*
 * Refills the courier origin form from saved step-two parameters. It sets the fragment's manual
 * district and street flags and the city id first. It then requests cities for the saved city name
 * with type courier and direction from. District and street lookups by name follow only when a
 * city id exists, and each non-null house detail is copied into the matching edit text.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class SenderCourierRestoreAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val existingStepTwoParameters: StepTwoParametersDataSerializable,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        fragment.isActvDistrictManualSelectionTriggered = true
        fragment.isActvStreetManualSelectionTriggered = true
        fragment.actvCityManualSelectionCityId = existingStepTwoParameters.generatedCityId

        deliveriesViewModel.getCitiesLocations(
            wildcard = existingStepTwoParameters.city,
            type = "courier",
            direction = "from"
        )

        // Without a city id, neither district nor street is looked up, even when their names are
        // saved.
        if (existingStepTwoParameters.generatedCityId != null) {
            if (existingStepTwoParameters.districtName != null) {
                deliveriesViewModel.getDistrictsLocations(
                    cityId = existingStepTwoParameters.generatedCityId,
                    districtName = existingStepTwoParameters.districtName
                )
            }

            if (existingStepTwoParameters.streetName != null) {
                deliveriesViewModel.getStreetsLocations(
                    cityId = existingStepTwoParameters.generatedCityId,
                    streetName = existingStepTwoParameters.streetName
                )
            }

        }
        val streetNumber = existingStepTwoParameters.streetNumber

        if (streetNumber != null) {
            // A street number of 7 is shown as "7". A null value skips the call and keeps whatever
            // text the field already holds.
            fragment.etStreetNumber.setText(existingStepTwoParameters.streetNumber.toString())
        }
        if (existingStepTwoParameters.buildingNumber != null) {
            fragment.etBuildingNumber.setText(existingStepTwoParameters.buildingNumber.toString())
        }
        if (existingStepTwoParameters.entrance != null) {
            fragment.etEntrance.setText(existingStepTwoParameters.entrance)
        }
        if (existingStepTwoParameters.floor != null) {
            fragment.etFloor.setText(existingStepTwoParameters.floor.toString())
        }
        if (existingStepTwoParameters.apartmentNumber != null) {
            fragment.etApartmentNumber.setText(existingStepTwoParameters.apartmentNumber.toString())
        }
    }
}
