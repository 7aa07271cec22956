package com.evvito.bazar.utils.conversations

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.view.conversations.ConversationsFragment

/**
 * This class serves as a transmitter between the launching ViewPager
 * and the fragments, one per enum type.
 */

class ConversationsPagerAdapter(

        fa: FragmentActivity,

        /**
         * The purpose of this list is to give it to the fragment
         * and inform it what enum should be attribute to it.
         */

        private val enumTypeList: ArrayList<ConversationsMenuEnum>
) : FragmentStateAdapter(fa) {

    /**
     * One page per entry of enumTypeList, the first included.
     */
    override fun getItemCount(): Int {

        /**
         * One page per enum type.
         */

        return enumTypeList.size

    }

    /**
     * This method attributes enums to fragments.
     */

    override fun createFragment(position: Int): Fragment {

        // Position 0 always gets ALL, whatever enumTypeList[0] holds. Other positions use their
        // own entry, so [TRASH, TRASH] gives the pages ALL and TRASH.
        return if (position > 0) {

            ConversationsFragment.newInstance(enumTypeList[position])

        } else {

            /**
             * Here we know this is the first tab,
             * it always gets the ALL enum.
             */

            ConversationsFragment.newInstance(ConversationsMenuEnum.ALL)

        }

    }
}
