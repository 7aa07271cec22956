/*
 * An action that sets the fragment's bookmarks premium filter flag to true.
 */
package com.evvito.bazar.view.myAds

class SetBookmarksPremiumFilterTrue(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.bookmarksPremiumFilter = true
    }
}
