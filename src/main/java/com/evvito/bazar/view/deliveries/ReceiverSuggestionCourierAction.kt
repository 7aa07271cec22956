/*
 * Fills the courier destination form from step-three parameters. It sets the fragment's manual
 * district and street flags and the city id, then requests cities with type courier and direction
 * to. District and street lookups by name follow when a city id is present, and the house details
 * are copied into the fragment's edit texts.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverSuggestionCourierAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val existingStepThreeParameters: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {

    override fun invoke() {
        fragment.isActvDistrictManualSelectionTriggered = true
        fragment.isActvStreetManualSelectionTriggered = true
        fragment.actvCityManualSelectionCityId = existingStepThreeParameters.generatedCityId

        deliveriesViewModel.getCitiesLocations(
            wildcard = existingStepThreeParameters.city,
            type = "courier",
            direction = "to"
        )

        // Each lookup checks the city id together with its own name. A saved district with no
        // street name therefore sends only the district request, and the reverse holds as well.
        if (existingStepThreeParameters.generatedCityId != null
            && existingStepThreeParameters.districtName != null
        ) {
            deliveriesViewModel.getDistrictsLocations(
                cityId = existingStepThreeParameters.generatedCityId,
                districtName = existingStepThreeParameters.districtName
            )
        }

        if (existingStepThreeParameters.generatedCityId != null
            && existingStepThreeParameters.streetName != null
        ) {
            deliveriesViewModel.getStreetsLocations(
                cityId = existingStepThreeParameters.generatedCityId,
                streetName = existingStepThreeParameters.streetName
            )
        }
        fragment.etStreetNumber.setText(existingStepThreeParameters.streetNumber.toString())

        // Building number, entrance, floor and apartment are each written only when non-null.
        // Entrance is passed as is, while the other three go through toString.
        if (existingStepThreeParameters.buildingNumber != null) {
            fragment.etBuildingNumber.setText(existingStepThreeParameters.buildingNumber.toString())

        }
        if (existingStepThreeParameters.entrance != null) {
            fragment.etEntrance.setText(existingStepThreeParameters.entrance)

        }
        if (existingStepThreeParameters.floor != null) {
            fragment.etFloor.setText(existingStepThreeParameters.floor.toString())

        }
        if (existingStepThreeParameters.apartmentNumber != null) {
            fragment.etApartmentNumber.setText(existingStepThreeParameters.apartmentNumber.toString())
        }
    }
}
