/*
 * Singleton () -> Unit callback that does nothing when it is invoked.
 */
package com.evvito.bazar.view.search

object AddOrRemoveFavouritesForMapsNoOp1 : () -> Unit {
    override fun invoke(): Unit = Unit
}
