/*
 * Shows a temporary insufficient-balance notice in the bottom navigation container and schedules
 * its removal. When the second Boolean is true, the container is re-pinned to its parent's start,
 * end and bottom, resized and made visible. On a later UI-thread pass, a BottomFeedbackFragment is
 * added into it. A one-shot Timer then runs RemoveBalanceFeedbackTask after 3000 ms, which removes
 * that fragment and opens the wallet.
 */
package com.evvito.bazar.view.myAds

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import java.util.Timer
import java.util.TimerTask

class ShowInsufficientBalanceAction(
    private val response: Pair<Boolean, Boolean>,
    private val fragment: MyAdsFragment,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens when the second flag is false.
        if (response.second) {
            val fcvBottomNavigationContainer =
                this.fragment.currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

            // The cast requires the container's direct parent to be a ConstraintLayout; any other
            // parent throws ClassCastException.
            val fcvBottomNavigationSiblingConstraintLayout = fcvBottomNavigationContainer.parent as ConstraintLayout
            val alteredFcvBottomNavigationConstraintLayoutSet = ConstraintSet()

            // Cloning copies all of the parent's current constraints, so applying the set changes
            // only the container's constraints.
            alteredFcvBottomNavigationConstraintLayoutSet.clone(fcvBottomNavigationSiblingConstraintLayout)
            // This drops every existing constraint on the container before the three new
            // connections are added; no top constraint is set.
            alteredFcvBottomNavigationConstraintLayoutSet.clear(fcvBottomNavigationContainer.id)
            alteredFcvBottomNavigationConstraintLayoutSet.connect(
                fcvBottomNavigationContainer.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            alteredFcvBottomNavigationConstraintLayoutSet.connect(
                fcvBottomNavigationContainer.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            alteredFcvBottomNavigationConstraintLayoutSet.connect(
                fcvBottomNavigationContainer.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            alteredFcvBottomNavigationConstraintLayoutSet.applyTo(fcvBottomNavigationSiblingConstraintLayout)

            val fcvBottomNavigationContainerLayoutParams =
                fcvBottomNavigationContainer.layoutParams as ConstraintLayout.LayoutParams

            fcvBottomNavigationContainerLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            // A height of 0 means match-constraint in ConstraintLayout, so the height follows the
            // constraints instead of the content.
            fcvBottomNavigationContainerLayoutParams.height = 0
            // The bottom margin is minus 80 dp, converted to pixels with the system display
            // density. For example, density 2.5 gives -200 px.
            fcvBottomNavigationContainerLayoutParams.setMargins(
                0,
                0,
                0,
                -TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            )

            fcvBottomNavigationContainer.layoutParams = fcvBottomNavigationContainerLayoutParams
            fcvBottomNavigationContainer.visibility = View.VISIBLE

            // post defers the block to a later UI-thread pass, after the layout changes above have
            // been queued.
            fcvBottomNavigationContainer.post {
                val balanceInsufficientFeedbackFragment = BottomFeedbackFragment.newInstance(
                    this.fragment.currentContext.getString(
                        R.string.my_ads_insufficient_balance
                    )
                )

                // commit schedules the add to run asynchronously on the main thread.
                this.fragment.currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, balanceInsufficientFeedbackFragment)
                    .commit()

                // Each call creates a new Timer. After 3000 ms the task removes this same fragment
                // instance, then the timer is cancelled.
                val removeBalanceFeedbackTask = RemoveBalanceFeedbackTask(
                    fragment = this.fragment,
                    feedbackFragment = balanceInsufficientFeedbackFragment
                )
                // The wrapper calls the removal task's run directly instead of scheduling that
                // task. It cancels the Timer in finally, so the timer thread ends even if the task
                // throws.
                val removeBalanceFeedbackTimer = Timer()
                removeBalanceFeedbackTimer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            try {
                                removeBalanceFeedbackTask.run()
                            } finally {
                                removeBalanceFeedbackTimer.cancel()
                            }
                        }
                    },
                    3000
                )
            }
        }
    }
}
