/*
 * Reveals the return-instructions layout, re-allows change notification on the
 * refused-instructions switch and makes that switch clickable and focusable.
 * ProcessTypeRefusedInstructionsListener passes it as the check callback after switching
 * notification off.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.LinearLayout

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class ShowReturnInstructionsAction(
    private val returnInstructionsLayout: LinearLayout,
    private val processTypeIsAddingRefusedInstructionsCheckbox: BazaarSwitchCompatCheckboxView
) : () -> Unit {
    override fun invoke(
    ) {
        this.returnInstructionsLayout.visibility = View.VISIBLE
        this.processTypeIsAddingRefusedInstructionsCheckbox
            .setAllowOnCheckedChangeListenerNotification(
                true
            )
        this.processTypeIsAddingRefusedInstructionsCheckbox
            .setClickableAndFocusableState(true)
    }
}
