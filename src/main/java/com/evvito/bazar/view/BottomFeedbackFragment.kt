/*
 * Shows a short message and slides the bottom navigation container up to reveal it, then after a
 * delay slides it back down and removes the fragment. Both slides animate the container's negative
 * bottom margin over one range: 80dp, or the wrapper's measured height if that is larger. Pressing
 * the view cancels the pending close, and releasing starts a fresh timer and countdown. The close
 * runs on a Timer thread, so its animation is posted to the UI thread, and the fragment is removed
 * when that animation ends.
 */
package com.evvito.bazar.view

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import java.util.Timer
import java.util.TimerTask

class BottomFeedbackFragment : Fragment(R.layout.fragment_bottom_feedback) {
    /**
     * Set only by newInstance. onViewCreated copies it into the text view.
     */
    private var message: String = ""
    /**
     * Replaced on every touch release because a cancelled Timer cannot schedule new tasks.
     */
    private var bottomFeedbackHoldTimer = Timer()
    private var currentView: View? = null
    lateinit var currentActivity: FragmentActivity

    companion object {
        @JvmStatic
        fun newInstance(message: String): BottomFeedbackFragment {
            val fragment = BottomFeedbackFragment()
            fragment.message = message

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_bottom_feedback).text = message
        currentView = view
        // Kept so the listener in closeAnimation can reach the activity's fragment manager after
        // the timer fires.
        currentActivity = requireActivity()
        val fcvBottomNavigation = currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

        // Use default value
        var maximumFloatingRange: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, // complex unit
            80F, // value to be converted
            Resources.getSystem().displayMetrics // metrics
        ).toInt()

        val llBottomFeedbackWrapper = view.findViewById<LinearLayout>(R.id.ll_bottom_feedback_wrapper)

        llBottomFeedbackWrapper.post {
            // wait until layout is applied and all dimensions initialised
            val height = llBottomFeedbackWrapper.height
            // A wrapper taller than the default sets the slide distance to its full height.
            if (height > maximumFloatingRange) {
                maximumFloatingRange = height
            }

            val currentBottomFeedbackFragment = this

            // Floating bottom feedback animation on load
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    // The margin moves from -maximumFloatingRange at the start to 0 at the end.
                    // With a range of 160px, halfway gives -(160 - 80) = -80.
                    val params = fcvBottomNavigation.layoutParams as ViewGroup.MarginLayoutParams

                    // We need to calculate the reversed value
                    // because we want the bottom feedback to go up
                    // rather than go down
                    params.setMargins(
                        0,
                        0,
                        0,
                        -(
                                maximumFloatingRange -
                                        (maximumFloatingRange * interpolatedTime).toInt()
                                )
                    )
                    fcvBottomNavigation.layoutParams = params
                }
            }

            animation.duration = 200L
            // Runs for 200ms on the navigation container. Setting the margin in
            // applyTransformation is what moves it on each frame.
            fcvBottomNavigation.startAnimation(animation)

            view.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Cancelling drops the pending close, so the message stays while pressed.
                        // purge removes the cancelled task from the timer's queue.
                        bottomFeedbackHoldTimer.cancel()
                        bottomFeedbackHoldTimer.purge()
                    }
                    MotionEvent.ACTION_UP -> {
                        // A new Timer is needed here because the old one was cancelled on press.
                        bottomFeedbackHoldTimer = Timer()
                        closeAnimation(currentBottomFeedbackFragment, fcvBottomNavigation, maximumFloatingRange)
                    }
                }

                // Returns the view's own touch result, which decides whether later events of the
                // gesture reach this listener.
                v.performClick()
                v.onTouchEvent(event)
            }

            // Starts the first close countdown right after the opening slide begins.
            closeAnimation(currentBottomFeedbackFragment, fcvBottomNavigation, maximumFloatingRange)
        }
    }

    private fun closeAnimation(
        currentBottomFeedbackFragment: BottomFeedbackFragment,
        fcvBottomNavigation: FragmentContainerView,
        maximumFloatingRange: Int
    ) {
        // Remove the fragment after 3 seconds
        bottomFeedbackHoldTimer.schedule(object : TimerTask() {
            override fun run() {
                val transformAnimation: Animation = object : Animation() {
                    override fun applyTransformation(
                        interpolatedTime: Float,
                        t: Transformation
                    ) {
                        val params = fcvBottomNavigation.layoutParams as ViewGroup.MarginLayoutParams
                        // The reverse of the opening slide: the margin goes from 0 to
                        // -maximumFloatingRange, so halfway is -80 with a range of 160px.
                        params.setMargins(
                            0,
                            0,
                            0,
                            -(maximumFloatingRange * interpolatedTime).toInt()
                        )
                        fcvBottomNavigation.layoutParams = params
                    }
                }

                transformAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}
                    override fun onAnimationRepeat(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {
                        // The removal is skipped once the activity is finishing.
                        // commitAllowingStateLoss lets it go through even after state has been
                        // saved.
                        if (!currentActivity.isFinishing) {
                            currentActivity.supportFragmentManager.beginTransaction()
                                .remove(currentBottomFeedbackFragment)
                                .commitAllowingStateLoss()
                        }
                    }
                })

                transformAnimation.duration = 200L
                // The task runs on the timer's thread, so the animation is started on the UI thread.
                fcvBottomNavigation.post { fcvBottomNavigation.startAnimation(transformAnimation) }
            }
        }, 3000L)
    }
}
