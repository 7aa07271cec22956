/*
 * Singleton callback that does nothing when invoked and fits any () -> Unit parameter.
 */
package com.evvito.bazar.view.main

internal object FloatingButtonsEmptyCallbackTwo : () -> Unit {
    override fun invoke() { /* No implementation. */ }
}
