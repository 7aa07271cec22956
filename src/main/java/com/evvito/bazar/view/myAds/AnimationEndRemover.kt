/*
 * Removes a given fragment from the activity once the animation it listens to ends, using a new
 * fragment transaction; the start and repeat callbacks do nothing.
 */
package com.evvito.bazar.view.myAds

import android.view.animation.Animation
import androidx.fragment.app.Fragment

internal class AnimationEndRemover(
    private val activity: MyAdsActivity,
    private val myAdsInfoFragment: Fragment
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        activity.supportFragmentManager.beginTransaction().remove(myAdsInfoFragment).commit()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
