/*
 * Keeps the refused-instructions switch and the return-instructions layout in step with another
 * switch's state, which arrives as isCurrentChecked. The listener reads the live states of the
 * refused-instructions and pay-after-accept switches and a shared Ref flag. It then takes at most
 * one of three branches: force-check and show, force-uncheck and hide, or only set the switch's
 * notification and clickability. ReturnInstructionsVisibilityListener writes the flag when both
 * listeners hold the same Ref.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities

import kotlin.jvm.internal.Ref

internal class ProcessTypeRefusedInstructionsListener(
    private val processTypeIsAddingRefusedInstructionsCheckbox: BazaarSwitchCompatCheckboxView,
    private val processTypePayAfterAcceptCheckbox: BazaarSwitchCompatCheckboxView,
    private val isProcessTypeWithoutAnyTriggeredManually: Ref.BooleanRef,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val returnInstructionsLayout: LinearLayout
) : (
    Boolean
) -> Unit {
    override fun invoke(
        isCurrentChecked: Boolean
    ) {
        // Both states are read again on every call, so the outcome depends on the switches at the
        // moment of the event, not at construction.
        val isChecked: Boolean = this
            .processTypeIsAddingRefusedInstructionsCheckbox
            .getIsChecked()
        val isPayAfterAcceptChecked: Boolean = this
            .processTypePayAfterAcceptCheckbox
            .getIsChecked()
        // The first branch needs the incoming state true, the refused switch off and the flag set;
        // for example, (true, off, set) checks the switch.
        if (
            isCurrentChecked
            && !isChecked
            && this.isProcessTypeWithoutAnyTriggeredManually
                .element
        ) {
            // Notification is switched off before the programmatic check.
            // ShowReturnInstructionsAction, given as the callback, switches it back on and makes
            // the switch clickable.
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .setAllowOnCheckedChangeListenerNotification(
                    status = false
                )
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .check(
                    callback = ShowReturnInstructionsAction(
                        returnInstructionsLayout = this
                            .returnInstructionsLayout,
                        processTypeIsAddingRefusedInstructionsCheckbox = this
                            .processTypeIsAddingRefusedInstructionsCheckbox
                    )
                )
        }
        else if (
            !isCurrentChecked
            && isChecked
            && !isPayAfterAcceptChecked
            && this.isProcessTypeWithoutAnyTriggeredManually
                .element
        ) {
            // The second branch also needs pay-after-accept off, so with it on, an incoming false
            // leaves the refused switch checked. HideReturnInstructionsAction does not re-enable
            // notification.
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .setAllowOnCheckedChangeListenerNotification(
                    status = false
                )
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .uncheck(
                    callback = HideReturnInstructionsAction(
                        returnInstructionsLayout = this
                            .returnInstructionsLayout,
                        processTypeIsAddingRefusedInstructionsCheckbox = this
                            .processTypeIsAddingRefusedInstructionsCheckbox
                    )
                )
        }
        else if (
            !this.isProcessTypeWithoutAnyTriggeredManually
                .element
            && !isPayAfterAcceptChecked
        ) {
            // Reached only with the flag clear and pay-after-accept off, where notification and
            // clickability both follow the incoming state.
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .setAllowOnCheckedChangeListenerNotification(
                    status = isCurrentChecked
                )
            this.processTypeIsAddingRefusedInstructionsCheckbox
                .setClickableAndFocusableState(
                    state = isCurrentChecked
                )
        }
        // Runs whichever branch was taken, including when no branch was taken.
        this.genericViewFunctionalities
            .hideKeyboard(
                activity = this.currentActivity,
                view = this.view
            )
    }
}
