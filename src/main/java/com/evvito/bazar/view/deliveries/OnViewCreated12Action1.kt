/*
 * Shared no-op action: calling invoke changes nothing and returns Unit.
 */
package com.evvito.bazar.view.deliveries

internal object OnViewCreated12Action1 : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
