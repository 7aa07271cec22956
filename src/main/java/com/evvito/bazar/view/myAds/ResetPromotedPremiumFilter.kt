/*
 * An action that clears the fragment's promoted premium filter flag when invoked.
 */
package com.evvito.bazar.view.myAds

class ResetPromotedPremiumFilter(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.promotedPremiumFilter = false
    }
}
