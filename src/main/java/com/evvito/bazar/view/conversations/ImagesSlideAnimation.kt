/*
 * Slides the side-navigation container to the left by moving its left margin from 0 to minus the
 * full screen width.
 */
package com.evvito.bazar.view.conversations

import android.content.res.Resources
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.fragment.app.FragmentContainerView

class ImagesSlideAnimation(
    private val fcvSideNavigation: FragmentContainerView
): Animation() {

    override fun applyTransformation(
        interpolatedTime: Float,
        t: Transformation?
    ) {
        (fcvSideNavigation.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // For example, at interpolatedTime 0.5 on a 1080-pixel-wide screen the left margin
            // becomes -540.
            setMargins(-(interpolatedTime * Resources.getSystem().displayMetrics.widthPixels).toInt(), 0, 0, 0)
        }.also {
            fcvSideNavigation.layoutParams = it
        }
    }

}
