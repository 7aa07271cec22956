package com.evvito.bazar.view.deliveries

/**
 * Passed to check() when restoring the sender payer needs no follow-up.
 */
internal object NoOpPayerSenderCheckAction : () -> Unit {
    override fun invoke() {
        // empty on purpose
    }
}
