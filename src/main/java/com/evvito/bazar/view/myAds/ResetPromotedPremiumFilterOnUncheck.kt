/*
 * Clears the promoted premium flag; the promo listener passes it to uncheck.
 */
package com.evvito.bazar.view.myAds

class ResetPromotedPremiumFilterOnUncheck(private val fragment: MyAdsFiltersFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.promotedPremiumFilter = false
    }

}
