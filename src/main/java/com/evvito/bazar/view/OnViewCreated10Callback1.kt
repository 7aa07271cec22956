/*
 * A callback with no arguments that does nothing when invoked.
 */
package com.evvito.bazar.view

internal object OnViewCreated10Callback1 : () -> Unit {
    override fun invoke() = Unit
}
