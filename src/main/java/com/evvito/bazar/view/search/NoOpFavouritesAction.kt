/*
 * Favourites callback whose invoke has an empty body, ignoring each call.
 */
package com.evvito.bazar.view.search

internal object NoOpFavouritesAction : () -> Unit {
    override fun invoke() {}
}
