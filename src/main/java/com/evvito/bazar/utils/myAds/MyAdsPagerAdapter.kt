/*
 * Supplies a ViewPager2 with one MyAdsFragment per ad status in the given list, with the page
 * count taken from the list size.
 */
package com.evvito.bazar.utils.myAds

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.view.myAds.MyAdsFragment

import java.util.ArrayList

class MyAdsPagerAdapter(fa: FragmentActivity, private var enumTypeList: ArrayList<AdDataStatusEnum>) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return enumTypeList.size
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 always gets the ACTIVE status, whatever the list's first element is; later
        // pages use the list entry at their own position.
        return if (position > 0){
            MyAdsFragment.newInstance(enumTypeList[position])
        }else
            MyAdsFragment.newInstance(AdDataStatusEnum.ACTIVE)
    }
}
