/*
 * Passes the stored int to renewAdCheckup on the activity's adsViewModel.
 */
package com.evvito.bazar.view.adDetails

class RenewAdCheckupAction(
    private val activity: AdDetailsActivity,
    private val response: Int
) : () -> Unit {
    override fun invoke() {
        activity.adsViewModel.renewAdCheckup(response)
    }
}
