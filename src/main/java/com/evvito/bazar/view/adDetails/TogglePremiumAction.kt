/*
 * Forwards the stored int to togglePremium on the activity's adsViewModel.
 */
package com.evvito.bazar.view.adDetails

class TogglePremiumAction(
    private val activity: AdDetailsActivity,
    private val response: Int
) : () -> Unit {
    override fun invoke() {
        activity.adsViewModel.togglePremium(response)
    }
}
