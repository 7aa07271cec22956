/*
 * Shows the premium-required message by adding a new BottomFeedbackFragment into the bottom
 * navigation container. The fragment is used only to look up the string.
 */
package com.evvito.bazar.view.myAds

import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.Unit

class ShowPremiumFeedbackAfterBookmarkedUncheck(private val currentActivity: FragmentActivity, private val fragment: MyAdsFiltersFragment) : () -> Unit {

    override fun invoke() {
        // This uses add, not replace, so each run stacks another feedback fragment. getString
        // needs the fragment to be attached.
        currentActivity.supportFragmentManager.beginTransaction().add(
            R.id.fcv_bottom_navigation,
            BottomFeedbackFragment.newInstance(
                fragment.getString(R.string.my_ads_filters_must_be_premium)
            )

        ).commit()
    }
}
