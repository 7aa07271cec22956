/*
 * Reacts to the delivery agreement switch being toggled on step five. It reads from and writes to
 * state held by the step-five fragment, including its parameters object, view model, views and a
 * fragment tag. Turning the switch on adds a login fragment to the bottom navigation container and
 * wires that fragment's observers. Turning it off clears the agreement number, pushes the change
 * to the view model and restores the default switch label.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import android.widget.TextView

internal class DeliveryUpsertStepFiveAgreementCheckedHandler(
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val stepFiveFragment: DeliveryUpsertStepFiveFragment,
    private val fcvBottomNavigation: FragmentContainerView,
    private val bsccvDeliveryAgreement: BazaarSwitchCompatCheckboxView
): (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {

        // The keyboard is hidden first on both branches, so it closes whatever the new state is.
        genericViewFunctionalities.hideKeyboard(currentActivity, view)

        if(checked){

            val deliveryUpsertStepFiveEcontLoginFragment =
                DeliveryUpsertStepFiveEcontLoginFragment.newInstance()
            // The fragment is added under the step-five fragment's tag, so it can be looked up by
            // that tag later; commit only schedules the transaction.
            currentActivity.supportFragmentManager.
            beginTransaction().add(R.id.fcv_bottom_navigation, deliveryUpsertStepFiveEcontLoginFragment, stepFiveFragment.deliveryUpsertStepFiveEcontLoginFragmentTag).commit()
            // Reassigning layoutParams after changing the margin makes the container lay itself
            // out again with zero bottom margin.
            val params = fcvBottomNavigation.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = 0
            fcvBottomNavigation.layoutParams = params

            stepFiveFragment.loadDeliveryUpsertStepFiveEcontLoginFragmentObservers(
                view.context,
                deliveryUpsertStepFiveEcontLoginFragment,
                bsccvDeliveryAgreement
            )

        }else{

            // Clearing the number before the update means the view model receives parameters
            // without an agreement.
            stepFiveFragment.stepFiveParametersDataSerializable.agreementNumber = null
            stepFiveFragment.deliveryUpsertActivityCommunicatorViewModel.updateStepFiveParameters(stepFiveFragment.stepFiveParametersDataSerializable)

            // The label is reset from the string resource, which undoes any text set while the
            // switch was on.
            stepFiveFragment.llEcontAgreementDepartmentNumberEdgeCase.visibility = View.GONE
            bsccvDeliveryAgreement.findViewById<TextView>(R.id.tv_switch_compat_label).text = stepFiveFragment.currentContext.getString(R.string.delivery_upsert_step_five_delivery_agreement)

        }

    }

}
