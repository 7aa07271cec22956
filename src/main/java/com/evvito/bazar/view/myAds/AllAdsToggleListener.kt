/*
 * Handles the all-ads switch changing. While any premium filter flag is set, checking it unchecks
 * the promoted, messages and bookmarks switches, each with an action that clears that switch's
 * flag on the fragment.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class AllAdsToggleListener(
    private val fragment: MyAdsFiltersFragment,
    // Resolved on each call, the captured view reference may be reassigned
    private val allAds: () -> BazaarSwitchCompatCheckboxView,
    private val promoAds: BazaarSwitchCompatCheckboxView,
    private val conversationAds: BazaarSwitchCompatCheckboxView,
    private val bookmarksAds: BazaarSwitchCompatCheckboxView

) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (fragment.promotedPremiumFilter || fragment.messagesPremiumFilter || fragment.bookmarksPremiumFilter) {
            if (isChecked) {
                promoAds.uncheck(ResetPromotedPremiumFilter(fragment))
                conversationAds.uncheck(ResetMessagesPremiumFilter(fragment))
                bookmarksAds.uncheck(ResetBookmarksPremiumFilter(fragment))
            }
        } else {
            // No premium flag is set, so the switch is unchecked whatever isChecked is; unchecking
            // while a flag is set does nothing.
            allAds().uncheck(NoOpUncheckAction)
        }
    }
}
