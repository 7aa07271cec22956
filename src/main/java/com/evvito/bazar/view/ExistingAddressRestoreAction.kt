/*
 * Refills the courier address form from saved step-three parameters. It first sets the fragment's
 * manual-selection flags and city id. It then asks the view model to load cities for the saved
 * city with "courier" and "from", and runs district and street lookups keyed by the saved city id.
 * Finally it writes the optional number and text fields into their inputs.
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

/**
 * Restores a saved courier address. Throws if generatedCityId is null; a null district or street
 * name is not looked up.
 * Optional fields reach their inputs only when present.
 */
class ExistingAddressRestoreAction(
    private val fragment: MessagingMenuFragment,
    private val existingParameters: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel,
) : () -> Unit {
    override fun invoke() {
        // Both flags are set before any lookup starts, and each flag is true exactly when its
        // lookup below runs.
        fragment.isActvDistrictManualSelectionTriggered = existingParameters.districtName != null
        fragment.isActvStreetManualSelectionTriggered = existingParameters.streetName != null
        fragment.actvCityManualSelectionCityId = existingParameters.generatedCityId
        deliveriesViewModel.getCitiesLocations(
            existingParameters.city,
            "courier",
            "from"
        )
        // This !! and the one in the street lookup throw only when a district or street name is
        // present without a city id; if both names are null, a null city id passes through.
        if (existingParameters.districtName != null) {
            deliveriesViewModel.getDistrictsLocations(
                existingParameters.generatedCityId!!,
                existingParameters.districtName
            )
        }
        if (existingParameters.streetName != null) {
            deliveriesViewModel.getStreetsLocations(
                existingParameters.generatedCityId!!,
                existingParameters.streetName
            )
        }
        // Every optional field below goes through toString except entrance, which is set as it is;
        // a null field leaves its input as it was.
        if (null != existingParameters.streetNumber) {
            fragment.etStreetNumber.setText(existingParameters.streetNumber.toString())
        }
        if (null != existingParameters.buildingNumber) {
            fragment.etBuildingNumber.setText(existingParameters.buildingNumber.toString())
        }
        if (null != existingParameters.entrance) {
            fragment.etEntrance.setText(existingParameters.entrance)
        }
        if (null != existingParameters.floor) {
            fragment.etFloor.setText(existingParameters.floor.toString())
        }
        if (null != existingParameters.apartmentNumber) {
            fragment.etApartmentNumber.setText(existingParameters.apartmentNumber.toString())
        }
    }
}
