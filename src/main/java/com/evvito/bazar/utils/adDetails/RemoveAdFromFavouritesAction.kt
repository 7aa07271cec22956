/*
 * Callback that removes the captured ad from favourites by its favouriteId. The favouriteId must
 * be non-null when the callback is invoked, or it throws.
 */
package com.evvito.bazar.utils.adDetails

import com.evvito.bazar.entity.adDetails.AdDataSerializable

internal class RemoveAdFromFavouritesAction(
    private val adapter: AdDetailsAdapter,
    private val adDataSerializable: AdDataSerializable
) : () -> Unit {

    override fun invoke() {
        adapter.adDetailsAdapterCommunicatorViewModel.removeAdFromFavourites(adDataSerializable.favouriteId!!)
    }

}
