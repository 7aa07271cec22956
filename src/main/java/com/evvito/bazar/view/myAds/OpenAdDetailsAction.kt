/*
 * Opens AdDetailsActivity for one ad and passes its id and a fixed source tag as extras.
 */
package com.evvito.bazar.view.myAds

import android.content.Intent
import com.evvito.bazar.view.adDetails.AdDetailsActivity

class OpenAdDetailsAction(
    private val fragment: MyAdsFragment,
    private val adId: Int
) : () -> Unit {
    override fun invoke() {
        // requireContext throws if the fragment is not attached, so invoke this only while it is
        // attached.
        val intent = Intent(fragment.requireContext(), AdDetailsActivity::class.java)
        intent.putExtra("adId", this.adId)
        intent.putExtra("sourceType", "my-ads")
        fragment.startActivity(intent)
    }
}
