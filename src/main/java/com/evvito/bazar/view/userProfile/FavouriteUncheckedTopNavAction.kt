/*
 * Does nothing; it is passed to the top navigation favourite button's uncheck call.
 */
package com.evvito.bazar.view.userProfile

internal object FavouriteUncheckedTopNavAction : () -> Unit {
    override fun invoke() {}
}
