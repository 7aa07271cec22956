/*
 * Binds recently searched locations to rows that show up to two label lines, and forwards a tapped
 * row's full location to a communicator view model. A first label of "false" marks an invalid
 * entry. Such a row is hidden and reported to Crashlytics with the entry's ids. The host reads row
 * choices from the view model returned by getCommunicatorViewModel.
 */
package com.evvito.bazar.utils.search

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.LastSearchedLocationData
import com.evvito.bazar.viewCommunicators.search.LastSearchedLocationsAdapterCommunicatorViewModel

import java.util.ArrayList

class LastSearchedLocationsAdapter(
    private val context: Context,
    private val list: ArrayList<LastSearchedLocationData>
) :
    RecyclerView.Adapter<LastSearchedLocationsAdapter.LastSearchedLocationsViewHolder>() {

    /**
     * One communicator per adapter; hosts observe this instance through getCommunicatorViewModel
     * to receive the chosen location.
     */
    private val lastSearchedLocationsAdapterCommunicatorViewModel = LastSearchedLocationsAdapterCommunicatorViewModel()

    class LastSearchedLocationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastSearchedLocationsViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.last_searched_locations_list_item, parent, false)
        return LastSearchedLocationsViewHolder(view)
    }

    override fun onBindViewHolder(holder: LastSearchedLocationsViewHolder, position: Int) {

        val location = list[position]
        val itemView = holder.itemView
        // The label is a list of strings: element 0 is the primary line and element 1, if present,
        // the secondary line.
        val listItem = location.label

        // Visibility is reset on every bind because a recycled row may have been hidden by an
        // earlier invalid entry.
        itemView.visibility = View.VISIBLE
        if (listItem.isNotEmpty() ) {
            // The literal string "false" as the first label element is treated as invalid data
            // rather than shown.
            if (listItem[0] != "false")
                itemView.findViewById<TextView>(R.id.tv_location_list_item_primary_location).text = listItem[0]
            else {
                itemView.visibility = View.GONE
                // An invalid label is hidden and reported to Crashlytics with the location's details
                try {
                    // Throwing and catching here gives recordException an exception object with a
                    // stack trace pointing at this bind.
                    throw Exception("Last Searched Locations Adapter Error")
                } catch (e: Exception) {
                    Log.d("LOCATIONS_DEBUG", "LastSearchedLocationsAdapter T11 e : " + e)
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("app_error_code", "T11")
                    // Lists are joined with "<,>" so element boundaries stay visible in the
                    // report; null city, region or district ids are reported as "N/A".
                    crashlytics.setCustomKey("label", location.label.joinToString("<,>"))
                    crashlytics.setCustomKey("provinceId", location.provinceId)
                    crashlytics.setCustomKey("cityId", location.cityId?.toString() ?: "N/A")
                    crashlytics.setCustomKey("regionId", location.regionId?.joinToString("<,>") ?: "N/A")
                    crashlytics.setCustomKey("districtId", location.districtId?.joinToString("<,>") ?: "N/A")
                    crashlytics.recordException(e)
                }
            }

        }

        val tvLocationListItemSecondaryLocation = itemView.findViewById<TextView>(R.id.tv_location_list_item_secondary_location)

        // Example: label ["A", "B"] shows B below A, while ["A"] hides the secondary line; the
        // view is set on both branches so recycled rows don't keep old text.
        if (listItem.size > 1) {
            tvLocationListItemSecondaryLocation.text = listItem[1]
            tvLocationListItemSecondaryLocation.visibility = View.VISIBLE
        } else
            tvLocationListItemSecondaryLocation.visibility = View.GONE

        // The whole location object, not just its label, is passed on, so the host gets the ids as
        // well.
        itemView.setOnClickListener{
            lastSearchedLocationsAdapterCommunicatorViewModel.triggerChoice(location)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getCommunicatorViewModel(): LastSearchedLocationsAdapterCommunicatorViewModel {
        return lastSearchedLocationsAdapterCommunicatorViewModel
    }
}
