/*
 * Action that does nothing, for places that require a callback.
 */
package com.evvito.bazar.view

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
