/*
 * When invoked, copies the forwarding-courier instructions from the held step-four data into the
 * given EditText, replacing whatever text it showed.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.StepFourParametersData

class ForwardingCourierInstructionsBinder(
    private val etInstructionsTowardsForwardingCourier: EditText,
    private val stepFourParametersDataContent: StepFourParametersData
) : () -> Unit {

    override fun invoke() {
        etInstructionsTowardsForwardingCourier.setText(stepFourParametersDataContent.instructionsTowardsForwardingCourier)
    }
}
