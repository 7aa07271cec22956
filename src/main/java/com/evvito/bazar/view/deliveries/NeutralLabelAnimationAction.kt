/*
 * Marks a label as neutral by passing it, along with the activity and that activity's display
 * metrics, to the shared animation helper.
 */
package com.evvito.bazar.view.deliveries

import android.widget.TextView
import com.evvito.bazar.utils.GenericViewAnimations

internal class NeutralLabelAnimationAction(
    private val animations: GenericViewAnimations,
    private val activity: DeliveryUpsertActivity
) : (TextView) -> Unit {

    override fun invoke(view: TextView) {
        animations.defineLabelAsNeutral(
            activity,
            activity.resources.displayMetrics,
            view
        )
    }
}
