/*
 * Shows a keyword search panel for conversations inside the side navigation container and passes
 * the typed text to a view model shared with the activity. A starting query can be given through
 * newInstance and is put into the field when the view is created. The close button, the
 * transparent backdrop and the results label each hide the keyboard and run the same exit
 * animations. Only the results label also publishes the query, and the editor action reuses that
 * path by simulating a click on the label.
 */
package com.evvito.bazar.view.conversations

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.conversations.ConversationsCommunicatorViewModel

class ConversationsSearchFragment : Fragment(R.layout.fragment_conversations_search) {
    /**
     * Scoped to the hosting activity, so code that observes chosenFilters outside this fragment
     * receives the query.
     */
    private val conversationsCommunicatorViewModel: ConversationsCommunicatorViewModel
            by activityViewModels()
    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Kept in a plain field rather than in fragment arguments, so it is lost if the system
     * recreates the fragment; null leaves the field empty.
     */
    private var search: String? = null

    companion object {
        @JvmStatic
        fun newInstance(search: String? = null) = ConversationsSearchFragment().apply {
            if (search != null) {
                this.search = search
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentActivity = requireActivity()

        view.findViewById<FrameLayout>(R.id.fl_user_conversations_search_close_fragment)
            .setOnClickListener {
                genericViewFunctionalities.hideKeyboard(requireActivity(), requireView())
                visuallyHideElements(currentActivity)
            }

        view.findViewById<LinearLayout>(R.id.ll_user_conversations_transparent_background)
            .setOnClickListener {
                genericViewFunctionalities.hideKeyboard(requireActivity(), requireView())
                visuallyHideElements(currentActivity)
            }

        val searchField =
            view.findViewById<EditText>(R.id.et_user_conversations_search_by_key_words).apply {
                setText(search)
                // Any key event or the "done" action runs the search
                setOnEditorActionListener { _, actionId, keyEvent ->
                    if (keyEvent != null || actionId == EditorInfo.IME_ACTION_DONE) {
                        view.findViewById<TextView>(R.id.tv_user_conversations_search_results)
                            .performClick()
                    }
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the key or IME action still runs.
                    false
                }
            }

        view.findViewById<TextView>(R.id.tv_user_conversations_search_results).setOnClickListener {
            genericViewFunctionalities.hideKeyboard(requireActivity(), requireView())
            visuallyHideElements(currentActivity)
            // The text is sent as typed, untrimmed, so an empty field publishes an empty string.
            conversationsCommunicatorViewModel.chosenFilters(searchField.text.toString())
        }
    }

    private fun visuallyHideElements(currentActivity: FragmentActivity) {
        genericViewAnimations.animateSideNavigation(
            false,
            requireActivity().findViewById(R.id.fcv_side_navigation) as FragmentContainerView
        ) {
            // Removal is handed to animateSideNavigation as its trailing callback rather than
            // committed here directly.
            currentActivity.supportFragmentManager.beginTransaction()
                .remove(this@ConversationsSearchFragment).commit()
        }

        // Started right after the side-navigation animation is requested, and targets the
        // activity's cl_generic layout rather than this fragment's view.
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            requireActivity().findViewById(R.id.cl_generic) as ConstraintLayout
        )
    }
}
