/*
 * When an animation ends, flips a shared boolean and swaps which of two TextViews is visible,
 * sliding the newly shown one in. When FridayBazaarSlideOutListener holds the same BooleanRef,
 * that listener slides out the view this one last showed, so the two texts take turns. Start and
 * repeat events are ignored.
 */
package com.evvito.bazar.view.main

import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FridayBazaarSlideInListener (private val fridayBazaarInfoAnimationState: Ref.BooleanRef,
                                   private val tvBazaarEveryLastFriday: TextView,
                                   private val tvBigDiscounts: TextView,
                                   private val slideInAnimation: Animation) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        // The flag is toggled first: true now means tvBigDiscounts is shown, and false means
        // tvBazaarEveryLastFriday is shown.
        fridayBazaarInfoAnimationState.element = !fridayBazaarInfoAnimationState.element
        if (fridayBazaarInfoAnimationState.element) {
            // The outgoing view is set to GONE before the incoming one is animated and made
            // VISIBLE, so only one of the two texts takes up space at a time.
            tvBazaarEveryLastFriday.visibility = View.GONE
            tvBigDiscounts.startAnimation(slideInAnimation)
            tvBigDiscounts.visibility = View.VISIBLE
        } else {
            tvBigDiscounts.visibility = View.GONE
            tvBazaarEveryLastFriday.startAnimation(slideInAnimation)
            tvBazaarEveryLastFriday.visibility = View.VISIBLE
        }
    }
    override fun onAnimationRepeat(animation: Animation?) { /* No implementation. */ }
    override fun onAnimationStart(animation: Animation?) { /* No implementation. */ }
}
