/*
 * A no-argument callback whose invoke body is empty, doing nothing.
 */
package com.evvito.bazar.view.userProfile

internal object EmptyAction41 : () -> Unit {
    override fun invoke() {}
}
