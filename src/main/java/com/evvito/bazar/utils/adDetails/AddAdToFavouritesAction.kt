/*
 * Callback that, when invoked, asks the adapter's communicator view model to add the captured ad
 * to favourites by its id.
 */
package com.evvito.bazar.utils.adDetails

import com.evvito.bazar.entity.adDetails.AdDataSerializable

internal class AddAdToFavouritesAction(
    private val adapter: AdDetailsAdapter,
    private val adDataSerializable: AdDataSerializable
) : () -> Unit {

    override fun invoke() {
        adapter.adDetailsAdapterCommunicatorViewModel.addAdToFavourites(adDataSerializable.id)
    }

}
