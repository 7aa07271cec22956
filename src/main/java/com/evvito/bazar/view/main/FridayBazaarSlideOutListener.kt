/*
 * When an animation ends, starts the slide-out animation on whichever TextView the shared flag
 * marks as shown. This listener only reads the flag; FridayBazaarSlideInListener is the one that
 * toggles it.
 */
package com.evvito.bazar.view.main

import android.view.animation.Animation
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FridayBazaarSlideOutListener (private val fridayBazaarInfoAnimationState: Ref.BooleanRef,
                                    private val tvBigDiscounts: TextView,
                                    private val slideOutAnimation: Animation,
                                    private val tvBazaarEveryLastFriday: TextView) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        // Example: if the flag is true, tvBigDiscounts slides out; if it is false,
        // tvBazaarEveryLastFriday slides out.
        if (fridayBazaarInfoAnimationState.element) { tvBigDiscounts.startAnimation(slideOutAnimation) } else { tvBazaarEveryLastFriday.startAnimation(slideOutAnimation) }
    }
    override fun onAnimationRepeat(animation: Animation?) { /* No implementation. */ }
    override fun onAnimationStart(animation: Animation?) { /* No implementation. */ }
}
