/*
 * A no-argument callback object that does nothing when invoked.
 */
package com.evvito.bazar.view.deliveries

internal object DeliveryUpsertStepFiveFragmentOnTextChangedEmpty : () -> Unit {
    override fun invoke() = Unit
}
