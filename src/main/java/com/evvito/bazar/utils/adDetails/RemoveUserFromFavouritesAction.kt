/*
 * Callback that forwards the captured, possibly null subscription id to the view model's
 * removeUserFromFavourites.
 */
package com.evvito.bazar.utils.adDetails

internal class RemoveUserFromFavouritesAction(
    private val adapter: AdDetailsAdapter,
    private val localUserSubscriptionId: Int?
) : () -> Unit {

    override fun invoke() {
        adapter.adDetailsAdapterCommunicatorViewModel.removeUserFromFavourites(localUserSubscriptionId)
    }

}
