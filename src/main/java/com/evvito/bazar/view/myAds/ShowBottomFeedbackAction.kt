/*
 * Adds a BottomFeedbackFragment, built from the fragment's my_ads_filters_must_be_premium string,
 * to the fcv_bottom_navigation container through the activity's fragment manager. commit() is
 * asynchronous, so the panel appears after the current call returns.
 */
package com.evvito.bazar.view.myAds

import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment

class ShowBottomFeedbackAction(
    private val activity: FragmentActivity, private val fragment: MyAdsFiltersFragment
) : () -> Unit {
    override fun invoke() {
        activity.supportFragmentManager.beginTransaction().add(
            R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                fragment.getString(
                    R.string.my_ads_filters_must_be_premium
                )
            )
        ).commit()
    }
}
