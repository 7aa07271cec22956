/*
 * A stateless action that does nothing, passed to uncheck by the all-ads listener.
 */
package com.evvito.bazar.view.myAds

object NoOpUncheckAction : () -> Unit {
    override fun invoke() {
    }
}
