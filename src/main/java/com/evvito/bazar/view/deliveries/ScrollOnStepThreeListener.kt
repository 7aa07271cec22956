/*
 * Scrolls the ScrollView to its top when it receives the value 3. Null and every other value are
 * ignored.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.ScrollView

internal class ScrollOnStepThreeListener(
    private val scrollView: ScrollView
) : (
    Int?
) -> Unit {
    override fun invoke(
        integer: Int?
    ) {
        if (
            integer != null
            && 3 == integer
        ) {
            this.scrollView.fullScroll(
                View.FOCUS_UP
            )
        }
    }
}
