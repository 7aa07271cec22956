/*
 * No-op callback singleton for places that need a () -> Unit.
 */
package com.evvito.bazar.view.deliveries

object EmptyCallbackOne : () -> Unit {

    override fun invoke() {}
}
