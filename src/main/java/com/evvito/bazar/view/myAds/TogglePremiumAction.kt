/*
 * Toggles premium for one ad id through the fragment's ads view model.
 */
package com.evvito.bazar.view.myAds

class TogglePremiumAction(
    private val fragment: MyAdsFragment,
    private val adId: Int
) : () -> Unit {
    override fun invoke() {
        this.fragment.adsViewModel.togglePremium(this.adId)
    }
}
