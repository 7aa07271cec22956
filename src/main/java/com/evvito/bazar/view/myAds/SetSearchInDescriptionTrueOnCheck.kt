/*
 * Sets the search-in-description flag; the toggle listener passes it to check.
 */
package com.evvito.bazar.view.myAds

class SetSearchInDescriptionTrueOnCheck(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.searchInDescription = true
    }
}
