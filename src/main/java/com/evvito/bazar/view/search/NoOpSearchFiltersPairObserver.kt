/*
 * Accepts a search-filters pair of optional strings and ignores it entirely.
 */
package com.evvito.bazar.view.search

internal object NoOpSearchFiltersPairObserver : (Pair<String?, String?>) -> Unit {
    override fun invoke(it: Pair<String?, String?>) {}
}
