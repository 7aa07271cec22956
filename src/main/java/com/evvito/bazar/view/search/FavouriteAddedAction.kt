/*
 * Switches the favourite controls to the saved state by setting the orange heart icon and both
 * labels to the saved text. It then tells the maps fragment that the search was added.
 */
package com.evvito.bazar.view.search

import android.widget.TextView
import com.evvito.bazar.R

internal class FavouriteAddedAction(private val activity: SearchActivity) : () -> Unit {
    override fun invoke() {
        activity.ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_orange)
        activity.inflated.findViewById<TextView>(R.id.tv_favourite_search).setText(
            activity.getString(
                R.string.search_saved
            )
        )
        activity.inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites)
            .setText(activity.getString(R.string.search_saved))
        activity.addOrRemoveSearchToFavouritesForMapsFragment(true)
    }
}
