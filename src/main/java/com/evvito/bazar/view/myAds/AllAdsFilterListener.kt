/*
 * Reacts to a change on a filter switch by re-checking the all-ads switch and showing the
 * premium-required message.
 */
package com.evvito.bazar.view.myAds

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import kotlin.Unit

class AllAdsFilterListener(private val view: View, private val currentActivity: FragmentActivity, private val fragment: MyAdsFiltersFragment) : (Boolean) -> Unit {
    /**
     * The checked argument is ignored, so a change in either direction leads to the same re-check.
     */
    override fun invoke(checked: Boolean) {
        view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_all_ads).check(
            ShowPremiumFeedbackAfterAllAdsCheck(currentActivity, fragment)
        )
    }
}
