/*
 * An action that clears the fragment's bookmarks premium filter flag when invoked.
 */
package com.evvito.bazar.view.myAds

class ResetBookmarksPremiumFilter(private val fragment: MyAdsFiltersFragment) : () -> Unit {
    override fun invoke() {
        fragment.bookmarksPremiumFilter = false
    }
}
