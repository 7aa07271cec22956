/*
 * An action that clears the fragment's messages premium filter flag when invoked.
 */
package com.evvito.bazar.view.myAds

class ResetMessagesPremiumFilter(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.messagesPremiumFilter = false
    }
}
