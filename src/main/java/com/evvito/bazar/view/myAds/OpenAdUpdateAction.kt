/*
 * Opens AdUpdateActivity in edit mode for one ad. The id and ad type come from the stored Pair,
 * and a fixed origin tag is added.
 */
package com.evvito.bazar.view.myAds

import android.content.Intent
import com.evvito.bazar.view.adUpsert.AdUpdateActivity

class OpenAdUpdateAction(
    private val fragment: MyAdsFragment,
    private val response: Pair<Int, String?>
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), AdUpdateActivity::class.java)

        intent.putExtra("id", this.response.first)
        // The ad type can be null, and is then stored as a null extra.
        intent.putExtra("adType", this.response.second)
        intent.putExtra("internal-temp-type", "edit-button-in-my-ads-side-menu")

        fragment.startActivity(intent)
    }
}
