/*
 * Singleton () -> Unit callback whose invocation has no effect at all.
 */
package com.evvito.bazar.utils.adDetails

object FavouritesNoOp5 : () -> Unit {
    override fun invoke() {
        //no-op
    }
}
