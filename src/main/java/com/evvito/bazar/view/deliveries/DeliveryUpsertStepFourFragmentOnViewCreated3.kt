/*
 * Reacts to a change of a process-type checkbox by keeping the add-return-instructions checkbox
 * and the return-instructions layout in line with it. The shared flag, read through element on
 * each call, and the pay-after-test state pick which of three branches runs. Programmatic checks
 * and unchecks mute the target's change notifications first, so its own listener does not react.
 * The results of those checks and unchecks are applied in completion callbacks. The keyboard is
 * hidden after every call, whichever branch runs.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import kotlin.jvm.internal.Ref

class DeliveryUpsertStepFourFragmentOnViewCreated3(
    private val bsccvProcessTypeIsAddingRefusedInstructions: BazaarSwitchCompatCheckboxView,
    private val bsccvProcessTypePayAfterTest: BazaarSwitchCompatCheckboxView,
    private val isProcessTypeWithoutAnyTriggeredManually: Ref.BooleanRef,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val llDeliveryReturnInstructions: LinearLayout
):Function1<Boolean, Unit> {
    override fun invoke(isCurrentChecked: Boolean) {
        val isPayAfterTestChecked = bsccvProcessTypePayAfterTest.getIsChecked()
        val isAddingReturnIsntructionsChecked = bsccvProcessTypeIsAddingRefusedInstructions.getIsChecked()
        //if the checked chbx = true and the add ret instructions chbx is not true and none of the 2 checkboxes were triggered then proceed with checking the checkbox:
        if(isCurrentChecked && !isAddingReturnIsntructionsChecked && isProcessTypeWithoutAnyTriggeredManually.element) {
            //mute the change listener while checking programmatically; it is re-enabled once the check completes
            bsccvProcessTypeIsAddingRefusedInstructions.setAllowOnCheckedChangeListenerNotification(false)
            // The layout is shown and notifications are turned back on only inside this callback,
            // after check has finished.
            bsccvProcessTypeIsAddingRefusedInstructions.check{
                llDeliveryReturnInstructions.visibility = View.VISIBLE
                bsccvProcessTypeIsAddingRefusedInstructions.setAllowOnCheckedChangeListenerNotification(true)
                bsccvProcessTypeIsAddingRefusedInstructions.setClickableAndFocusableState(true)
            }
        }else if(!isCurrentChecked && isAddingReturnIsntructionsChecked && !isPayAfterTestChecked && isProcessTypeWithoutAnyTriggeredManually.element){
            bsccvProcessTypeIsAddingRefusedInstructions.setAllowOnCheckedChangeListenerNotification(false)
            bsccvProcessTypeIsAddingRefusedInstructions.uncheck{
                llDeliveryReturnInstructions.visibility = View.GONE
                bsccvProcessTypeIsAddingRefusedInstructions.setClickableAndFocusableState(false)
            }
        } else if(!isProcessTypeWithoutAnyTriggeredManually.element && !isPayAfterTestChecked){
            bsccvProcessTypeIsAddingRefusedInstructions.setAllowOnCheckedChangeListenerNotification(isCurrentChecked)
            bsccvProcessTypeIsAddingRefusedInstructions.setClickableAndFocusableState(isCurrentChecked)
        }
        // If pay-after-test is checked, the current box is unchecked and the flag is true, then no
        // branch matches and this line is the only effect.
        genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)
    }
}
