/*
 * Supplies four settings pages to a ViewPager2, building a fresh fragment for each position.
 * Positions 1 to 3 give password, email and notifications, while 0 and any other position give the
 * profile page, the only one that receives the location tag.
 */
package com.evvito.bazar.utils.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvito.bazar.view.settings.EmailSettingsFragment
import com.evvito.bazar.view.settings.NotificationsSettingsFragment
import com.evvito.bazar.view.settings.PasswordSettingsFragment
import com.evvito.bazar.view.settings.ProfileSettingsFragment

class SettingsPagerAdapter(fa: FragmentActivity,
                                   private val locationFragmentTag: String,
) : FragmentStateAdapter(fa) {

    /**
     * Must match the number of positions handled in createFragment.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            1 -> PasswordSettingsFragment.newInstance()
            2 -> EmailSettingsFragment.newInstance()
            3 -> NotificationsSettingsFragment.newInstance()
            else -> ProfileSettingsFragment.newInstance(locationFragmentTag)
        }
    }
}
