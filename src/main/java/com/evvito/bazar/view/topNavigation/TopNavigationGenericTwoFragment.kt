/*
 * Shows a top bar with a header text, a back button and a close button, and forwards each button
 * tap to a view model shared at activity scope. The header comes from newInstance, is written to
 * the saved state and read back in onViewCreated when the fragment is recreated. Later header
 * changes arrive through the view model's LiveData, observed for as long as the view lives.
 */
package com.evvito.bazar.view.topNavigation

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericTwoFragmentCommunicatorViewModel

class TopNavigationGenericTwoFragment :

    Fragment(R.layout.fragment_top_navigation_generic_two) {

    /**
     * Scoped to the hosting activity, so this instance is shared with any other code in that
     * activity that asks for the same view model type.
     */
    private val communicatorViewModel: TopNavigationGenericTwoFragmentCommunicatorViewModel by activityViewModels()

    /**
     * Set by newInstance on a fresh fragment or restored from saved state; reading it before
     * either has happened throws.
     */
    private lateinit var header: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // The non-null assertion throws if the bundle holds no "header" string.
            header = savedInstanceState.getString("header")!!

        }

        val tvTopNavigationGenericTwoHeader =
            view.findViewById<TextView>(R.id.tv_top_navigation_generic_two)
        tvTopNavigationGenericTwoHeader.text = header

        tvTopNavigationGenericTwoHeader.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.gray_1
            )
        )

        val flTopNavigationGenericTwoBackButton =
            view.findViewById<FrameLayout>(R.id.fl_top_navigation_generic_two_back_button)

        flTopNavigationGenericTwoBackButton.setOnClickListener {
            communicatorViewModel.triggerHeaderBackPress()
        }

        val flGenericTwoTwoClose =
            view.findViewById<FrameLayout>(R.id.fl_top_navigation_generic_two_close)

        flGenericTwoTwoClose.setOnClickListener {
            // The close button calls a different trigger from the back button, so the view model
            // can tell a forced close from a plain back step.
            communicatorViewModel.triggerForceBackPress()
        }

        // Observed with the view lifecycle owner so updates stop when the view is destroyed; each
        // update replaces only the displayed text, not the header field.
        communicatorViewModel.changeHeaderTextMutableLiveData.observe(viewLifecycleOwner) { headerText ->

            tvTopNavigationGenericTwoHeader.text = headerText
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("header", header)
    }

    companion object {

        @JvmStatic
        fun newInstance(header: String) =
            TopNavigationGenericTwoFragment().apply {
                // Assigned directly on the instance rather than through fragment arguments, so the
                // value outlasts recreation only through onSaveInstanceState.
                this.header = header
            }
    }
}
