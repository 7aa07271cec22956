/*
 * Does for the promoted switch what the messages listener does for its switch. On: check with an
 * action that unchecks all-ads and sets the promoted premium flag. Off: unchecking clears that
 * flag.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class PromoAdsToggleListener(
    private val promoAds: BazaarSwitchCompatCheckboxView,
    private val allAds: () -> BazaarSwitchCompatCheckboxView,
    private val fragment: MyAdsFiltersFragment
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            promoAds.check(
                UncheckAllAdsAndEnablePromotedPremium(
                    allAds, fragment
                )
            )
        } else {
            promoAds.uncheck(ResetPromotedPremiumFilterOnUncheck(fragment))
        }
    }
}
