/*
 * Singleton action whose invoke does nothing and simply returns Unit.
 */
package com.evvito.bazar.view.deliveries

internal object OnViewCreated11Action1 : () -> Unit {

    override fun invoke() {
        // do nothing
    }

}
