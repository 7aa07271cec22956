/*
 * Clears the activity's floating-button flag, then opens the filters fragment with the activity's
 * isComingFromSearch value.
 */
package com.evvito.bazar.view.search

class ShowFiltersAction(private val searchActivity: SearchActivity) : () -> Unit {
    override operator fun invoke() {
        searchActivity.areSearchFloatingButtonsCurrentlyVisible = false
        // The first parameter keeps its default value
        searchActivity.showFiltersFragment(isComingFromSearchPassed = searchActivity.isComingFromSearch)
    }
}
