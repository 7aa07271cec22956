/*
 * Callback that removes the captured ad from favourites by favouriteId, but only when one is set.
 * When favouriteId is null, invoking it does nothing.
 */
package com.evvito.bazar.utils.adDetails

import com.evvito.bazar.entity.adDetails.AdDataSerializable

internal class RemoveAdFromFavouritesIfFavouriteAction(
    private val adDataSerializable: AdDataSerializable,
    private val adapter: AdDetailsAdapter
) : () -> Unit {

    override fun invoke() {
        if (adDataSerializable.favouriteId != null) {
            adapter.adDetailsAdapterCommunicatorViewModel.removeAdFromFavourites(adDataSerializable.favouriteId!!)
        }
    }

}
