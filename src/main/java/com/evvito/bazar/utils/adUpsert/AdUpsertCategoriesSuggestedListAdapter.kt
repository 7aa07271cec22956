/*
 * Lists suggested categories and reports which one the user taps. Each Triple supplies the id sent
 * on tap (first), the category name (second) and its parent's name (third). The adapter only reads
 * the list and never changes it. Taps go out only through communicationViewModel, as the category
 * id.
 */
package com.evvito.bazar.utils.adUpsert

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertCategoriesSuggestedListAdapterCommunicatorViewModel

class AdUpsertCategoriesSuggestedListAdapter(private val context: Context, private val suggestedCategoriesList: ArrayList<Triple<Int, String, String>>): RecyclerView.Adapter<AdUpsertCategoriesSuggestedListAdapter.AdCreateCategoriesSuggestedViewHolder>() {

    val communicationViewModel = AdUpsertCategoriesSuggestedListAdapterCommunicatorViewModel()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AdCreateCategoriesSuggestedViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.ad_upsert_categories_suggested_list_item,parent, false)
        return AdCreateCategoriesSuggestedViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: AdCreateCategoriesSuggestedViewHolder,
        position: Int
    ) {
        val currentView = holder.itemView
        val currentCategoryDatasheet = suggestedCategoriesList[position]
        currentView.findViewById<TextView>(R.id.tv_ad_upsert_categories_suggested_category_name).text = currentCategoryDatasheet.second
        currentView.findViewById<TextView>(R.id.tv_ad_upsert_categories_suggested_parent_category_name).text = currentCategoryDatasheet.third

        // Rebinding replaces the previous listener, so a reused row sends the id of the item it
        // now shows.
        listeners(currentView, suggestedCategoriesList[position].first)
    }

    override fun getItemCount(): Int {

        return suggestedCategoriesList.size
    }

    private fun listeners(currentView: View, categoryId: Int) {

        currentView.setOnClickListener {

            communicationViewModel.setSuggestedCategory(categoryId)
        }
    }

    class AdCreateCategoriesSuggestedViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
