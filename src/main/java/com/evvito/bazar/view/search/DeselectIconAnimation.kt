/*
 * Each frame replaces the image's layout params with a top margin of minus maxMarginChange times
 * interpolatedTime, so the icon moves from margin 0 to minus maxMarginChange pixels.
 */
package com.evvito.bazar.view.search

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView

//slide the icon up out of view
class DeselectIconAnimation(
    private val image: ImageView,
    private val maxMarginChange: Int
): Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        val layoutParams = image.layoutParams
        val marginLayoutParams = ViewGroup.MarginLayoutParams(layoutParams)
        // For example, maxMarginChange 100 at interpolatedTime 0.5 gives a top margin of -50, and
        // toInt truncates toward zero.
        marginLayoutParams.setMargins(0,-(maxMarginChange*interpolatedTime).toInt(),0,0)
        val newLayoutParams = FrameLayout.LayoutParams(marginLayoutParams)
        image.layoutParams = newLayoutParams
    }
}
