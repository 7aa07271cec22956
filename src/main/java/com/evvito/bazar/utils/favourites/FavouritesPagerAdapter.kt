/*
 * Supplies the three pages of a ViewPager2 favourites screen, creating a new fragment each time
 * the pager asks for a page.
 */
package com.evvito.bazar.utils.favourites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvito.bazar.view.favourites.FavouriteAdsFragment
import com.evvito.bazar.view.favourites.FavouriteSearchesFragment
import com.evvito.bazar.view.favourites.FavouriteUsersFragment

class FavouritesPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun createFragment(position: Int): Fragment {
        // Position 1 gives searches and 2 gives users; 0 and any other position fall back to ads.
        return when(position) {
            1 -> {
                FavouriteSearchesFragment.newInstance()
            }
            2 -> {
                FavouriteUsersFragment.newInstance()
            }
            else -> {
                FavouriteAdsFragment.newInstance()
            }
        }
    }

    override fun getItemCount() = 3
}
