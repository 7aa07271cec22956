/*
 * Adapts a plain callback to Animation.AnimationListener: it runs the callback each time an
 * animation ends and ignores start and repeat events.
 */
package com.evvito.bazar.utils.adDetails

import android.view.animation.Animation

class HeartIconAnimationListener(
    private val callback: () -> Unit
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        callback.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {}

}
