/*
 * Handles the messages switch changing. When on, the switch is checked with an action that
 * unchecks the all-ads switch with the fragment's messages-premium setter; when off, unchecking
 * clears that flag.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class MessagesAdsToggleListener(
    private val conversationAds: BazaarSwitchCompatCheckboxView,
    private val allAds: () -> BazaarSwitchCompatCheckboxView,
    private val fragment: MyAdsFiltersFragment
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            conversationAds.check(
                UncheckAllAdsAndEnableMessagesPremium(
                    allAds, fragment
                )
            )
        } else {
            conversationAds.uncheck(ResetMessagesPremiumFilterOnUncheck(fragment))
        }
    }
}
