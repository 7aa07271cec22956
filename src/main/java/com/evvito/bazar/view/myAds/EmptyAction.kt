/*
 * A shared stateless action whose invocation does nothing at all.
 */
package com.evvito.bazar.view.myAds

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
