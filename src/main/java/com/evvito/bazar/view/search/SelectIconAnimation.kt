/*
 * Each frame replaces the image's layout params with a top margin of minus maxMarginChange times
 * one minus interpolatedTime.
 */
package com.evvito.bazar.view.search

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView

//slide the icon down into place
class SelectIconAnimation(
    private val image: ImageView,
    private val maxMarginChange: Int
): Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        val layoutParams = image.layoutParams
        val marginLayoutParams = ViewGroup.MarginLayoutParams(layoutParams)
        // For example, maxMarginChange 100 at interpolatedTime 0.25 gives -75, reaching 0 at the
        // end.
        marginLayoutParams.setMargins(0,-(maxMarginChange*(1f-interpolatedTime)).toInt(),0,0)
        val newLayoutParams = FrameLayout.LayoutParams(marginLayoutParams)
        image.layoutParams = newLayoutParams
    }
}
