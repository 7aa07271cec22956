/*
 * When invoked, restores saved return-to-address data into the step-four form. If a city is known,
 * it marks the fragment's city, district and street fields as manually selected and requests
 * matching locations from the view model. It then fills the name, phone and address EditTexts and
 * replays clicks on the sender-payee checkboxes, changing the fragment and view state rather than
 * returning a value.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

class ReturnToAddressBinder(
    private val stepFourParametersDataContent: StepFourParametersData,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val etDeliveryReturnInstructionsReturnToAddressName: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressPhoneNumber: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressStreetNumber: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressBuildingNumber: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressEntrance: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressFloor: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressApartmentNumber: EditText,
    private val etDeliveryReturnInstructionsReturnToAddressOther: EditText,
    private val bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender: BazaarCheckboxView,
    private val bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender: BazaarCheckboxView
) : () -> Unit {

    override fun invoke() {
        // Nothing happens when there is no return-to-address data. Lookups run only when
        // generatedCityId is non-null and cityName is non-empty; a city name with a null id skips
        // all three lookups but still fills the text fields below.
        stepFourParametersDataContent.returnInstructionsToAddressData?.let { retAddressData ->
            if (retAddressData.generatedCityId != null && retAddressData.cityName.isNotEmpty()) {
                // The flags and city id are written on the fragment before any lookup is
                // requested, so they are already set when the request goes out.
                fragment.isActvCityManualSelectionTriggered = true
                fragment.actvCityManualSelectionCityId = retAddressData.generatedCityId

                // Passes "courier" here, where the office binder passes "post".
                deliveriesViewModel.getCitiesLocations(retAddressData.cityName, "courier", "to")

                // Nested inside the city check, so the district lookup always has a non-null city
                // id to pass; an empty district name skips it.
                if (retAddressData.districtName.isNotEmpty()) {
                    fragment.isActvDistrictManualSelectionTriggered = true

                    deliveriesViewModel.getDistrictsLocations(
                        retAddressData.generatedCityId,
                        retAddressData.districtName
                    )
                }

                // The street lookup follows the district rule: it needs the city check to pass and
                // a non-empty street name.
                if (retAddressData.streetName.isNotEmpty()) {
                    fragment.isActvStreetManualSelectionTriggered = true

                    deliveriesViewModel.getStreetsLocations(
                        retAddressData.generatedCityId,
                        retAddressData.streetName
                    )
                }
            }

            etDeliveryReturnInstructionsReturnToAddressName.setText(retAddressData.name)

            etDeliveryReturnInstructionsReturnToAddressPhoneNumber.setText(retAddressData.phoneNumber)

            // The number-like fields are shown via toString, unlike the name, phone and entrance
            // values, which are set directly.
            etDeliveryReturnInstructionsReturnToAddressStreetNumber.setText(retAddressData.streetNumber.toString())

            etDeliveryReturnInstructionsReturnToAddressBuildingNumber.setText(retAddressData.buildingNumber.toString())

            etDeliveryReturnInstructionsReturnToAddressEntrance.setText(retAddressData.entrance)

            etDeliveryReturnInstructionsReturnToAddressFloor.setText(retAddressData.floor.toString())

            etDeliveryReturnInstructionsReturnToAddressApartmentNumber.setText(retAddressData.apartmentNumber.toString())

            etDeliveryReturnInstructionsReturnToAddressOther.setText(retAddressData.otherData.toString())

            // Each checkbox is clicked only when its payee role is SENDER; callOnClick runs the
            // checkbox's own click handling as if it were tapped.
            retAddressData.returnToSenderData.let {
                if (it.deliveryPayee == PersonTypeEnum.SENDER) {
                    bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender.callOnClick()
                }

                if (it.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
                    bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender.callOnClick()
                }
            }
        }
    }
}
