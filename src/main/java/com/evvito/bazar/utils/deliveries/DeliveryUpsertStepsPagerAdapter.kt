/*
 * Supplies ViewPager2 with six fragment pages for the delivery upsert steps. Positions 1 and 2
 * both create DeliveryUpsertStepTwoAndThreeFragment, the first with SENDER and the second with
 * RECEIVER. The tag passed to the constructor reaches only the fragment at position 4.
 */
package com.evvito.bazar.utils.deliveries

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepFiveFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepFourFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepOneFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepSixFragment
import com.evvito.bazar.view.deliveries.DeliveryUpsertStepTwoAndThreeFragment

class DeliveryUpsertStepsPagerAdapter(fa: FragmentActivity, private val deliveryUpsertStepFiveEcontLoginFragmentTag: String) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        // Must stay equal to the number of positions handled below, 0 through 5.
        return 6
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 falls to the else branch.
        return when (position) {
            1 -> DeliveryUpsertStepTwoAndThreeFragment.newInstance(PersonTypeEnum.SENDER)
            2 -> DeliveryUpsertStepTwoAndThreeFragment.newInstance(PersonTypeEnum.RECEIVER)
            3 -> DeliveryUpsertStepFourFragment()
            4 -> DeliveryUpsertStepFiveFragment.newInstance(deliveryUpsertStepFiveEcontLoginFragmentTag)
            5 -> DeliveryUpsertStepSixFragment()
            else -> DeliveryUpsertStepOneFragment()
        }
    }
}
