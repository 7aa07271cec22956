package com.evvito.bazar.view.myAds

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * Shows or hides the floating layout depending on the scroll position.
 * The visibility state is shared through a [Ref.BooleanRef].
 */
internal class ScrollButtonVisibilityListener(
    private val currentScreenHeight: Int,
    private val isCurrentlyVisible : Ref.BooleanRef,
    private val fragment            : MyAdsFragment,
    private val layout              : LinearLayout
) : (Pair<Int, Int>) -> Unit {

    /** Visible while scrolled past 480 and before the end of the content. */
    override fun invoke(pair: Pair<Int, Int>) {
        val scrollY             : Int = pair.first
        // The scroll offset where the end of the content is reached, e.g. content 3000 tall with a
        // 1920 screen gives 1080.
        val contentHeight        = pair.second - currentScreenHeight

        // The shared flag starts each animation only once per state change. A scroll of exactly
        // 480 or exactly contentHeight matches neither branch, so the current state holds.
        if (!isCurrentlyVisible.element && scrollY > 480 && scrollY < contentHeight) {
            isCurrentlyVisible.element = true
            fragment.genericViewAnimations.animateOnScrollButtons(
                true,
                layout,
                ScrollButtonsShownCallback,
            )
        } else if (isCurrentlyVisible.element && (scrollY < 480 || scrollY > contentHeight)) {
            isCurrentlyVisible.element = false
            fragment.genericViewAnimations.animateOnScrollButtons(
                false,
                layout,
                ScrollButtonsHiddenCallback,
            )
        }

    }
}
