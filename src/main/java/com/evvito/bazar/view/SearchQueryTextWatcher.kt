/*
 * Switches the search screen between suggestion mode and home mode as the query text changes. At
 * three or more characters it asks DictionaryViewModel for suggestions, shows the query results
 * and clear button, and hides history, filters and favourites controls; below three it restores
 * the home panels. Only the emptiness of the shared favourites list is read here, and it decides
 * whether the history and favourites tab buttons are touched.
 */
package com.evvito.bazar.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.evvito.bazar.R
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.viewModel.DictionaryViewModel

class SearchQueryTextWatcher(
    private val dictionaryViewModel: DictionaryViewModel,
    private val favouriteSearches: ArrayList<FavouriteSearchListData>,
    private val fragment: SearchBarFragment,
    private val view: View
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A missing text returns here; clearing the field falls through and restores the panels.
        if (s == null) return

        val query = s.toString()
        // The threshold counts characters: "ab" (2) restores the home panels, "abc" (3) fetches
        // suggestions, and each later keystroke at or above 3 sends another request.
        if (query.length >= 3) {
            dictionaryViewModel.getSuggestions(query)
            // The tab buttons and favourites list are hidden only when favourites exist; otherwise
            // their visibility is left as it was.
            if (favouriteSearches.isNotEmpty()) {
                fragment.apply {
                    llUserHistoryHomeButton.visibility = View.GONE
                    llUserFavouritesAdsButton.visibility = View.GONE
                    rvUserFavoriteSearches.visibility = View.GONE
                }
            }
            fragment.apply {
                rvUserHistoryHome.visibility = View.GONE
                llSearchFilters.visibility = View.GONE
                rvQuerySearches.visibility = View.VISIBLE
                flClearSearchEditText.visibility = View.VISIBLE
            }
        } else {
            fragment.apply {
                rvUserHistoryHome.visibility = View.VISIBLE
                llSearchFilters.visibility = View.VISIBLE
            }
            if (favouriteSearches.isNotEmpty()) {
                fragment.apply {
                    llUserHistoryHomeButton.visibility = View.VISIBLE
                    // The history button gets the filled background and the favourites button the
                    // bordered one, marking history as the active tab.
                    llUserHistoryHomeButton.background = ContextCompat.getDrawable(
                        this@SearchQueryTextWatcher.view.context, R.drawable.background_circle_gray_2
                    )
                    // The history tab starts selected, so the favourites list stays hidden.
                    rvUserFavoriteSearches.visibility = View.GONE
                    llUserFavouritesAdsButton.visibility = View.VISIBLE
                    llUserFavouritesAdsButton.background = ContextCompat.getDrawable(
                        this@SearchQueryTextWatcher.view.context, R.drawable.background_border_circle_gray
                    )
                }
            }
            // This runs whether or not favourites exist, so the favourites list ends hidden even
            // when it is empty.
            fragment.apply {
                rvQuerySearches.visibility = View.GONE
                flClearSearchEditText.visibility = View.GONE
                rvUserFavoriteSearches.visibility = View.GONE
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
