/*
 * Callback that runs when the bookmarked-ads switch is checked.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import kotlin.Unit
import kotlin.jvm.internal.Ref

class UncheckAllAdsAndEnableBookmarksPremium(private val bsccvAllAds: Ref.ObjectRef<BazaarSwitchCompatCheckboxView>, private val fragment: MyAdsFiltersFragment) : () -> Unit {

    override fun invoke() {
        // The box's element is read when this runs, so it must hold the all-ads switch by then.
        // Unchecking that switch passes along turning the bookmarks flag on.
        bsccvAllAds.element.uncheck(
                BookmarksPremiumFilterOn(fragment)
        )
    }
}
