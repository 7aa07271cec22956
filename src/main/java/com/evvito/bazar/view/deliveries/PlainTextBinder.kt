/*
 * When invoked, copies the optional plain-text return instructions into the EditText; if they are
 * null, the field keeps its existing text.
 */
package com.evvito.bazar.view.deliveries

import android.widget.EditText
import com.evvito.bazar.entity.deliveries.StepFourParametersData

class PlainTextBinder(
    private val stepFourParametersDataContent: StepFourParametersData,
    private val etStepFourReturnInstructionsPlainText: EditText
) : () -> Unit {

    override fun invoke() {
        stepFourParametersDataContent.returnInstructionsPlainText?.let {
            etStepFourReturnInstructionsPlainText.setText(it)
        }
    }
}
