/*
 * Refills the sender's courier address on the delivery form from saved step-two data. It raises
 * the district and street manual-selection flags, stores the city id and requests city locations
 * for "courier" in the "from" direction. District and street lookups follow only when a city id
 * exists, and each house-detail field with a value is written into its input.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class SenderCourierAction(
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val senderData: StepTwoParametersDataSerializable,
    private val deliveriesViewModel: DeliveriesViewModel
) : () -> Unit {
    override fun invoke() {
        fragment.isActvDistrictManualSelectionTriggered = true
        fragment.isActvStreetManualSelectionTriggered = true
        fragment.actvCityManualSelectionCityId = senderData.generatedCityId
        deliveriesViewModel.getCitiesLocations(
            senderData.city,
            "courier",
            "from"
        )
        // Only null is checked here, so an empty district or street name still triggers a lookup,
        // unlike the receiver action, which also skips empty names.
        if (senderData.generatedCityId != null && senderData.districtName != null)
            deliveriesViewModel.getDistrictsLocations(
                senderData.generatedCityId,
                senderData.districtName
            )
        if (senderData.generatedCityId != null && senderData.streetName != null)
            deliveriesViewModel.getStreetsLocations(
                senderData.generatedCityId,
                senderData.streetName
            )
        // Null fields leave their inputs unchanged; numbers go in as text through toString.
        if (senderData.streetNumber != null) fragment.etStreetNumber.setText(senderData.streetNumber.toString())
        if (senderData.buildingNumber != null) fragment.etBuildingNumber.setText(senderData.buildingNumber.toString())
        if (senderData.entrance != null) fragment.etEntrance.setText(senderData.entrance)
        if (senderData.floor != null) fragment.etFloor.setText(senderData.floor.toString())
        if (senderData.apartmentNumber != null) fragment.etApartmentNumber.setText(senderData.apartmentNumber.toString())
    }
}
