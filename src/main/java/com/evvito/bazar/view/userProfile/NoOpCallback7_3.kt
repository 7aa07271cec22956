/*
 * Callback that does nothing when invoked, for places that need a Function0.
 */
package com.evvito.bazar.view.userProfile

internal object NoOpCallback7_3 : Function0<Unit> {

    override operator fun invoke() {}
}
