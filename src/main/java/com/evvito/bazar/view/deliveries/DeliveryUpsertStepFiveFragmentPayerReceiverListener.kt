/*
 * Handles the receiver-payer switch changing state, among the sender, custom and receiver payer
 * switches. Switching it on unchecks sender and custom, resets the fragment's options for
 * PayerTypeEnum.RECEIVER and sends the step five parameters to the shared view model. Switching it
 * off while sender and custom are both off turns it back on, so the three switches are never all
 * left off by this path.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities

internal class DeliveryUpsertStepFiveFragmentPayerReceiverListener(
    private val bsccvPayerSender: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerCustom: BazaarSwitchCompatCheckboxView,
    private val bsccvPayerReceiver: BazaarSwitchCompatCheckboxView,
    private val fragment: DeliveryUpsertStepFiveFragment,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        when {
            // For example, receiver off with sender off and custom off falls here and re-checks
            // receiver. If sender or custom is on, nothing is changed.
            !it && !bsccvPayerSender.getIsChecked() && !bsccvPayerCustom.getIsChecked() ->
                bsccvPayerReceiver.check {
                    Unit
                }
            it -> {
                bsccvPayerSender.uncheck {
                    Unit
                }
                bsccvPayerCustom.uncheck {
                    Unit
                }
                // The reset happens first so that the serializable parameters sent next already
                // reflect the receiver choice.
                fragment.resetOptionsBasedOnPayerTypeChange(PayerTypeEnum.RECEIVER)
                fragment.deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(
                    fragment.stepFiveParametersDataSerializable
                )
            }
        }
        // The keyboard is hidden on every toggle, whichever branch ran.
        genericViewFunctionalities.hideKeyboard(
            currentActivity,
            view
        )
    }
}
