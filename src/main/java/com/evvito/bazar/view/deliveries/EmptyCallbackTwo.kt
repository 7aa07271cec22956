/*
 * A second no-op () -> Unit singleton; invoking it has no effect.
 */
package com.evvito.bazar.view.deliveries

object EmptyCallbackTwo : () -> Unit {

    override fun invoke() {}
}
