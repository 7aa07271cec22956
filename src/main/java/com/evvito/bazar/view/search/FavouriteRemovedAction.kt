package com.evvito.bazar.view.search

import com.evvito.bazar.R

/**
 * Resets only the icon and notifies the maps fragment. The labels are left unchanged.
 */
internal class FavouriteRemovedAction(private val activity: SearchActivity) : () -> Unit {
    override fun invoke() {
        activity.ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
        activity.addOrRemoveSearchToFavouritesForMapsFragment(false)
    }
}
