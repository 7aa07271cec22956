/*
 * When invoked, passes the stored Pair's id, its optional string and the view to the fragment's
 * promotion check.
 */
package com.evvito.bazar.view.myAds

import android.view.View

class PromoteAdCheckupAction(
    private val fragment: MyAdsFragment,
    private val response:  Pair<Int, String?>,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        this.fragment.promoteAdCheckup(
            this.response.first,
            this.response.second,
            this.view
        )
    }
}
