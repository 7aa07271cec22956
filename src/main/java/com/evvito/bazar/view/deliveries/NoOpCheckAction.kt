package com.evvito.bazar.view.deliveries

/**
 * Passed to check() when restoring a switch needs no follow-up work.
 */
internal object NoOpCheckAction : () -> Unit {
    override fun invoke() {
        // empty on purpose
    }
}
