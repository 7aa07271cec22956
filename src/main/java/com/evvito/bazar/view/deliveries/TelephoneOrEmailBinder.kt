/*
 * When invoked, copies the optional telephone-or-email return instruction into the EditText; a
 * null value leaves the field's current text unchanged.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.StepFourParametersData

class TelephoneOrEmailBinder(
    private val stepFourParametersDataContent: StepFourParametersData,
    private val etStepFourReturnInstructionsTelephoneOrEmail: EditText
) : () -> Unit {

    override fun invoke() {
        stepFourParametersDataContent.returnInstructionsTelephoneOrEmail?.let {
            etStepFourReturnInstructionsTelephoneOrEmail.setText(it)
        }
    }
}
