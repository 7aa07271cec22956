/*
 * A single shared callback that does nothing, for places where an action must be supplied.
 */
package com.evvito.bazar.view.myAds

object NoOpAction : () -> Unit {
    override fun invoke() {
        // intentionally empty
    }
}
