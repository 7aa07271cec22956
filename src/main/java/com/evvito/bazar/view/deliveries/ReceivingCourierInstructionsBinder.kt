/*
 * When invoked, copies the receiving-courier instructions from the held step-four data into the
 * given EditText, replacing whatever text it showed.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.StepFourParametersData

class ReceivingCourierInstructionsBinder(
    private val etInstructionsTowardsReceivingCourier: EditText,
    private val stepFourParametersDataContent: StepFourParametersData
) : () -> Unit {

    override fun invoke() {
        etInstructionsTowardsReceivingCourier.setText(stepFourParametersDataContent.instructionsTowardsReceivingCourier)
    }
}
