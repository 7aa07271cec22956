/*
 * Shows a saved search's parameters as "key: value" rows, in the order of the given LinkedHashMap.
 * Keys are copied into a list once at construction so that a position can index them. Each holder
 * remembers the value view's typeface from its layout. On bind, only the query and category keys
 * keep that typeface, and every other key is shown in normal style.
 */
package com.evvito.bazar.utils.favourites

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R

import java.util.ArrayList
import java.util.LinkedHashMap

class FavouriteSearchParametersListAdapter(private val context: Context, private var linkedHashMap: LinkedHashMap<String, String>) : RecyclerView.Adapter<FavouriteSearchParametersListAdapter.UserFavouriteSearchParametersViewHolder?>() {
    /**
     * Snapshot of the keys taken at construction. Later changes to the map are not reflected here,
     * while getItemCount reads the live map size.
     */
    private val linkedHashMapKeysArrayList = ArrayList(linkedHashMap.keys)

    class UserFavouriteSearchParametersViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        // Captured once per holder before any bind changes it, so it holds the typeface defined in
        // the layout XML.
        val layoutTypeface: Typeface? = this.itemView.findViewById<TextView>(R.id.tv_favourite_search_parameter_value)?.typeface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserFavouriteSearchParametersViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.favourite_search_parameters_list_item, parent, false)
        return UserFavouriteSearchParametersViewHolder(layout)
    }

    override fun onBindViewHolder(holder: UserFavouriteSearchParametersViewHolder, position: Int) {
        val key = linkedHashMapKeysArrayList.get(position)
        val tvSearchParameterKey = holder.itemView.findViewById<TextView>(R.id.tv_favourite_search_parameter_key)
        // A key "Price" is shown as "Price:".
        tvSearchParameterKey!!.text = "$key:"

        val tvSearchParameterValue = holder.itemView.findViewById<TextView>(R.id.tv_favourite_search_parameter_value)
        tvSearchParameterValue!!.text = linkedHashMap[key]

        // The two reserved keys are compared against localized strings, so a key matches only if
        // it equals the resource text exactly.
        if (!arrayOf(context.getString(R.string.favourite_searches_parameter_query_key), context.getString(R.string.favourite_searches_parameter_category_key)).contains(key)) {
            tvSearchParameterValue!!.setTypeface(null, Typeface.NORMAL)
        } else {
            // Restoring the saved layout typeface undoes a NORMAL style a recycled holder may
            // carry from an earlier row.
            tvSearchParameterValue!!.typeface = holder.layoutTypeface
        }
    }

    override fun getItemCount(): Int {
        return linkedHashMap.size
    }
}
