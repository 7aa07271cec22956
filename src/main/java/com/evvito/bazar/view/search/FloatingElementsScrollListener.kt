/*
 * Moves the search screen's top bar and floating buttons in response to RecyclerView scroll
 * events. Each event adds dy to the activity's running total and to a per-direction counter. The
 * total decides whether the top bar is shifted by a negative top margin or animated, and whether
 * floating buttons appear. Animation callbacks update shared flags when they end, so a forced top
 * bar animation cannot restart until ScrolledForcedCallback runs.
 */
package com.evvito.bazar.view.search

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class FloatingElementsScrollListener(
    private val searchActivity: SearchActivity,
    private val scrolledPixelsInAnyDirection: Ref.IntRef,
    private val tvSearchPremiumAccountErrorParagraph: TextView,
    private val forcedScrollYAnimationFinished: Ref.BooleanRef,
    private val scrolledPixelsThreshold: Int,
    private val llSearchFloatingButtons: LinearLayout,
    private val llFavouriteSearchFloatingButton: LinearLayout
)  : RecyclerView.OnScrollListener() {

    /**
     * Empty callbacks are passed where an animation needs no follow-up.
     */
    val scrolledTopBarHiddenCallback: () -> Unit = {}

    /**
     * Runs after the top bar animation started near the top of the list. It flips the activity's
     * visibility flag, clears the animating flag and rebuilds the spinner.
     */
    inner class ScrolledTopBarShownCallback() : () -> Unit {
        override fun invoke() {

            searchActivity.isTopBarVisible = !searchActivity.isTopBarVisible
            searchActivity.isTopBarBeingAnimated = false

            searchActivity.buildSpinner()
        }
    }

    /**
     * Marks the forced animation as done so the next one may start.
     */
    inner class ScrolledForcedCallback() : () -> Unit {
        override fun invoke() {
            forcedScrollYAnimationFinished.element = true
        }
    }

    val favouriteButtonHiddenCallback: () -> Unit = {}

    val favouriteButtonShownCallback: () -> Unit = {}

    val floatingButtonsHiddenCallback: () -> Unit = {}

    val floatingButtonsShownCallback: () -> Unit = {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        searchActivity.totalScrolledDistance = searchActivity.totalScrolledDistance + dy

        // Restart the counter whenever the scroll direction changes
        if (scrolledPixelsInAnyDirection.element != 0) {
            // The counter is non-zero here. It resets to 0 when dy is zero or has the opposite
            // sign, and otherwise adds dy. For example, a counter of 30 with dy -4 becomes 0,
            // while a counter of 30 with dy 4 becomes 34.
            if ((dy <= 0 || scrolledPixelsInAnyDirection.element <= 0) && (dy >= 0 || scrolledPixelsInAnyDirection.element >= 0)) {
                scrolledPixelsInAnyDirection.element = 0
            } else {
                scrolledPixelsInAnyDirection.element += dy
            }
        } else {
            scrolledPixelsInAnyDirection.element += dy
        }

        val llSearchTopBarContainerParams = searchActivity.llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
        when {
            // Because && binds tighter than ||, this branch runs for any positive dy, or for a
            // negative one while the total is within the bar height.
            dy > 0 || dy < 0 && searchActivity.totalScrolledDistance <= searchActivity.llSearchTopBar.height -> {
                // While the total is at most topBarHeight, the bar slides with the content: a
                // total of 40 gives a top margin of -40, and the option and premium texts stay
                // visible.
                if (searchActivity.topBarHeight >= searchActivity.totalScrolledDistance) {
                    llSearchTopBarContainerParams.topMargin = -searchActivity.totalScrolledDistance
                    searchActivity.llSearchTopBar.layoutParams = llSearchTopBarContainerParams

                    searchActivity.clSearchTopBarOptions.visibility = View.VISIBLE
                    tvSearchPremiumAccountErrorParagraph.visibility = View.VISIBLE
                    searchActivity.tvSearchPremiumAccountErrorActivatePremium.visibility = View.VISIBLE
                } else if (forcedScrollYAnimationFinished.element) {
                    // Past the bar height with the margin still 0, the bar is animated only once
                    // the direction counter exceeds the threshold. The cleared flag blocks
                    // overlapping runs until ScrolledForcedCallback sets it again.
                    if (searchActivity.totalScrolledDistance > searchActivity.llSearchTopBar.height && llSearchTopBarContainerParams?.topMargin == 0) {
                        if (abs(scrolledPixelsInAnyDirection.element) > scrolledPixelsThreshold) {
                            forcedScrollYAnimationFinished.element = false
                            searchActivity.animateSearchTopBar(false, ScrolledForcedCallback())
                        }
                    } else {
                        // Otherwise the bar is pinned at minus its height.
                        llSearchTopBarContainerParams.topMargin = -searchActivity.llSearchTopBar.height
                        searchActivity.llSearchTopBar.layoutParams = llSearchTopBarContainerParams
                    }
                }
            }

            // This branch is reached only for negative dy with the total above the bar height,
            // since smaller totals match the branch above. A bar offset by exactly its height
            // loses its option and premium texts and is animated with true once the total exceeds
            // twice the height. A bar at margin 0 below that limit is animated with false.
            dy < 0 && abs(scrolledPixelsInAnyDirection.element) > scrolledPixelsThreshold -> {
                if (searchActivity.totalScrolledDistance > searchActivity.llSearchTopBar.height * 2 && abs(llSearchTopBarContainerParams?.topMargin ?: 0) == searchActivity.llSearchTopBar.height) {
                    searchActivity.clSearchTopBarOptions.visibility = View.GONE
                    tvSearchPremiumAccountErrorParagraph.visibility = View.GONE
                    searchActivity.tvSearchPremiumAccountErrorActivatePremium.visibility = View.GONE
                    searchActivity.animateSearchTopBar(true, scrolledTopBarHiddenCallback)
                } else if (searchActivity.totalScrolledDistance < searchActivity.llSearchTopBar.height * 2 && llSearchTopBarContainerParams?.topMargin == 0) {
                    searchActivity.animateSearchTopBar(false, ScrolledTopBarShownCallback())
                }
            }
        }

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // True when the last adapter item is visible, which hides the floating buttons.
        val isAtBottomOfList = layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1

        // Only one button group is handled, chosen by whether favourite results by date are shown.
        // Each group appears past the bar height away from the list end, and hides above it or at
        // the end.
        if (!searchActivity.isDisplayingFavouriteSearchResultsByDate) {
            if (!searchActivity.areSearchFloatingButtonsCurrentlyVisible && searchActivity.totalScrolledDistance > searchActivity.llSearchTopBar.height && !isAtBottomOfList) {
                searchActivity.areSearchFloatingButtonsCurrentlyVisible = true
                searchActivity.genericViewAnimations.animateOnScrollButtons(true, llSearchFloatingButtons, floatingButtonsShownCallback)

                return
            }
            if (searchActivity.areSearchFloatingButtonsCurrentlyVisible && (searchActivity.totalScrolledDistance < searchActivity.llSearchTopBar.height || isAtBottomOfList)) {
                searchActivity.areSearchFloatingButtonsCurrentlyVisible = false
                searchActivity.genericViewAnimations.animateOnScrollButtons(false, llSearchFloatingButtons, floatingButtonsHiddenCallback)

                return
            }
        } else {
            if (!searchActivity.isFavouriteSearchFloatingButtonCurrentlyVisible && searchActivity.totalScrolledDistance > searchActivity.llSearchTopBar.height && !isAtBottomOfList) {
                searchActivity.isFavouriteSearchFloatingButtonCurrentlyVisible = true
                searchActivity.genericViewAnimations.animateOnScrollButtons(true, llFavouriteSearchFloatingButton, favouriteButtonShownCallback)

                return
            }
            if (searchActivity.isFavouriteSearchFloatingButtonCurrentlyVisible && (searchActivity.totalScrolledDistance < searchActivity.llSearchTopBar.height || isAtBottomOfList)) {
                searchActivity.isFavouriteSearchFloatingButtonCurrentlyVisible = false
                searchActivity.genericViewAnimations.animateOnScrollButtons(false, llFavouriteSearchFloatingButton, favouriteButtonHiddenCallback)

                return
            }
        }

    }
}
