/*
 * Handles a pair of optional strings: a non-null first places an order built from the activity's
 * five step parameter objects, else a non-null second opens a feedback fragment, and both null
 * does nothing.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlin.jvm.internal.Ref

internal class OrderOrFeedbackAction(
    private val deliveriesViewModel: DeliveriesViewModel,
    private val activity: DeliveryUpsertActivity,
    private val deliveryDetailsId: Ref.ObjectRef<Int>
) : (Pair<String?, String?>) -> Unit {

    override fun invoke(feedback: Pair<String?, String?>) {
        if (feedback.first != null) {
            val orderData = deliveriesViewModel.buildOrderJSONObject(
                activity.stepOneParametersDataSerializable,
                activity.stepTwoParametersDataSerializable,
                activity.deliveriesStepThreeParametersData,
                activity.stepFourParametersData,
                activity.stepFiveParametersDataSerializable
            )

            // The id is read from the shared reference at call time, so later changes to it are
            // used.
            deliveriesViewModel.order(orderData, deliveryDetailsId.element)

        } else if (feedback.second != null) {
            // Feedback is added into the bottom navigation container.
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(feedback.second!!))
                .commit()
        }
    }
}
