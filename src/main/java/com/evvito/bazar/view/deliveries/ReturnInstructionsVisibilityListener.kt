/*
 * Toggles the return-instructions layout with a switch's state, records that state in a shared Ref
 * flag and then hides the soft keyboard.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.evvito.bazar.utils.GenericViewFunctionalities

import kotlin.jvm.internal.Ref

internal class ReturnInstructionsVisibilityListener(
    private val isProcessTypeWithoutAnyTriggeredManually: Ref.BooleanRef,
    private val returnInstructionsLayout: LinearLayout,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View
) : (
    Boolean
) -> Unit {
    override fun invoke(
        isChecked: Boolean
    ) {
        // The flag is written before the layout changes. When
        // ProcessTypeRefusedInstructionsListener holds the same Ref, its first two branches act
        // only after this listener has recorded true, and its third branch applies only after it
        // has recorded false.
        this.isProcessTypeWithoutAnyTriggeredManually
            .element = isChecked
        this.returnInstructionsLayout.visibility = (
            if (isChecked) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
        )
        this.genericViewFunctionalities
            .hideKeyboard(
                activity = this.currentActivity,
                view = this.view
            )
    }
}
