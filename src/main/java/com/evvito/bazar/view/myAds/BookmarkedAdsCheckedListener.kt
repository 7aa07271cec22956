/*
 * Applies a change on the bookmarked-ads switch to the fragment's bookmarks premium flag, passing
 * the work to the switch's own check and uncheck calls.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import kotlin.Unit
import kotlin.jvm.internal.Ref

class BookmarkedAdsCheckedListener(private val bsccvBookmarkeddAds: BazaarSwitchCompatCheckboxView, private val bsccvAllAds: Ref.ObjectRef<BazaarSwitchCompatCheckboxView>, private val fragment: MyAdsFiltersFragment) : (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {
        // Checking passes a callback that unchecks the all-ads switch held in the box and turns
        // the flag on. Unchecking passes one that turns the flag off.
        if (checked) {
            bsccvBookmarkeddAds.check(
                UncheckAllAdsAndEnableBookmarksPremium(bsccvAllAds, fragment)
            )
        }
        else {
            bsccvBookmarkeddAds.uncheck(
                BookmarksPremiumFilterOff(fragment)
            )
        }
    }
}
