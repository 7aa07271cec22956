/*
 * Callback that sets the fragment's promoted premium flag, which chosenFilters sends when results
 * are applied.
 */
package com.evvito.bazar.view.myAds

import kotlin.Unit

class PromotedPremiumFilterOn(private val fragment: MyAdsFiltersFragment) : () -> Unit{

    override fun invoke() {
        fragment.apply { promotedPremiumFilter = true }

    }

}
