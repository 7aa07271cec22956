/*
 * Sets the shared animation-finished flag, then gives the top bar a negative top margin equal to
 * its height.
 */
package com.evvito.bazar.view.search

import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class BuildFloatingScrollTopBarReset(private val forcedScrollYAnimationFinished: Ref.BooleanRef, private val activity: SearchActivity): () -> Unit {
    override fun invoke() {
        forcedScrollYAnimationFinished.element = true
        // Move the top bar fully out of view
        val params = activity.llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a top bar 120 px tall gets a topMargin of -120.
        params.topMargin = -activity.llSearchTopBar.height
        activity.llSearchTopBar.layoutParams = params
    }
}
