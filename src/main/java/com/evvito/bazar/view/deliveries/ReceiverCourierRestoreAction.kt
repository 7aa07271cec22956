/*
 * Refills the courier destination form on the step two and three fragment from saved step-three
 * parameters. It first sets the fragment's manual district and street flags and the saved city id.
 * It then asks the view model for cities matching the saved city name, with type courier and
 * direction to. When a city id exists, it also requests districts and streets by their saved
 * names. Last, it writes each non-null house detail into the fragment's edit texts.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverCourierRestoreAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val existingStepThreeParameters: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        // The flags and city id are set before any lookup is requested, so they are already in
        // place however the view model handles the requests.
        fragment.isActvDistrictManualSelectionTriggered = true
        fragment.isActvStreetManualSelectionTriggered = true
        fragment.actvCityManualSelectionCityId = existingStepThreeParameters.generatedCityId

        deliveriesViewModel.getCitiesLocations(
            wildcard = existingStepThreeParameters.city,
            type = "courier",
            direction = "to"
        )

        // District and street lookups need a city id. Without one, saved district and street names
        // are not looked up, although the house fields below are still filled.
        if (existingStepThreeParameters.generatedCityId != null) {
            if (existingStepThreeParameters.districtName != null) {
                deliveriesViewModel.getDistrictsLocations(
                    cityId = existingStepThreeParameters.generatedCityId,
                    districtName = existingStepThreeParameters.districtName
                )
            }

            if (existingStepThreeParameters.streetName != null) {
                deliveriesViewModel.getStreetsLocations(
                    cityId = existingStepThreeParameters.generatedCityId,
                    streetName = existingStepThreeParameters.streetName
                )
            }
        }
        val streetNumber = existingStepThreeParameters.streetNumber

        if (streetNumber != null) {
            // Numbers are shown through toString, so a saved street number 12 appears as "12". A
            // null field leaves its edit text untouched rather than clearing it.
            fragment.etStreetNumber.setText(existingStepThreeParameters.streetNumber.toString())
        }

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
