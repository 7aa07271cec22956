/*
 * Shows the own-ad options on demand by handing the stored view to the fragment's loader.
 */
package com.evvito.bazar.view.myAds

import android.view.View

class OpenOwnAdOptionsAction(
    private val fragment: MyAdsFragment,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        this.fragment.loadUserOwnAdOptionsFragmentObservers(view = this.view)
    }
}
