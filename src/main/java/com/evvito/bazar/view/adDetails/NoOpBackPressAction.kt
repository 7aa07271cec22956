/*
 * A singleton no-argument action that does nothing when invoked.
 */
package com.evvito.bazar.view.adDetails

object NoOpBackPressAction : () -> Unit {
    override fun invoke() {}
}
