/*
 * Shows a top navigation bar whose magnifier frame fades in or out as scroll triggers arrive on a
 * view model shared with the hosting activity. Taps on the magnifier go back to that view model,
 * and taps on the logo open MainActivity. The magnifier flag is set by newInstance, written out in
 * onSaveInstanceState and read back in onCreate, so it survives recreation before onViewCreated
 * uses it. Both views are found on the activity, not on the fragment's own view.
 */
package com.evvito.bazar.view.topNavigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericThreeFragmentCommunicatorViewModel

class TopNavigationGenericThreeFragment : Fragment(R.layout.fragment_top_navigation_generic_three) {

    /**
     * Set through newInstance and kept in the saved state, so it is false unless the caller asks for the magnifier.
     */
    private var displayMagnifier: Boolean = false

    companion object {
        private const val STATE_DISPLAY_MAGNIFIER = "display_magnifier"
        @JvmStatic
        fun newInstance(displayMagnifier: Boolean = false): TopNavigationGenericThreeFragment {
            return TopNavigationGenericThreeFragment().apply {
                this.displayMagnifier = displayMagnifier
            }
        }
    }

    /**
     * activityViewModels gives this fragment the same instance as the activity and its other
     * fragments, so triggers posted elsewhere reach the observer below.
     */
    private val communicatorViewModel: TopNavigationGenericThreeFragmentCommunicatorViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is missing, the value from newInstance is kept.
        savedInstanceState?.let { displayMagnifier = it.getBoolean(STATE_DISPLAY_MAGNIFIER, displayMagnifier) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_DISPLAY_MAGNIFIER, displayMagnifier)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        val layout =
            activity.findViewById<FrameLayout>(R.id.fl_top_navigation_generic_three_magnifier)

        // A zero-length fade hides the magnifier at once.
        if (!displayMagnifier) {
            layout.animate().setDuration(0).alpha(0f)
        } else {
            layout.alpha = 1f
        }

        val animationDuration =
            resources.getInteger(android.R.integer.config_shortAnimTime)
        // These flags start in the magnifier's initial state, so the first trigger only
        // animates when it changes the visibility.
        var animationFinished = true
        var isShowAnimationTriggered = displayMagnifier
        var isHideAnimationTriggered = !displayMagnifier

        // A scroll trigger of 0 fades the magnifier out, any other value fades it back in
        communicatorViewModel.triggerScrollMutableLiveData.observe(viewLifecycleOwner) {
            // The hide branch does not wait for animationFinished, so a 0 can start a fade-out
            // while a fade-in is still running. The show branch waits for the last fade to end.
            // Example: with displayMagnifier false, show starts false and hide starts true. A
            // trigger of 5 fades in, and a 0 after it fades out.
            if (it != null && it == 0) {
                if (isShowAnimationTriggered && !isHideAnimationTriggered) {
                    animationFinished = false
                    isShowAnimationTriggered = false
                    isHideAnimationTriggered = true
                    layout.animate()
                        .alpha(0f)
                        .setDuration(animationDuration.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animationFinished = true
                            }
                        })
                }
            } else if (animationFinished && !isShowAnimationTriggered && isHideAnimationTriggered) {
                animationFinished = false
                isShowAnimationTriggered = true
                isHideAnimationTriggered = false
                layout.animate()
                    .alpha(1f)
                    .setDuration(animationDuration.toLong())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animationFinished = true
                        }
                    })
            }
        }

        layout.setOnClickListener {
            // Only notifies the shared view model; this fragment does nothing else with the tap.
            communicatorViewModel.triggerSearchBar()
        }
        activity.findViewById<ImageView>(R.id.iv_top_navigation_generic_three_logo).setOnClickListener {
            // Starts a new MainActivity with no intent flags, from the fragment's view context.
            startActivity(Intent(view.context, MainActivity::class.java))
        }
    }

}
