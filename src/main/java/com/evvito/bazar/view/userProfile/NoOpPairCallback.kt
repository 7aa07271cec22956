/*
 * Accepts a pair of strings and ignores it, acting as a do-nothing result callback.
 */
package com.evvito.bazar.view.userProfile

internal object NoOpPairCallback : (Pair<String, String>) -> Unit {
    override fun invoke(result: Pair<String, String>) {}
}
