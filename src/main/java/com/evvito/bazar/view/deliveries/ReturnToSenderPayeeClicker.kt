/*
 * When invoked, replays the saved return-to-sender payee choices by clicking the matching
 * checkboxes, so their own click handling applies the selection.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.utils.BazaarCheckboxView

class ReturnToSenderPayeeClicker(
    private val stepFourParametersDataContent: StepFourParametersData,
    private val bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender: BazaarCheckboxView,
    private val bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender: BazaarCheckboxView
) : () -> Unit {

    override fun invoke() {
        // Nothing happens without return-to-sender instructions; each checkbox is clicked only
        // when its payee role is SENDER, and any other value leaves it untouched.
        stepFourParametersDataContent.returnInstructionsToSender?.let {
            if (it.deliveryPayee == PersonTypeEnum.SENDER) {
                bscDeliveryReturnInstructionsReturnToSenderDeliveryPayeeSender.callOnClick()
            }

            if (it.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
                bscDeliveryReturnInstructionsReturnToSenderRejectionDeliveryPayeeSender.callOnClick()
            }
        }
    }
}
