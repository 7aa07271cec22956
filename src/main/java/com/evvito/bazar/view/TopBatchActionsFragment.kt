/*
 * Shows or hides the host activity's batch-action bars based on an ad status or a conversations
 * menu, then slides the top container down into view. Both enums are set by newInstance before the
 * view exists. The ad-status branch runs first. The conversations branch can then override it by
 * hiding both ad bars.
 */
package com.evvito.bazar.view

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum

class TopBatchActionsFragment: Fragment(R.layout.fragment_top_batch_actions) {
    /**
     * A null value skips the ad-status branch in onViewCreated; the same holds for
     * conversationsEnumType and its branch.
     */
    private var adsEnumType: AdDataStatusEnum? = null
    private var conversationsEnumType: ConversationsMenuEnum? = null

    companion object {
        @JvmStatic
        fun newInstance(adsEnumType: AdDataStatusEnum?, conversationsEnumType: ConversationsMenuEnum?): TopBatchActionsFragment {
            val fragment = TopBatchActionsFragment()
            fragment.adsEnumType = adsEnumType
            fragment.conversationsEnumType = conversationsEnumType
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (adsEnumType != null) {
            // ACTIVE and EXPIRING share the active bar, ARCHIVED gets the archived bar, and any
            // other status hides both.
            when (adsEnumType) {
                AdDataStatusEnum.ACTIVE, AdDataStatusEnum.EXPIRING -> {
                    // Views are looked up in the activity rather than this fragment's own view, so
                    // these ids must exist in the host activity's layout.
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_actions_active_batch_actions).visibility = View.VISIBLE
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_archived_batch_actions).visibility = View.GONE
                }
                AdDataStatusEnum.ARCHIVED -> {
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_archived_batch_actions).visibility = View.VISIBLE
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_actions_active_batch_actions).visibility = View.GONE
                }
                else -> {
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_archived_batch_actions).visibility = View.GONE
                    requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_actions_active_batch_actions).visibility = View.GONE
                }
            }
        }

        if (conversationsEnumType != null) {
            // TRASH leaves every bar as the ads branch left it; any other menu shows the
            // conversations bar and hides both ad bars.
            if (conversationsEnumType != ConversationsMenuEnum.TRASH) {
                requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_actions_conversations).visibility = View.VISIBLE
                requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_actions_active_batch_actions).visibility = View.GONE
                requireActivity().findViewById<LinearLayout>(R.id.ll_top_batch_archived_batch_actions).visibility = View.GONE
            }
        }

        // Slide the top container in from above its own height
        val topContainer = requireActivity().findViewById<FragmentContainerView>(R.id.fcv_hidden_top_container)
        // Starts one container height above the resting spot, e.g. a height of 120 px moves
        // translationY linearly from -120 to 0 over 200 ms.
        val animator = ValueAnimator.ofFloat(-topContainer.height.toFloat(), 0f)
        animator.interpolator = LinearInterpolator()
        animator.duration = 200
        animator.addUpdateListener { animation ->
            val animatedValue: Float = animation.animatedValue as Float
            topContainer?.translationY = animatedValue
        }
        animator.start()
    }
}
