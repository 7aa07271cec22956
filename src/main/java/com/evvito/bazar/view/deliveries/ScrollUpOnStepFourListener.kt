/*
 * Scrolls the given ScrollView to its top only when the value 4 arrives. Null and every other
 * value are ignored.
 */
package com.evvito.bazar.view.deliveries

import android.widget.ScrollView

internal class ScrollUpOnStepFourListener(private val scrollView: ScrollView) : (Int?) -> Unit {

    override fun invoke(integer: Int?) {
        if (integer != null && 4 == integer) {
            scrollView.fullScroll(ScrollView.FOCUS_UP)
        }
    }
}
