/*
 * Writes the marked-ads count into the activity's counter TextView.
 */
package com.evvito.bazar.view.myAds

import android.widget.TextView
import com.evvito.bazar.R

class UpdateMarkedAdsCounterAction(
    private val fragment: MyAdsFragment
) : (Int) -> Unit {
    override fun invoke(markedCount: Int) {
        // The number and the localized suffix are joined with no space, so a count of 3 gives "3"
        // followed by the suffix.
        fragment.currentActivity
            .findViewById<TextView>(R.id.tv_marked_ads_counter)
            .text = markedCount.toString() + this.fragment.getString(R.string.my_ads_marked_ads)

    }
}
