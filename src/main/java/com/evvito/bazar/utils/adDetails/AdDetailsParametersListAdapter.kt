/*
 * Shows an ad's parameters as key–value rows in the map's insertion order, each key followed by
 * the colon string resource.
 */
package com.evvito.bazar.utils.adDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import java.util.LinkedHashMap

//This class populates the parameters list of an ad
class AdDetailsParametersListAdapter(val context: Context, private val map: LinkedHashMap<String, String>) :
    RecyclerView.Adapter<AdDetailsParametersListAdapter.ParametersListViewHolder>() {

    /**
     * keys is a live view of map's keys, so it follows later changes to the map; elementAt walks
     * the set, so each bind takes time linear in the position.
     */
    private val keys: Set<String> = map.keys

    class ParametersListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParametersListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.ad_details_parameters_list_item, parent, false)
        return ParametersListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParametersListViewHolder, position: Int) {
        val key = keys.elementAt(position)
        holder.itemView.findViewById<TextView>(R.id.tv_parameter_key).text = "${key}${context.getString(R.string.colon)}"
        // The value is looked up by the same key, so it always pairs with the key shown.
        holder.itemView.findViewById<TextView>(R.id.tv_parameter_value).text = map[key]
    }

    override fun getItemCount(): Int {
        return map.size
    }
}
