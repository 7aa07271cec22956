/*
 * Builds the top bar of the conversations list: a header in gray text, a back button routed
 * through the activity's back dispatcher, and a search button. Tapping search places a
 * ConversationsSearchFragment into the activity's side-navigation container under the tag given to
 * newInstance. It then animates that container and tints the activity's generic layout with 45%
 * black. newInstance assigns all values before the view is created.
 */
package com.evvito.bazar.view.topNavigation

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.conversations.ConversationsSearchFragment

import kotlin.jvm.JvmStatic

class TopNavigationConversationsFragment :
    Fragment(R.layout.fragment_top_navigation_conversations) {

    private var headerString: String? = null
    private var search: String? = null
    private var chosenEnum: ConversationsMenuEnum = ConversationsMenuEnum.ALL
    /**
     * The tag under which the search fragment is put into the activity's fragment manager, where
     * it can later be looked up by that tag.
     */
    private var conversationsSearchFragmentTag: String = ""

    companion object {
        @JvmStatic
        fun newInstance(
            headerString: String,
            enumType: ConversationsMenuEnum,
            search: String? = null,
            conversationsSearchFragmentTag: String
        ): TopNavigationConversationsFragment {
            val topNavigationConversationsFragment = TopNavigationConversationsFragment()
            topNavigationConversationsFragment.headerString = headerString
            topNavigationConversationsFragment.chosenEnum = enumType
            topNavigationConversationsFragment.search = search
            topNavigationConversationsFragment.conversationsSearchFragmentTag =
                conversationsSearchFragmentTag
            return topNavigationConversationsFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val genericViewAnimations = GenericViewAnimations()

        // Setting the color here overrides whatever text color the layout gives the header.
        view.findViewById<TextView>(R.id.tv_top_navigation_conversations_header).apply {
            text = headerString
            setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_1))
        }

        view.findViewById<FrameLayout>(R.id.fl_top_navigation_conversations_back_button)
            .setOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

        // Opens the conversations search in the side navigation and dims the background
        view.findViewById<FrameLayout>(R.id.fl_top_navigation_conversations_search_button)
            .setOnClickListener {
                // replace removes any fragment already in the side container, and the search
                // screen starts with the stored search text, which may be null. commit is
                // asynchronous, so the animations below start before the transaction runs.
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fcv_side_navigation,
                        ConversationsSearchFragment.newInstance(search),
                        conversationsSearchFragmentTag
                    )
                    .commit()

                // Both views are looked up in the activity, not in this fragment, so the host
                // layout must contain fcv_side_navigation and cl_generic.
                val sideNavigationContainer =
                    requireActivity().findViewById<FragmentContainerView>(R.id.fcv_side_navigation)

                // Passes true and an empty trailing lambda, so nothing extra runs from this call.
                genericViewAnimations.animateSideNavigation(
                    true, sideNavigationContainer
                ) {}

                val bottomToTopFragmentContainer =
                    requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)

                genericViewAnimations.triggerBackgroundAnimation(
                    R.color.transparent_45_pct_black,
                    bottomToTopFragmentContainer
                )
            }
    }
}
