/*
 * Unlike the no-argument actions, this one gets the ad id at call time and opens AdUpdateActivity
 * with the promoting flag set.
 */
package com.evvito.bazar.view.myAds

import android.content.Intent
import android.view.View
import com.evvito.bazar.view.adUpsert.AdUpdateActivity

class PromotionRedirectAction(
    private val view: View,
    private val fragment: MyAdsFragment,
) : (Int) -> Unit {
    override fun invoke(adId: Int) {
        // The Intent's context comes from the view, but the activity is started through the
        // fragment.
        val intent = Intent(this.view.context, AdUpdateActivity::class.java)

        intent.putExtra("id", adId)
        intent.putExtra("isPromoting", true)
        intent.putExtra("internal-temp-type", "my-ads-ad-promotion-logic-redirect")

        this.fragment.startActivity(intent)
    }
}
