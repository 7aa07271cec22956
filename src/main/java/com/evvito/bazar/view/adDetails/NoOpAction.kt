/*
 * A shared no-argument action whose invoke is empty.
 */
package com.evvito.bazar.view.adDetails

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
