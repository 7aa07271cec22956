/*
 * Callback that clears the fragment's bookmarks premium filter flag when it runs.
 */
package com.evvito.bazar.view.myAds

import kotlin.Unit

class BookmarksPremiumFilterOff(private val fragment: MyAdsFiltersFragment) : () -> Unit{

    override fun invoke() {
        fragment.bookmarksPremiumFilter = false
    }
}
