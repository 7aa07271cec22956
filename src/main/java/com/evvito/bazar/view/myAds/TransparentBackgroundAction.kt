/*
 * On each invocation, finds cl_generic in the activity and passes it, with the
 * transparent_100_pct_white colour resource, to the shared animation helper's background
 * animation.
 */
package com.evvito.bazar.view.myAds

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations

class TransparentBackgroundAction(
    private val animations: GenericViewAnimations, private val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        val clGeneric: ConstraintLayout = activity.findViewById(R.id.cl_generic)
        animations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
    }
}
