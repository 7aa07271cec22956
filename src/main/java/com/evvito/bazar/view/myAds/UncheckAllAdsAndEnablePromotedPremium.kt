package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class UncheckAllAdsAndEnablePromotedPremium(
    // Resolved on each call, the captured view reference may be reassigned
    private val allAds: () -> BazaarSwitchCompatCheckboxView,
    private val fragment: MyAdsFiltersFragment
) : () -> Unit {
    override fun invoke() {
        // Unchecks the all-ads switch, passing a callback that sets the promoted premium filter
        // flag.
        allAds().uncheck(
            SetPromotedPremiumFilterTrue(fragment)
        )
    }
}
