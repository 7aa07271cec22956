/*
 * Does nothing; it is passed to the main favourite button's check call.
 */
package com.evvito.bazar.view.userProfile

internal object FavouriteCheckedAction : () -> Unit {
    override fun invoke() {}
}
