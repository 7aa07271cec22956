/*
 * Lists saved favourite searches and opens a search for the one tapped. Each row shows the values
 * of the entry's parameters map. A click starts SearchActivity with the entry's searchParameters,
 * wrapped in SealedAdValueDataClass, under the extra key "parametersHashMap".
 */
package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.view.search.SearchActivity

class SearchBarFavouriteSearchesListAdapter(
    private val context: Context,
    private val list: ArrayList<FavouriteSearchListData>
) :
    RecyclerView.Adapter<SearchBarFavouriteSearchesListAdapter.MainFavouriteAdListsViewHolder>() {

    class MainFavouriteAdListsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainFavouriteAdListsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.generic_list_item, parent, false)
        return MainFavouriteAdListsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainFavouriteAdListsViewHolder, position: Int) {
        val favouriteSearchListData = list[position]
        val view = holder.itemView

        /*position - title from hashmap*/
        val title = view.findViewById<TextView>(R.id.tv_title)
        // Values are joined with single spaces in the map's own iteration order. Keys are not
        // shown, and an empty map gives an empty title.
        title.text = favouriteSearchListData.parameters.values.joinToString(" ")

        listeners(view, favouriteSearchListData)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun listeners(view: View, favouriteSearchListData: FavouriteSearchListData){
        view.setOnClickListener {
            // The row title comes from parameters, but the search starts from searchParameters, so
            // what is shown and what is searched can differ. Starting an activity without
            // FLAG_ACTIVITY_NEW_TASK needs context to be an Activity.
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(
                "parametersHashMap",
                SealedAdValueDataClass(favouriteSearchListData.searchParameters)
            )
            context.startActivity(intent)
        }
    }
}
