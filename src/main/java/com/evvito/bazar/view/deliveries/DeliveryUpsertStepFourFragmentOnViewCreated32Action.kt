/*
 * Supplies a Function0 callback whose invocation does nothing.
 */
package com.evvito.bazar.view.deliveries

class DeliveryUpsertStepFourFragmentOnViewCreated32Action:Function0<Unit> {
    override fun invoke() {
    }
}
