/*
 * Shows the receiving-courier instructions field while a switch is on and removes it from the
 * layout while the switch is off, then hides the soft keyboard. It has the same shape as the
 * forwarding-courier listener but acts on its own field.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import com.evvito.bazar.utils.GenericViewFunctionalities

internal class ReceivingCourierInstructionsVisibilityListener(
    private val instructionsTowardsReceivingCourierEditText: EditText,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View
) : (
    Boolean
) -> Unit {
    override fun invoke(
        isChecked: Boolean
    ) {
        // GONE collapses the field's space when unchecked, whereas INVISIBLE would keep that space
        // reserved.
        this.instructionsTowardsReceivingCourierEditText.visibility = (
            if (isChecked) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
        )
        // The keyboard is hidden on every toggle, in both directions.
        this.genericViewFunctionalities
            .hideKeyboard(
                activity = this.currentActivity,
                view = this.view
            )
    }
}
