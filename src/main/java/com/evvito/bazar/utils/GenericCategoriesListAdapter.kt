/*
 * Turns a category tree into a list of category rows and binds each row's title, image and layout,
 * opening a screen when a row is tapped. The constructor builds the list once from the tree's
 * direct children, plus synthetic entries: 1 for all categories, -1 for Friday Bazaar and -2 for
 * free ads. onBindViewHolder and getItemCount only read that list. Binding restyles some rows and
 * then restores the inflated defaults kept in the view holder, so recycled rows do not carry
 * another row's styling. The click listener routes by the item's id and children flag to
 * CategoriesActivity, SearchActivity or FridayBazaarHomeActivity.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryListData
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.view.categories.CategoriesActivity
import com.evvito.bazar.view.fridayBazaar.FridayBazaarHomeActivity
import com.evvito.bazar.view.search.SearchActivity


/**
 * @param listItemLayout Choose between [R.layout.generic_categories_with_images_list_item] or [R.layout.generic_categories_list_item]
 */
class GenericCategoriesListAdapter(
    private val context: Context,
    localCategoryTreeSerializable: CategoryTreeSerializable?,
    private val listItemLayout: Int,
    showFridayBazaar: Boolean = false,
    isFridayBazaar: Boolean = false,
    showMainCategory: Boolean = false,
    addExtraCategoryStyling: Boolean = false,
    private val allowOnClickEvents: Boolean = true
) : RecyclerView.Adapter<GenericCategoriesListAdapter.CategoryListViewHolder>() {

    private val androidImageCache = AndroidImageCache(context)
    /**
     * Falls back to -1 when there is no tree. This is declared above the init block, so it is
     * already set when addSubCategoriesContent reads it during init.
     */
    private val mainOthersCategoryId =
        localCategoryTreeSerializable?.findIdBySlug(context.getString(R.string.categories_core_other_category_slug)) ?: -1
    /**
     * -1 also means there is no tree. onBindViewHolder checks for -1 so that the Friday Bazaar
     * entry, whose id is also -1, is not treated as this category.
     */
    private val refugeesCategoryId = localCategoryTreeSerializable?.findIdBySlug(context.getString(R.string.categories_refugees)) ?: -1
    private var specialCategoryStyling = addExtraCategoryStyling
    /**
     * Filled only by the init block, whose call order fixes the row order.
     */
    private var list: ArrayList<CategoryListData> = ArrayList()

    /**
     * Captures the row's layout params and image visibility as inflated, so onBindViewHolder can
     * undo the width and refugee-row changes when it reuses this view for another item.
     */
    class CategoryListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val defaultLayoutParams: ViewGroup.LayoutParams? = itemView.layoutParams
        val defaultTitleLayoutParams: ViewGroup.LayoutParams? = itemView.findViewById<View?>(R.id.ll_category_title)?.layoutParams
        val defaultImageVisibility: Int? = itemView.findViewById<View?>(R.id.ll_category_image)?.visibility
    }

    /**
     * With a null tree the list stays empty. With showMainCategory, showFridayBazaar set,
     * isFridayBazaar false and children A and B, the rows are [All(1), A, B, Free(-2),
     * Friday(-1)]. With isFridayBazaar set they become [All, Friday, A, B, Free]. Without
     * showFridayBazaar, the free entry is added only when the tree's level is 0.
     */
    init {
        // The negative ids mark synthetic rows, and both onBindViewHolder and listeners branch on
        // them.
        val fridayBazaarData = CategoryListData(-1, context.getString(R.string.categories_friday_bazaar_fake_category), R.drawable.category_gif_friday_bazaar, false)
        val freeAdsData =
            CategoryListData(-2, context.getString(R.string.categories_free_fake_category), R.drawable.background_border_circle_gray, false)
        if (localCategoryTreeSerializable != null) {
            if (showMainCategory) {
                list.add(
                    CategoryListData(1, context.getString(R.string.categories_all_categories), R.drawable.ic_category_all_categories, false)
                )
            }
            if (showFridayBazaar) {
                if (isFridayBazaar) {
                    list.add(fridayBazaarData)
                    addSubCategoriesContent(localCategoryTreeSerializable)
                    list.add(freeAdsData)
                } else {
                    addSubCategoriesContent(localCategoryTreeSerializable)
                    list.add(freeAdsData)
                    list.add(fridayBazaarData)
                }
            } else {
                addSubCategoriesContent(localCategoryTreeSerializable)
                if (localCategoryTreeSerializable.level == 0)
                    list.add(freeAdsData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListViewHolder {
        val view = LayoutInflater.from(context).inflate(listItemLayout, parent, false)
        return CategoryListViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryListViewHolder, position: Int) {
        val currentItem: CategoryListData = list[position]

        /*
         * Category title [[[[START]]]]
         **/
        val tvCategoryTitle = holder.itemView.findViewById<TextView>(R.id.tv_category_title)
        //fake the bold font
        if (currentItem.id == -1) {
            // The span only changes the drawing of the text: gray color, the 700-weight font and
            // no underline. Its onClick does nothing, and it covers the whole title.
            val spanBuilder = SpannableStringBuilder(currentItem.title)
            spanBuilder.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) = Unit

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(context, R.color.gray_1)
                        ds.typeface = ResourcesCompat.getFont(context, R.font.opensans700)
                        ds.isUnderlineText = false
                    }
                },
                0,
                spanBuilder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvCategoryTitle.text = spanBuilder
        } else {
            tvCategoryTitle.text = currentItem.title
        }

        //Setup here the category title lines by manualy defining the height
        if (listItemLayout == R.layout.generic_categories_with_images_list_item) {
            // Reserves three lines of text height whatever the title length, so image rows line
            // up. For example, a top of -20 and a bottom of 5 give 25 * 3 = 75 px.
            tvCategoryTitle.height = ((tvCategoryTitle.paint.fontMetrics.bottom - tvCategoryTitle.paint.fontMetrics.top) * 3).toInt()
        }

        //Add special styling in case it is defined
        if (specialCategoryStyling && (currentItem.id == 4 || currentItem.id == 9)) {
            // Only rows with ids 4 or 9 get a fixed width of 110dp, converted with the system
            // display metrics. At density 2.0 that is 220 px.
            val clParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            //this is converted to dp
            clParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, Resources.getSystem().displayMetrics).toInt()
            holder.itemView.layoutParams = clParams
        } else {
            // Restores the inflated params so a recycled view does not keep the 110dp width.
            holder.defaultLayoutParams?.let { holder.itemView.layoutParams = it }
        }

        /*
         * Category title [[[[END]]]]
         **/

        /*
         * Category image [[[[START]]]]
         **/


        val categoryImage = holder.itemView.findViewById<ImageView>(R.id.iv_category_image)
        if (currentItem.imageId != null) {
            if (categoryImage != null) {
                // Only ids -1 and 1 load their own drawable through Glide. All other ids get their
                // image from androidImageCache by category id, so their imageId is not used here.
                if (currentItem.id == -1 || currentItem.id == 1) {
                    Glide.with(context)
                        .load(currentItem.imageId)
                        .into(categoryImage)
                } else {
                    androidImageCache.setImageByCategoryId(currentItem.id, categoryImage)
                }
            }
        }

        // refugees category, no images
        if (currentItem.id == refugeesCategoryId && refugeesCategoryId != -1) {
            // Hides the image block and sets the title container to zero width with weight 80. The
            // title lookup is non-nullable, so a layout without ll_category_title throws here
            // instead of failing silently.
            try {
                //no images
                val categoryImageLinearLayout = holder.itemView.findViewById<LinearLayout?>(R.id.ll_category_image)
                if (categoryImageLinearLayout != null) {
                    categoryImageLinearLayout.visibility = View.GONE
                }
                //scale to the full width size
                holder.itemView.findViewById<LinearLayout>(R.id.ll_category_title).layoutParams =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 80F)
            } catch (e: Exception) {
                Log.d("BOYKO", "GenericCategoriesListAdapter T02 e : $e")

                // The failure is reported with the refugees id and the ids of every row. Binding
                // then continues, so the row is shown without this styling.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "T02")
                    setCustomKey("refugees_category_id", refugeesCategoryId.toString())
                    setCustomKey("list", list.map { it.id }.toString())
                    recordException(e)
                }
            }
        } else {
            // Puts back the inflated image visibility and title layout, in case this view last
            // showed the refugees row.
            holder.defaultImageVisibility?.let { holder.itemView.findViewById<View?>(R.id.ll_category_image)?.visibility = it }
            holder.defaultTitleLayoutParams?.let { holder.itemView.findViewById<View?>(R.id.ll_category_title)?.layoutParams = it }
        }
        /*
         * Category image [[[[END]]]]
         **/

        if (allowOnClickEvents) listeners(holder, currentItem)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Opens the screen matching the clicked category
     */
    private fun listeners(holder: CategoryListViewHolder, categoryListData: CategoryListData) {
        // Id -1 opens FridayBazaarHomeActivity. A row with children, or id 1, opens
        // CategoriesActivity with its id as "categoryId". Any other row opens SearchActivity with
        // a "parametersHashMap" filter.
        holder.itemView.setOnClickListener {
            if (categoryListData.id != -1) {
                if (categoryListData.hasChildren || categoryListData.id == 1) {
                    val intent = Intent(context, CategoriesActivity::class.java)
                    intent.putExtra("categoryId", categoryListData.id)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, SearchActivity::class.java)

                    // Free ads search category 1 with the free flag set to 1.
                    if (categoryListData.id == -2) {//FREE ADS category
                        // So id -2 never reaches the search as a category id: it becomes
                        // category_id 1 plus free 1.
                        intent.putExtra(
                            "parametersHashMap",
                            SealedAdValueDataClass(
                                linkedMapOf(
                                    "category_id" to SealedAdValueData.AdIntValueData(1),
                                    "free" to SealedAdValueData.AdIntValueData(1)
                                )
                            )
                        )
                    } else intent.putExtra(
                        "parametersHashMap",
                        SealedAdValueDataClass(
                            linkedMapOf(
                                "category_id" to SealedAdValueData.AdIntValueData(categoryListData.id)
                            )
                        )
                    )

                    context.startActivity(intent)
                }
            } else {
                val intent = Intent(context, FridayBazaarHomeActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Reads only direct children and skips the "other" category id. Each child gets the gray
     * circle drawable, and hasChildren is set when that child has children of its own.
     */
    private fun addSubCategoriesContent(currentCategorySerializable: CategoryTreeSerializable) {
        currentCategorySerializable.children.forEach {
            //exclude the other category from the list
            if (mainOthersCategoryId == it.id) return@forEach
            list.add(CategoryListData(it.id, it.name, R.drawable.background_border_circle_gray, it.children.size > 0))
        }
    }
}
