/*
 * Shows Friday bazaar categories as RecyclerView rows with an image and a title, and opens the
 * search screen for a category when its row is tapped. Rows are inflated in onCreateViewHolder and
 * filled in onBindViewHolder from the list entry at the bound position, and the row count is the
 * list size.
 */
package com.evvito.bazar.utils.fridayBazaar

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarCategoryTreeData
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.view.fridayBazaar.FridayBazaarSearchActivity

class FridayBazaarHomeCategoriesAdapter(
    private val context: Context,
    private val list: ArrayList<FridayBazaarCategoryTreeData>
) :
    RecyclerView.Adapter<FridayBazaarHomeCategoriesAdapter.FridayBazaarHomeCategoriesViewHolder>() {
    /**
     * One image cache is created with the adapter and shared by every row bind, and each row looks
     * up its image through it by category id.
     */
    private val androidImageCache = AndroidImageCache(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FridayBazaarHomeCategoriesViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.friday_bazaar_home_categories_list_item, parent, false)
        return FridayBazaarHomeCategoriesViewHolder(view)
    }

    override fun onBindViewHolder(holder: FridayBazaarHomeCategoriesViewHolder, position: Int) {
        val content = list[position]

        holder.itemView.apply {
            // region image
            val id = content.id
            val ivCategoryImage = this.findViewById<ImageView>(R.id.iv_friday_bazaar_home_category_image)
            androidImageCache.setImageByCategoryId(id, ivCategoryImage)
            // endregion

            // region texts
            this.findViewById<TextView>(R.id.tv_friday_bazaar_home_category_title).text = content.title
            // endregion

            listeners(holder, list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class FridayBazaarHomeCategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun listeners(holder: FridayBazaarHomeCategoriesViewHolder, content: FridayBazaarCategoryTreeData) {
        /**
         * Binding sets a fresh listener each time, so a recycled row opens the category it
         * currently shows, passed as the categoryId extra.
         */
        holder.itemView.setOnClickListener {
            val intent = Intent(context, FridayBazaarSearchActivity::class.java)
            intent.putExtra("categoryId", content.id)
            context.startActivity(intent)
        }
    }
}
