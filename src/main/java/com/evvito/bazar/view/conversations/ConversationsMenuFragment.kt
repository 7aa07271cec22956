/*
 * Shows a conversations menu with three icons (all, buyer, seller) and keeps track of which option
 * is active. An option can be chosen in three ways: by tapping an icon row, or through either of
 * two activity-scoped ViewModels. Every choice goes through choice(), which animates the old and
 * new icons, reports the new option back through the menu ViewModel, and replaces the top
 * navigation fragment. The search text and tag given to newInstance are only passed on to that top
 * navigation fragment.
 */
package com.evvito.bazar.view.conversations

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum.ALL
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum.BUYER
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum.SELLER
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum.TRASH
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.topNavigation.TopNavigationConversationsFragment
import com.evvito.bazar.viewCommunicators.conversations.ConversationsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.conversations.ConversationsMenuCommunicatorViewModel

class ConversationsMenuFragment(
    
) : Fragment(R.layout.fragment_conversations_menu) {
    
    /**
     * Optional search text, set by newInstance and handed unchanged to each new top navigation
     * fragment.
     */
    private var search: String? = null
    /**
     * The active option; it starts at ALL, so the all icon is the first one animated in.
     */
    private var conversationsMenuEnum = ALL
    private lateinit var ivConversationsAll : ImageView
    private lateinit var ivConversationsBuy : ImageView
    private lateinit var ivConversationsSell : ImageView
    private val conversationsMenuCommunicatorViewModel : ConversationsMenuCommunicatorViewModel by activityViewModels()
    private val conversationsCommunicatorViewModel : ConversationsCommunicatorViewModel by activityViewModels()
    private lateinit var viewContext : Context
    private val genericViewAnimations = GenericViewAnimations()
    /**
     * Set by newInstance and passed through to the top navigation fragment.
     */
    private var conversationsSearchFragmentTag = ""

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // The icons must be bound and viewContext set before the first selection call, because
        // getImageViewByEnumKey and the animations read them.
        ivConversationsAll = view.findViewById(R.id.iv_users_conversations_menu_all)
        ivConversationsBuy = view.findViewById(R.id.iv_users_conversations_menu_buy)
        ivConversationsSell = view.findViewById(R.id.iv_users_conversations_menu_sell)
        viewContext = view.context
        
        selection(
            getImageViewByEnumKey(conversationsMenuEnum)
        )

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again on the next onViewCreated.
        conversationsMenuCommunicatorViewModel
            .optionTriggerMutableLiveData
            .observe(viewLifecycleOwner) {
                choice(it)
        }

        view
            .findViewById<LinearLayout>(R.id.ll_user_conversations_all)
            .setOnClickListener {
                choice(ALL)
            }

        view
            .findViewById<LinearLayout>(R.id.ll_user_conversations_buy)
            .setOnClickListener {
                choice(BUYER)
            }

        view
            .findViewById<LinearLayout>(R.id.ll_user_conversations_sell)
            .setOnClickListener {
                choice(SELLER)
            }

        conversationsCommunicatorViewModel
            .choiceMutableLiveData
            .observe(viewLifecycleOwner) {
                choice(it)
            }
        
        selection(
            getImageViewByEnumKey(conversationsMenuEnum)
        )
    }

    /**
     * Choosing the option that is already active does nothing, so a repeated value from a LiveData
     * or a second tap causes no new animation or transaction. For example, going from ALL to TRASH
     * plays the deselect animation on the all icon and the select animation on a detached view,
     * then sets the trash header.
     */
    private fun choice(
        selectedConversationMenuEnum : ConversationsMenuEnum
    ) {
        
        if (conversationsMenuEnum != selectedConversationMenuEnum) {
            
            // The old icon is animated out before the field is overwritten, because
            // getImageViewByEnumKey reads the enum passed to it.
            deselection(
                getImageViewByEnumKey(conversationsMenuEnum)
            )
            conversationsMenuEnum = selectedConversationMenuEnum
            conversationsMenuCommunicatorViewModel.slideTrigger(conversationsMenuEnum)
            selection(
                getImageViewByEnumKey(conversationsMenuEnum)
            )

            // Every option except TRASH uses the general conversations header.
            var actionBarHeader = getString(R.string.conversations_header)
            
            if (conversationsMenuEnum == TRASH)
                actionBarHeader = getString(R.string.conversations_menu_header_trash)

            // This uses the activity's fragment manager, so it swaps the activity-level top
            // navigation container, not a child of this fragment.
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fcv_top_navigation,
                    TopNavigationConversationsFragment.newInstance(
                        actionBarHeader,
                        conversationsMenuEnum,
                        search,
                        conversationsSearchFragmentTag
                    )
                )
                .commit()
        }
    }

    private fun getImageViewByEnumKey(
        conversationsMenuEnum : ConversationsMenuEnum
    ) : ImageView {

        // Only BUYER, SELLER and ALL are mapped to real icons in this layout.
        return when (conversationsMenuEnum) {
            
            BUYER -> ivConversationsBuy
            SELLER -> ivConversationsSell
            ALL -> ivConversationsAll
            // Options without a menu icon animate a detached placeholder view
            else -> ImageView(viewContext)
        }
    }

    /**
     * The select and deselect animations are opposite slides, so one icon can be animated out
     * while the other is animated in.
     */
    private fun selection(
        iv : ImageView
    ) {

        genericViewAnimations.animateImage (
            viewContext,
            iv,
            R.anim.slide_in_bottom_image_and_slide_out_top_image
        )
    }

    private fun deselection(
        iv : ImageView
    ) {
        
        genericViewAnimations.animateImage (
            viewContext,
            iv,
            R.anim.slide_in_top_image_and_slide_out_bottom_image
        )
    }

    companion object {
        
        /**
         * The values are stored directly on the new instance's fields, and `search` may be left as
         * null.
         */
        @JvmStatic
        fun newInstance(
            search : String? = null,
            conversationsSearchFragmentTag : String
        ) =
            ConversationsMenuFragment().apply {
                this.search = search
                this.conversationsSearchFragmentTag = conversationsSearchFragmentTag
            }
    }
}
