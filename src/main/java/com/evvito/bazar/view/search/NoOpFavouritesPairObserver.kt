/*
 * Accepts a favourites pair of optional strings and ignores it.
 */
package com.evvito.bazar.view.search

internal object NoOpFavouritesPairObserver : (Pair<String?, String?>) -> Unit {
    override fun invoke(it: Pair<String?, String?>) {}
}
