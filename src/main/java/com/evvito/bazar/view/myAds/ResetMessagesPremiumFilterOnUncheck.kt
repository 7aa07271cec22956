/*
 * Clears the messages premium flag; the messages listener passes it to uncheck.
 */
package com.evvito.bazar.view.myAds

class ResetMessagesPremiumFilterOnUncheck(private val fragment: MyAdsFiltersFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.messagesPremiumFilter = false
    }

}
