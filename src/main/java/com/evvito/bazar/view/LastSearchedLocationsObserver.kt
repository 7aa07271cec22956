/*
 * Renders the result of a last-searched-locations load, which arrives as a pair of an optional
 * list and an optional error string. When a list is present, it builds a
 * LastSearchedLocationsAdapter, attaches it to the RecyclerView with a vertical linear layout, and
 * hands that adapter's communicator view model to the fragment so the fragment can observe it.
 * When only an error is present, it hides the "last searched" heading and leaves the list as it
 * was.
 */
package com.evvito.bazar.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.LastSearchedLocationData
import com.evvito.bazar.utils.search.LastSearchedLocationsAdapter
import kotlin.jvm.functions.Function1

internal class LastSearchedLocationsObserver(
    private val view: View,
    private val rvLastSearchedLocations: RecyclerView,
    private val currentActivity: FragmentActivity,
    private val fragment: LocationFragment,
) :
    Function1<Pair<ArrayList<LastSearchedLocationData>?, String?>, Unit> {
    /**
     * The list takes precedence over the error, and if both parts are null nothing happens.
     */
    override fun invoke(data: Pair<ArrayList<LastSearchedLocationData>?, String?>) {
        if (data.first != null) {
            val lastSearchedLocationsAdapter =
                LastSearchedLocationsAdapter(
                    view.context,
                    data.first!!
                )

            rvLastSearchedLocations.layoutManager = LinearLayoutManager(currentActivity)
            rvLastSearchedLocations.adapter = lastSearchedLocationsAdapter
            // Passes the view model of the adapter just attached, so the fragment listens to the
            // instance that is actually shown.
            fragment.loadLastSearchedLocationsObservers(lastSearchedLocationsAdapter.getCommunicatorViewModel())
        } else if (data.second != null) {
            // The null check covers layouts without this heading; in that case the error leaves
            // the screen unchanged.
            if (view.findViewById<View>(R.id.tv_last_searched_locations) != null) {
                view.findViewById<TextView>(R.id.tv_last_searched_locations).visibility =
                    View.GONE
            }
        }
    }

}
