/*
 * An action that sets the fragment's promoted premium filter flag to true.
 */
package com.evvito.bazar.view.myAds

class SetPromotedPremiumFilterTrue(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.promotedPremiumFilter = true
    }
}
