/*
 * An action that sets the fragment's search-in-description flag to true.
 */
package com.evvito.bazar.view.myAds

class SetSearchInDescriptionTrue(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.searchInDescription = true
    }
}
