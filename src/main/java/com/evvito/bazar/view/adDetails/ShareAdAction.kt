/*
 * Shares an ad as plain text through the system chooser. The subject is the share-prefix string
 * followed by response.first, and the text is a fixed site base followed by response.second. The
 * two are joined with no separator, so response.second must supply its own leading slash.
 */
package com.evvito.bazar.view.adDetails

import android.content.Intent
import com.evvito.bazar.R

class ShareAdAction(
    private val activity: AdDetailsActivity,
    private val response: Pair<String, String>
) : () -> Unit {
    override fun invoke() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
            activity.getString(R.string.active_ad_details_share_prefix) + response.first)
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            "https://classifieds.example" + response.second)

        activity.startActivity(
            Intent.createChooser(
                shareIntent,
                activity.getString(R.string.active_ad_details_share))
        )
    }
}
