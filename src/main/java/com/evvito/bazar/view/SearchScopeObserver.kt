/*
 * Turns a boolean flag into a simulated click: false clicks the whole-website checkbox, true
 * clicks the current-category checkbox, so the listener attached to that view runs.
 */
package com.evvito.bazar.view

import com.evvito.bazar.utils.BazaarCheckboxView

class SearchScopeObserver(
    private val bcvSearchInTheWholeWebsiteOption: BazaarCheckboxView,
    private val bcvSearchInCurrentCategoryOption: BazaarCheckboxView
) : (Boolean) -> Unit {

    override operator fun invoke(searchInAllCategory: Boolean) {
        if (!searchInAllCategory) {
            bcvSearchInTheWholeWebsiteOption.callOnClick()
        } else {
            bcvSearchInCurrentCategoryOption.callOnClick()
        }
    }
}
