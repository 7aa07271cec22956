/*
 * Mirrors the added action with the gray icon and the save text, so the two actions together
 * toggle the favourite controls between states.
 */
package com.evvito.bazar.view.search

import android.widget.TextView
import com.evvito.bazar.R

/**
 * Resets the icon and both labels to "save", and notifies the maps fragment.
 */
internal class FavouriteRemovedAction(private val activity: SearchActivity) : () -> Unit {
    override fun invoke() {
        activity.ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
        activity.inflated.findViewById<TextView>(R.id.tv_favourite_search).setText(
            activity.getString(
                R.string.search_save
            )
        )
        activity.inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites)
            .setText(activity.getString(R.string.search_save))
        // False tells the maps fragment the search is no longer a favourite; this runs only after
        // the icon and labels are updated.
        activity.addOrRemoveSearchToFavouritesForMapsFragment(false)
    }
}
