package com.evvito.bazar.view.conversations

/**
 * Shared action that does nothing when invoked.
 */
internal object NoOpAction: () -> Unit {

    override fun invoke(
    ) {}

}
