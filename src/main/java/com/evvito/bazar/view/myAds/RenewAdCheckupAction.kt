/*
 * Starts a renewal check for one ad id through the fragment's ads view model.
 */
package com.evvito.bazar.view.myAds

class RenewAdCheckupAction(
    private val fragment: MyAdsFragment,
    private val adId: Int
) : () -> Unit {
    override fun invoke() {
        fragment.adsViewModel.renewAdCheckup(adId = this.adId)
    }
}
