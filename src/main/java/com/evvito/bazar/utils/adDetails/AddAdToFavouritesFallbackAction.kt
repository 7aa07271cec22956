/*
 * Callback with the same effect as AddAdToFavouritesAction: invoking it sends the captured ad's id
 * to the view model's addAdToFavourites.
 */
package com.evvito.bazar.utils.adDetails

import com.evvito.bazar.entity.adDetails.AdDataSerializable

internal class AddAdToFavouritesFallbackAction(
    private val adapter: AdDetailsAdapter,
    private val adDataSerializable: AdDataSerializable
) : () -> Unit {

    override fun invoke() {
        adapter.adDetailsAdapterCommunicatorViewModel.addAdToFavourites(adDataSerializable.id)
    }

}
