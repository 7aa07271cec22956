/*
 * Answers any change on the promo-ads switch by unchecking that switch, found by id under the
 * given view, with the premium-required message as its callback. The checked value is ignored.
 */
package com.evvito.bazar.view.myAds

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import kotlin.Unit

class PromoAdsFilterListener(private val view: View, private val currentActivity: FragmentActivity, private val fragment: MyAdsFiltersFragment) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_promo_ads).uncheck(
            ShowPremiumFeedbackAfterPromoAdsUncheck(currentActivity, fragment)
        )
    }
}
