/*
 * Callback that sets the fragment's messages premium flag, which chosenFilters sends when results
 * are applied.
 */
package com.evvito.bazar.view.myAds

import kotlin.Unit

class MessagesPremiumFilterOn(private val fragment: MyAdsFiltersFragment) : () -> Unit{

    override fun invoke() {
        fragment.apply { messagesPremiumFilter = true }
    }

}
