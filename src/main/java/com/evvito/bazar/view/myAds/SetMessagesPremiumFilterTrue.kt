/*
 * An action that sets the fragment's messages premium filter flag to true.
 */
package com.evvito.bazar.view.myAds

class SetMessagesPremiumFilterTrue(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.messagesPremiumFilter = true
    }
}
