/*
 * A singleton callback with no parameters that does nothing when invoked.
 */
package com.evvito.bazar.view.search

internal object SearchMapsNoOpCallbackTwo: Function0<Unit> {
    override fun invoke() {

    }
}
