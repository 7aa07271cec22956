/*
 * Collapses the return-instructions layout and makes the refused-instructions switch neither
 * clickable nor focusable. ProcessTypeRefusedInstructionsListener passes it as the callback of
 * uncheck.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.LinearLayout

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class HideReturnInstructionsAction(
    private val returnInstructionsLayout: LinearLayout,
    private val processTypeIsAddingRefusedInstructionsCheckbox: BazaarSwitchCompatCheckboxView
) : () -> Unit {
    override fun invoke(
    ) {
        this.returnInstructionsLayout.visibility = View.GONE
        // Unlike ShowReturnInstructionsAction, this leaves the switch's listener-notification
        // setting untouched.
        this.processTypeIsAddingRefusedInstructionsCheckbox
            .setClickableAndFocusableState(false)
    }
}
