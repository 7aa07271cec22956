/*
 * Callback that passes the captured user's id to the adapter's communicator view model to add that
 * user to favourites.
 */
package com.evvito.bazar.utils.adDetails

import com.evvito.bazar.entity.UserDataSerializable

internal class AddUserToFavouritesAction(
    private val adapter: AdDetailsAdapter,
    private val userData: UserDataSerializable
) : () -> Unit {

    override fun invoke() {
        adapter.adDetailsAdapterCommunicatorViewModel.addUserToFavourites(userData.id)
    }

}
