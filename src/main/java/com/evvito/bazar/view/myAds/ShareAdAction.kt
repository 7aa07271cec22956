/*
 * Opens the system chooser to share an ad as plain text.
 */
package com.evvito.bazar.view.myAds

import android.content.Intent
import com.evvito.bazar.R

class ShareAdAction(
    private val fragment: MyAdsFragment,
    private val response: Pair<String, String>
) : () -> Unit {
    override fun invoke() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // The subject is the localized prefix followed directly by response.first, with no
        // separator.
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            this.fragment.getString(R.string.my_ads_share_prefix) + this.response.first
        )
        // The body is a fixed site address with response.second appended.
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "https://classifieds.example" + this.response.second
        )
        this.fragment.startActivity(
            Intent.createChooser(shareIntent, this.fragment.getString(R.string.my_ads_share))
        )
    }
}
