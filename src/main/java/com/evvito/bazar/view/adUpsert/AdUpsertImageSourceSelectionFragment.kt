/*
 * Shows a panel for choosing where a new ad image comes from and reports the choice through a
 * communicator view model. On view creation it animates the activity's bottom navigation container
 * with true. A tap on the background runs the animation with false and only requests closing from
 * the animation's completion callback, so closing waits for the animation. Camera and gallery taps
 * forward the choice at once, without any animation.
 */
package com.evvito.bazar.view.adUpsert

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertImageSourceSelectionFragmentCommunicatorViewModel

class AdUpsertImageSourceSelectionFragment : Fragment(R.layout.fragment_ad_upsert_image_source_selection) {
    companion object {
        @JvmStatic
        fun newInstance() = AdUpsertImageSourceSelectionFragment()
    }

    /**
     * Built directly rather than through a ViewModelProvider, so each fragment instance gets its
     * own object and a recreated fragment starts with a new one.
     */
    val communicatorViewModel = AdUpsertImageSourceSelectionFragmentCommunicatorViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val genericViewAnimations = GenericViewAnimations()
        // Looked up in the activity's layout, not in this fragment's view, because the bottom
        // navigation container belongs to the host.
        val fragmentContainerView = requireActivity().findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

        // toggle the bottom navigation of the activity
        genericViewAnimations.animateBottomNavigation(
            true,
            fragmentContainerView,
            view
        ) { }

        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_image_source_selection_background).setOnClickListener {
            // toggle the bottom navigation of the activity
            genericViewAnimations.animateBottomNavigation(
                false,
                fragmentContainerView,
                view
            ) {
                // close the fragment
                communicatorViewModel.triggerClosing()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_image_source_selection_camera).setOnClickListener {
            communicatorViewModel.triggerAdditionOfNewImageViaCamera()
        }
        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_image_source_selection_gallery).setOnClickListener {
            communicatorViewModel.triggerAdditionOfNewImageViaGallery()
        }
    }
}
