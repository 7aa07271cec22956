/*
 * Handles a (valid, message) validation result by writing the outcome into shared Ref holders that
 * the caller reads afterwards. When validation fails with a message, it also shows that message in
 * a bottom feedback fragment.
 */
package com.evvito.bazar.view.deliveries

import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

internal class DeliveryUpsertStepFiveValidationHandler(
    private val isDataValidated: Ref.BooleanRef,
    private val dataValidationError: Ref.ObjectRef<String>,
    private val currentActivity: FragmentActivity
): (Pair<Boolean, String?>) -> Unit {

    override fun invoke(validationPair: Pair<Boolean, String?>) {

        // A valid result only sets the flag and leaves any earlier error text in place.
        if (validationPair.first) {
            isDataValidated.element = true
        } else if (validationPair.second != null) {
            dataValidationError.element = validationPair.second!!
            isDataValidated.element = false

            // The feedback fragment is added without a tag, so each failure adds another one.
            currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(dataValidationError.element)
                ).commit()
        }

    }

}
