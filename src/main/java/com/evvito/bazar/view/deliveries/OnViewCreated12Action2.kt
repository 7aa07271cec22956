/*
 * Singleton callback whose invoke body is empty, so calling it does nothing.
 */
package com.evvito.bazar.view.deliveries

internal object OnViewCreated12Action2 : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
