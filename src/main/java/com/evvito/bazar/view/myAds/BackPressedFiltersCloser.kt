/*
 * When invoked, fades the background of the shared cl_generic layout toward the transparent white
 * colour and then removes the filters fragment in a new transaction; it keeps no state of its own.
 */
package com.evvito.bazar.view.myAds

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.evvito.bazar.R

internal class BackPressedFiltersCloser(
    private val activity: MyAdsActivity,
    private val myAdsFiltersFragment: Fragment
) : () -> Unit {
    override fun invoke() {
        activity.genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            activity.findViewById<ConstraintLayout>(R.id.cl_generic)
        )
        activity.supportFragmentManager.beginTransaction().remove(myAdsFiltersFragment).commit()
    }
}
