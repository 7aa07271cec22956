/*
 * Shows one level of a category tree as a tappable list and lets the user drill down until a
 * category is chosen. The constructor fills list with the root's direct children, leaving out the
 * one whose id matches the slug lookup. Each tap first reports the item's level, then either swaps
 * list for the next level's children or reports a final choice. A leaf with a duplicateId is
 * resolved through rootCategory, so tapping it can open another branch's children instead of
 * ending the selection. All results leave through communicatorViewModel.
 */
package com.evvito.bazar.utils.adUpsert

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertCategoriesListAdapterCommunicatorViewModel

class AdUpsertCategoriesListAdapter(val context: Context, private val rootCategory: CategoryTreeSerializable?): RecyclerView.Adapter<AdUpsertCategoriesListAdapter.AdCreateCategoriesViewHolder>() {

    /**
     * Items currently shown; the whole list is replaced on each drill-down and never edited in
     * place.
     */
    var list: MutableList<CategoryTreeSerializable> = mutableListOf()

    val communicatorViewModel = AdUpsertCategoriesListAdapterCommunicatorViewModel()

    /**
     * When this is null, no category is filtered out at any level.
     */
    var othersMainCategoryId: Int? = null

    init {

        // With a null root the list stays empty and getItemCount returns 0.
        rootCategory?.let { categoryTree ->

            othersMainCategoryId = categoryTree.findIdBySlug(context.getString(R.string.categories_core_other_category_slug))

            for (i in 0 until categoryTree.children.size) {

                if (othersMainCategoryId == null || othersMainCategoryId != categoryTree.children[i].id) {

                    list.add(categoryTree.children[i])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AdCreateCategoriesViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.ad_upsert_categories_list_item,parent, false)
        return AdCreateCategoriesViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: AdCreateCategoriesViewHolder,
        position: Int
    ) {
        val currentView = holder.itemView
        val currentCategoryTreeSerializable = list[position]
        currentView.findViewById<TextView>(R.id.tv_ad_upsert_categories_category_title).text = currentCategoryTreeSerializable.name

        // The arrow marks items that open a further level when tapped, and leaves hide it. It is
        // set both ways because holders are reused.
        if (currentCategoryTreeSerializable.children.isEmpty()) {

            currentView.findViewById<ImageView>(R.id.tv_ad_upsert_categories_arrow_image).visibility = View.GONE
        } else {

            currentView.findViewById<ImageView>(R.id.tv_ad_upsert_categories_arrow_image).visibility = View.VISIBLE
        }

        // Called on every bind, so a reused row's listener always refers to the item now at this
        // position.
        listeners(currentView, list[position], currentCategoryTreeSerializable.level)
    }

    override fun getItemCount(): Int {

        return list.size
    }

    private fun listeners(currentView: View, categoryTreeSerializable: CategoryTreeSerializable, level: Int) {

        currentView.setOnClickListener {

            // The level is reported before any branching, so it goes out for drill-downs and final
            // choices alike.
            communicatorViewModel.passCategoryLevel(level)

            if (categoryTreeSerializable.children.isNotEmpty()) {

                // Leave out the children when the parent is the "other" main category
                var newList: MutableList<CategoryTreeSerializable> = mutableListOf()

                for (i in 0 until categoryTreeSerializable.children.size) {

                    // The test is on the tapped parent's id, not the child's, so it keeps every
                    // child or none of them.
                    if (othersMainCategoryId == null || othersMainCategoryId != categoryTreeSerializable.id) {

                        newList.add(categoryTreeSerializable.children[i])
                    }
                }

                list = newList
                // The whole list is replaced, so the full-change notification is used rather than
                // per-item ones.
                notifyDataSetChanged()

            } else {

                val duplicateId = categoryTreeSerializable.duplicateId
                // A leaf with a duplicateId acts as a link: if the target found under rootCategory
                // has children, those are shown in place of a final choice.
                if (duplicateId != null && rootCategory != null) {

                    val duplicateCategoryTreeSerializable = rootCategory.findById(duplicateId)

                    if (duplicateCategoryTreeSerializable != null && duplicateCategoryTreeSerializable.children.isNotEmpty()) {

                        // Leave out the children when the duplicate is the "other" main category
                        var newList: MutableList<CategoryTreeSerializable> = mutableListOf()

                        for (i in 0 until duplicateCategoryTreeSerializable.children.size) {

                            if (othersMainCategoryId == null || othersMainCategoryId != duplicateCategoryTreeSerializable.id) {

                                newList.add(duplicateCategoryTreeSerializable.children[i])
                            }
                        }

                        list = newList
                        notifyDataSetChanged()

                    } else {

                        // When the target is missing or has no children, the tapped leaf is
                        // chosen, not the duplicate target.
                        communicatorViewModel.setChosenCategory(categoryTreeSerializable)
                    }

                } else {

                    communicatorViewModel.setChosenCategory(categoryTreeSerializable)
                }
            }
        }
    }

    class AdCreateCategoriesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
