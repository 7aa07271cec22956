/*
 * Shows a list of search locations in a RecyclerView, each row giving the location's name and, for
 * some rows, an icon. onBindViewHolder picks the icon from the location type and wires a row click
 * to triggerChoice on a communicator view model that the adapter creates for itself. A screen gets
 * that object through getCommunicatorViewModel to learn which location was picked.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.SearchLocationData
import com.evvito.bazar.viewCommunicators.SearchLocationsAdapterCommunicatorViewModel

class SearchLocationsAdapter(private val context: Context, private val list: ArrayList<SearchLocationData>) : RecyclerView.Adapter<SearchLocationsAdapter.SearchLocationsViewHolder>() {
    /**
     * Built directly, once per adapter, so every row click reaches this one instance and callers
     * must take it from the adapter instead of making their own.
     */
    private val searchLocationsAdapterCommunicatorViewModel = SearchLocationsAdapterCommunicatorViewModel()

    class SearchLocationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchLocationsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false)
        return SearchLocationsViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchLocationsViewHolder, position: Int) {
        val currentLocationData = list[position]
        val itemView = holder.itemView
        // Hiding first resets recycled rows, so a district row that reuses a region row's view
        // does not keep the icon.
        itemView.findViewById<ImageView>(R.id.iv_location_list_item_icon).visibility = View.GONE
        when (currentLocationData.type) {
            LocationTypeEnum.REGION -> {
                itemView.findViewById<ImageView>(R.id.iv_location_list_item_icon).visibility = View.VISIBLE
            }
            LocationTypeEnum.CITY -> {
                val topRegionId: Int = currentLocationData.regionId
                // A null cityId leaves the city row without an icon.
                val topCityId: Int? = currentLocationData.cityId
                // a city that is its own region gets the region icon
                if (topCityId != null) {
                    if (topRegionId == topCityId) {
                        itemView.findViewById<ImageView>(R.id.iv_location_list_item_icon).visibility = View.VISIBLE
                    }
                }
            }
            LocationTypeEnum.DISTRICT -> {}
        }
        itemView.findViewById<TextView>(R.id.tv_location_list_item_title).text = list[position].name

        // The listener is replaced on each bind and captures the item bound at that moment.
        itemView.setOnClickListener {
            searchLocationsAdapterCommunicatorViewModel.triggerChoice(currentLocationData)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getCommunicatorViewModel(): SearchLocationsAdapterCommunicatorViewModel {
        return searchLocationsAdapterCommunicatorViewModel
    }

}
