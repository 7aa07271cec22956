/*
 * Shows a loading placeholder: 750 ms after a start, the image fades in over 500 ms and then spins
 * endlessly using a rotation animation resource. An activity-scoped view model drives the
 * visibility. A false value fades the whole fragment view out and cancels the error timer, and a
 * true value resets the views and restarts the display sequence. A separate timer, armed once in
 * onViewCreated, replaces the image with the error text after ten seconds. Timer tasks run off the
 * UI thread, so each animation is posted to the view before it starts.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import java.util.Timer
import java.util.TimerTask

class StubLoaderFragment : Fragment(R.layout.fragment_stub_loader) {

    /**
     * Set by newInstance; when true, onViewCreated replaces the layout's background with the gray
     * gradient.
     */
    private var isLoadingFridayBazaarContent = false

    /**
     * Scoped to the activity, so the trigger value is shared with the activity and any other
     * fragment that reads the same view model.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by activityViewModels()

    /**
     * Holds the ten-second error countdown; a false trigger cancels it.
     */
    internal lateinit var timeoutErrorTimer: Timer
    /**
     * Replaced on every triggerDisplaySequence call, after the previous one is cancelled, so only
     * one fade-in is pending at a time.
     */
    private lateinit var displaySequenceTimer: Timer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isLoadingFridayBazaarContent) {
            val fragmentBackground = view.findViewById<FrameLayout>(R.id.fl_stub_loader)
            fragmentBackground.background =
                ContextCompat.getDrawable(view.context, R.drawable.background_gradient_gray)
        }

        val ivStubLoader = view.findViewById<ImageView>(R.id.iv_stub_loader)
        val tvStubLoaderError = view.findViewById<TextView>(R.id.tv_stub_loader_error)

        // Starts the first sequence before the observer is attached; if the LiveData already holds
        // true, the observer calls triggerDisplaySequence again at once and cancels this pending
        // one.
        triggerDisplaySequence(ivStubLoader)

        // Bound to viewLifecycleOwner, so the observer is removed with the view and registered
        // again on each onViewCreated.
        stubLoaderFragmentCommunicatorViewModel.triggerDisplayMutableLiveData.observe(viewLifecycleOwner) {
            if (!it) {
                val hideAnimation =
                    object : Animation() {
                        override fun applyTransformation(
                            interpolatedTime: Float,
                            t: Transformation?
                        ) {
                            // Fades the whole fragment view, not just the image: interpolatedTime
                            // runs 0 to 1 over 500 ms, so alpha is 0.5 at 250 ms and 0 at the end.
                            view.alpha = 1 - interpolatedTime
                        }
                    }
                hideAnimation.duration = 500
                hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        // Stops the endless rotation behind the faded view; alpha 0 lets the next
                        // fade-in start from invisible.
                        ivStubLoader.clearAnimation()
                        ivStubLoader.alpha = 0f
                    }

                    override fun onAnimationStart(animation: Animation?) {}
                })
                view.startAnimation(hideAnimation)

                // The check is needed because LiveData can deliver its current value during
                // observe(), before timeoutErrorTimer is assigned below.
                if (::timeoutErrorTimer.isInitialized) {
                    timeoutErrorTimer.cancel()
                    timeoutErrorTimer.purge()
                }
            } else {
                // Undoes an earlier fade-out of the root view and hides the image, so the
                // restarted sequence fades it in from zero.
                view.alpha = 1f
                ivStubLoader.clearAnimation()
                ivStubLoader.alpha = 0f

                triggerDisplaySequence(ivStubLoader)
            }
        }

        // Swaps the loader for the error message if loading is still going on after ten seconds.
        timeoutErrorTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val hideAnimation =
                        object : Animation() {
                            override fun applyTransformation(
                                interpolatedTime: Float,
                                t: Transformation?
                            ) {
                                // Fades out only the image this time, from alpha 1 to 0 over 500
                                // ms, leaving the rest of the view visible for the error text.
                                ivStubLoader.alpha = 1 - interpolatedTime
                            }
                        }
                    hideAnimation.duration = 500
                    hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                            ivStubLoader.clearAnimation()
                            ivStubLoader.alpha = 0f

                            val displayAnimation = object : Animation() {
                                override fun applyTransformation(
                                    interpolatedTime: Float,
                                    t: Transformation?
                                ) {
                                    // Mirrors the fade-out: the error text goes from alpha 0 to 1
                                    // over the same 500 ms.
                                    tvStubLoaderError.alpha = interpolatedTime
                                }
                            }
                            displayAnimation.duration = 500
                            displayAnimation.setAnimationListener(object :
                                Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation?) {}

                                override fun onAnimationRepeat(animation: Animation?) {}

                                override fun onAnimationEnd(animation: Animation?) {
                                    tvStubLoaderError.clearAnimation()
                                    tvStubLoaderError.alpha = 1f
                                }
                            })
                            tvStubLoaderError.startAnimation(displayAnimation)
                        }

                        override fun onAnimationStart(animation: Animation?) {}
                    })
                    // The task runs on the timer's thread, so the animation is started on the UI
                    // thread.
                    ivStubLoader.post { ivStubLoader.startAnimation(hideAnimation) }
                }
            }, 10000)
        }
    }

    /**
     * Cancels any pending fade-in and schedules a new one on a fresh Timer, since a cancelled
     * Timer cannot take new tasks. After 750 ms the image fades in over 500 ms. The end of that
     * fade starts the endless rotation, so the image is spinning about 1.25 s after the call.
     */
    private fun triggerDisplaySequence(ivStubLoader: ImageView) {
        if (::displaySequenceTimer.isInitialized) {
            displaySequenceTimer.cancel()
            displaySequenceTimer.purge()
        }
        displaySequenceTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val animation =
                        object : Animation() {
                            override fun applyTransformation(
                                interpolatedTime: Float,
                                t: Transformation?
                            ) {
                                ivStubLoader.alpha = interpolatedTime
                            }
                        }
                    animation.duration = 500
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                            // The view's context: the fragment may be detached by the time the
                            // fade-in ends.
                            ivStubLoader.startAnimation(
                                AnimationUtils.loadAnimation(
                                    ivStubLoader.context,
                                    R.anim.rotate_clockwise_endlessly
                                )
                            )
                        }

                        override fun onAnimationStart(animation: Animation?) {}
                    })
                    ivStubLoader.post { ivStubLoader.startAnimation(animation) }
                }
            }, 750)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(isLoadingFridayBazaarContent: Boolean = false) =
            StubLoaderFragment().apply {
                this.isLoadingFridayBazaarContent = isLoadingFridayBazaarContent
            }
    }
}
