/*
 * Does nothing; it is passed to the top navigation favourite button's check call.
 */
package com.evvito.bazar.view.userProfile

internal object FavouriteCheckedTopNavAction : () -> Unit {
    override fun invoke() {}
}
