/*
 * Refills the receiver's courier address on the delivery form from saved step-three data. It flags
 * district and street as manually selected, stores the city id and requests city locations for
 * "courier" in the "to" direction. District and street lookups then run only when a city id
 * exists. Finally each house-detail field with a value is written into its text input.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class ReceiverCourierAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val receiverData: DeliveriesStepThreeParametersData,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        // Both flags are raised before any lookup is requested, so they are already set when the
        // location calls are made.
        fragment.isActvDistrictManualSelectionTriggered = true
        fragment.isActvStreetManualSelectionTriggered = true
        fragment.actvCityManualSelectionCityId = receiverData.generatedCityId
        deliveriesViewModel.getCitiesLocations(
            receiverData.city,
            "courier",
            "to"
        )
        if (receiverData.generatedCityId != null) {
            // Lookups need a city id and a name that is neither null nor empty; an empty name
            // requests nothing.
            if (!receiverData.districtName.isNullOrEmpty())
                deliveriesViewModel.getDistrictsLocations(
                    receiverData.generatedCityId,
                    receiverData.districtName
                )
            if (!receiverData.streetName.isNullOrEmpty())
                deliveriesViewModel.getStreetsLocations(
                    receiverData.generatedCityId,
                    receiverData.streetName
                )
        }
        // Null fields leave their inputs untouched; numeric values are converted to text with
        // toString, while entrance is passed as it is.
        if (receiverData.streetNumber != null) fragment.etStreetNumber.setText(
            receiverData.streetNumber.toString()
        )
        if (receiverData.buildingNumber != null) fragment.etBuildingNumber.setText(
            receiverData.buildingNumber.toString()
        )
        if (receiverData.entrance != null) fragment.etEntrance.setText(receiverData.entrance)
        if (receiverData.floor != null) fragment.etFloor.setText(receiverData.floor.toString())
        if (receiverData.apartmentNumber != null) fragment.etApartmentNumber.setText(
            receiverData.apartmentNumber.toString()
        )
    }
}
