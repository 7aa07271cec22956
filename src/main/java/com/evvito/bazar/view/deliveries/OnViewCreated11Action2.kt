/*
 * Stateless singleton action; invoking it has no effect at all.
 */
package com.evvito.bazar.view.deliveries

internal object OnViewCreated11Action2 : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
