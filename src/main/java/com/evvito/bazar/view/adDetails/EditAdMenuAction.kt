/*
 * Opens AdUpdateActivity for editing, passing response.first as the id extra, response.second as
 * the adType extra, and a fixed internal-temp-type marker string.
 */
package com.evvito.bazar.view.adDetails

import android.content.Intent
import com.evvito.bazar.view.adUpsert.AdUpdateActivity

class EditAdMenuAction(
    private val activity: AdDetailsActivity,
    private val response: Pair<Int, String>
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity.currentContext, AdUpdateActivity::class.java)
        intent.putExtra("id", response.first)
        intent.putExtra("adType", response.second)
        intent.putExtra("internal-temp-type", "edit-button-in-ad-details-side-menut")
        activity.startActivity(intent)
    }
}
