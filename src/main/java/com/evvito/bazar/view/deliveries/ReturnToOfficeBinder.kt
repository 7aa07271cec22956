/*
 * When invoked, restores saved return-to-office data into the step-four form. If a city is known,
 * it flags the fragment's city field as manually selected and requests matching "post" cities. It
 * then fills the name and phone fields, stores the office code on the fragment and replays clicks
 * on the sender-payee checkboxes.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

class ReturnToOfficeBinder(
    private val stepFourParametersDataContent: StepFourParametersData,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val etDeliveryReturnInstructionsReturnToOfficeName: EditText,
    private val etDeliveryReturnInstructionsReturnToOfficePhoneNumber: EditText,
    private val bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender: BazaarCheckboxView,
    private val bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender: BazaarCheckboxView
) : () -> Unit {

    override fun invoke() {
        // Null office data leaves the form untouched; a null city id or an empty city name skips
        // only the city lookup.
        stepFourParametersDataContent.returnInstructionsToOfficeData?.let { retOfficeData ->
            if (retOfficeData.generatedCityId != null && retOfficeData.cityName.isNotEmpty()) {
                fragment.isActvCityManualSelectionTriggered = true
                fragment.actvCityManualSelectionCityId = retOfficeData.generatedCityId

                deliveriesViewModel.getCitiesLocations(retOfficeData.cityName, "post", "to")
            }

            etDeliveryReturnInstructionsReturnToOfficeName.setText(retOfficeData.name)

            etDeliveryReturnInstructionsReturnToOfficePhoneNumber.setText(retOfficeData.phoneNumber)

            // Set outside the city check, so the office code reaches the fragment even when no
            // city lookup is made.
            fragment.actvOfficeManualSelectionOfficeCode = retOfficeData.officeCode

            // Same payee rule as the address binder: a checkbox is clicked only for a role equal
            // to SENDER.
            retOfficeData.returnToSenderData.let {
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
