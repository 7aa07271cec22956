/*
 * Feeds a ViewPager2 with one page per image URL, making each page's fragment only when asked for
 * its position.
 */
package com.evvito.bazar.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvito.bazar.view.GalleryElementFragment

/**
 * One GalleryElementFragment page per image URL of the gallery.
 */
class GalleryPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val images: ArrayList<String>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = images.size

    /**
     * Position runs from 0 to one less than the list size.
     */
    override fun createFragment(position: Int): Fragment = GalleryElementFragment.newInstance(images[position])
}
