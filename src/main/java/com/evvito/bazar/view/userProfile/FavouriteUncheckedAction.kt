/*
 * Does nothing; it is passed to the main favourite button's uncheck call.
 */
package com.evvito.bazar.view.userProfile

internal object FavouriteUncheckedAction : () -> Unit {
    override fun invoke() {}
}
