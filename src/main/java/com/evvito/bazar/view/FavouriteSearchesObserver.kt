/*
 * Receives a pair whose first part is a favourite-search list, appends it to the shared list, and
 * fills the fragment's favourites RecyclerView whenever that list is non-empty. The pair's second
 * part is never read.
 */
package com.evvito.bazar.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.utils.SearchBarFavouriteSearchesListAdapter

class FavouriteSearchesObserver(
    private val favouriteSearches: ArrayList<FavouriteSearchListData>,
    private val fragment: SearchBarFragment,
    private val view: View
) : (Pair<ArrayList<FavouriteSearchListData>?, String?>) -> Unit {

    override operator fun invoke(searchesListPair: Pair<ArrayList<FavouriteSearchListData>?, String?>) {
        // Entries are appended, not replaced, so repeated calls accumulate them, duplicates
        // included.
        if (searchesListPair.first != null) {
            favouriteSearches.addAll(searchesListPair.first!!)
        }

        // A null or empty first part on an empty list leaves the RecyclerView untouched.
        if (favouriteSearches.size > 0) {
            fragment.apply {
                rvUserFavoriteSearches.layoutManager = LinearLayoutManager(this@FavouriteSearchesObserver.view.context)
                rvUserFavoriteSearches.adapter = SearchBarFavouriteSearchesListAdapter(
                    this@FavouriteSearchesObserver.view.context, favouriteSearches
                )
            }

        }

    }
}
