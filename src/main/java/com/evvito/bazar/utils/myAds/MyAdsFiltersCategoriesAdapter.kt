/*
 * Shows a list of filter categories and lets the user drill down through their children in place.
 * Tapping a row replaces the adapter's list with that entry's children and raises a shared depth
 * counter. It then redraws the whole list and reports the chosen id and key through the
 * communicator view model. The host gets that view model from getCommunicatorViewModel and
 * observes it to learn the selection and when to close the filter.
 */
package com.evvito.bazar.utils.myAds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.myAds.MyAdsFiltersCategoriesData
import com.evvito.bazar.viewCommunicators.myAds.MyAdsFiltersCategoriesCommunicatorViewModel

class MyAdsFiltersCategoriesAdapter(
    private val context: Context,
    private var list: List<MyAdsFiltersCategoriesData>
) :
    RecyclerView.Adapter<MyAdsFiltersCategoriesAdapter.UserAdsFiltersCategoriesListsViewHolder>() {
    /**
     * A single instance is created per adapter; hosts must observe this exact object, obtained
     * through getCommunicatorViewModel, to receive any events.
     */
    private val myAdsFiltersCategoriesCommunicatorViewModel = MyAdsFiltersCategoriesCommunicatorViewModel()
    /**
     * Counts taps made in this adapter, starting at 0; nothing here ever lowers or resets it, so
     * it tracks depth only for one pass through the tree.
     */
    private var level: Int = 0

    class UserAdsFiltersCategoriesListsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  UserAdsFiltersCategoriesListsViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.my_ads_filters_categories_list_item, parent, false)
        return UserAdsFiltersCategoriesListsViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserAdsFiltersCategoriesListsViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_user_ads_filters_category_title).text =
            list[position].key

        // The "further" indicator appears only for entries that still have children to drill into.
        if (list[position].children.isEmpty())
            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_filters_further).visibility = View.GONE
        else
            holder.itemView.findViewById<LinearLayout>(R.id.ll_user_ads_filters_further).visibility = View.VISIBLE

        listeners(holder, list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }


    private fun listeners(holder: UserAdsFiltersCategoriesListsViewHolder, content: MyAdsFiltersCategoriesData){
        // The list is swapped before notifyDataSetChanged so the redraw shows the tapped entry's
        // children, and the level is raised before the close checks read it.
        holder.itemView.setOnClickListener{
            list = content.children
            level++

            notifyDataSetChanged()

            // Example: tap a top entry (level 1), then a child with no children (level 2, empty
            // list) and the filter closes; a third tap (level 3) closes regardless of children. A
            // leaf at level 1 does not close.
            if (level == 2 && list.isEmpty()){
                myAdsFiltersCategoriesCommunicatorViewModel.closeCategoryFilter()
            }else if (level == 3)
                myAdsFiltersCategoriesCommunicatorViewModel.closeCategoryFilter()

            // Runs on every tap, including taps that just closed the filter, so the host always
            // receives the tapped entry's id and key.
            myAdsFiltersCategoriesCommunicatorViewModel.categoryFilter(
                content.id, content.key)
        }
    }

    fun getCommunicatorViewModel(): MyAdsFiltersCategoriesCommunicatorViewModel {
        return myAdsFiltersCategoriesCommunicatorViewModel
    }

}
