package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.viewModel.CategoryViewModel
import java.util.ArrayList

/**
 * Hosts the ad upsert form. Category picking and parameter options open in the shared
 * fcv_side_navigation container, and the chosen category decides which form parts are shown.
 */
class AdUpsertSubmissionFragment : Fragment() {

    private lateinit var currentView: View
    private lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity

    private lateinit var androidImageCache: AndroidImageCache

    private var adUpsertCategoriesFragmentTag: String = "side_navigation_ad_upsert_categories_fragment"
    private lateinit var adUpsertCategoriesFragment: AdUpsertCategoriesFragment
    private var filterOptionsFragmentTag: String = "side_navigation_filter_options_fragment"
    private var filterOptionsFragment: FilterOptionsFragment? = null

    private lateinit var categoryViewModel: CategoryViewModel

    private var rootCategoryTree: CategoryTreeSerializable? = null
    private var chosenCategory: CategoryTreeSerializable? = null

    /**
     * Set when a category tree fetch has been requested but the tree may not have arrived yet. The
     * next call then takes the other branch instead of requesting again.
     */
    private var hasAlreadyRequiredManualCategoryTreeCreation: Boolean = false

    private lateinit var clAdUpsertExactLocation: ConstraintLayout

    private lateinit var tvAdUpsertLocationContent: TextView

    private lateinit var tvAdUpsertCategoryLabel: TextView
    private lateinit var tvAdUpsertCategoryError: TextView

    private var isInitialUpdate: Boolean = true

    private val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()

    private var adTitleText: String? = null

    private var girlsDressesAndSkirtsId: Int? = null

    /**
     * Guards fcv_side_navigation against a second add. addFiltersOptionsFragment sets it too, so
     * the categories fragment is not added while it is set.
     */
    private var isSideNavigationFragmentAdded = false

    private fun addCategoryFragment() {

        // The first call with no tree only starts the fetch and shows no categories fragment. A
        // later call is needed to add it.
        if (rootCategoryTree == null && !hasAlreadyRequiredManualCategoryTreeCreation) {
            categoryViewModel.getCategoryTree {
                rootCategoryTree = it
                girlsDressesAndSkirtsId = rootCategoryTree!!.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))
            }

            hasAlreadyRequiredManualCategoryTreeCreation = true
        } else {

            // This branch also runs right after a fetch was requested. rootCategoryTree must be
            // set by then.
            if (!isSideNavigationFragmentAdded) {

                // Cleared so that a later call finding no tree can request it again.
                hasAlreadyRequiredManualCategoryTreeCreation = false

                adUpsertCategoriesFragment = AdUpsertCategoriesFragment.newInstance(
                    rootCategoryTree!!,
                    adTitleText
                )

                loadAdUpsertCategoriesObservers()
                currentActivity
                    .supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_side_navigation,
                        adUpsertCategoriesFragment,
                        adUpsertCategoriesFragmentTag
                    )
                    .commit()

                isSideNavigationFragmentAdded = true
            }

        }

        addFragmentAnimations()
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

    private fun setSuggestedCategory(categoryId: Int) {
        // When the tree is still missing, this call only requests it. The suggested category is
        // not applied on this call.
        if (rootCategoryTree == null && !hasAlreadyRequiredManualCategoryTreeCreation) {
            categoryViewModel.getCategoryTree {
                rootCategoryTree = it
                girlsDressesAndSkirtsId = rootCategoryTree!!.findIdBySlug(getString(R.string.categories_girls_dresses_and_skirts_slug))
            }

            hasAlreadyRequiredManualCategoryTreeCreation = true
        } else {

            if (rootCategoryTree != null) {

                hasAlreadyRequiredManualCategoryTreeCreation = false

                val categoryTree: CategoryTreeSerializable? =
                    rootCategoryTree!!.findById(categoryId)

                // An id not present in the tree hides the chosen-category views instead of keeping
                // an older choice.
                if (categoryTree != null) {
                    setChosenCategory(categoryTree)
                } else {
                    visuallyHideElements()
                }

            }
        }
    }

    private fun setChosenCategory(categoryTreeSerializable: CategoryTreeSerializable) {

        var category: CategoryTreeSerializable? = null

        // A category with duplicateId is replaced by the category it points to. If that id is not
        // in the tree, only the hide below takes effect.
        if (categoryTreeSerializable.duplicateId != null) {
            category = rootCategoryTree!!.findById(categoryTreeSerializable.duplicateId)
        } else {
            category = categoryTreeSerializable
        }

        // Runs before the null check, so an unresolved category still clears the previous display.
        visuallyHideElements()

        if (category != null) {

            val categoryTree: List<CategoryTreeSerializable>? =
                rootCategoryTree!!.findFamilyTreeById(category.id)

            if (categoryTree != null) {

                val realEstateId: Int? =
                    rootCategoryTree!!.findIdBySlug(getString(R.string.categories_real_estate_slug))

                val refugeesId: Int? =
                    rootCategoryTree!!.findIdBySlug(getString(R.string.categories_refugees))

                val categoryId: Int = category.id

                // Only the refugees category itself hides the exact location. Its children are
                // checked as usual.
                if (refugeesId == null || refugeesId != categoryId) {

                    var isRealEstate: Boolean = false

                    // The family tree holds the category and its ancestors. Any descendant of real
                    // estate therefore counts as real estate.
                    for (category: CategoryTreeSerializable in categoryTree) {

                        if (realEstateId != null) {

                            if (realEstateId == category.id) {
                                isRealEstate = true

                                break
                            }

                        }

                    }

                    // The exact location is only offered within the real estate branch; otherwise its
                    // visibility is left as it is when no location is set outside the initial update
                    if (isRealEstate) {
                        if (tvAdUpsertLocationContent.text.length > 0 && tvAdUpsertLocationContent.text.toString() != currentView.context.getString(
                                R.string.lorem_ipsum
                            ) || isInitialUpdate
                        ) {
                            clAdUpsertExactLocation.visibility = View.VISIBLE
                        }
                    } else {
                        clAdUpsertExactLocation.visibility = View.GONE
                    }
                } else {
                    clAdUpsertExactLocation.visibility = View.GONE
                }
            } else {
                clAdUpsertExactLocation.visibility = View.GONE
            }

            val llContainerVisualWrapper: LinearLayout =
                currentView.findViewById(R.id.ll_ad_upsert_chosen_category_visual_wrapper)

            llContainerVisualWrapper.visibility = View.VISIBLE

            chosenCategory = category

            val categoryFamilyTree: MutableList<CategoryTreeSerializable>? =
                rootCategoryTree!!.findFamilyTreeById(category.id)

            val levelOneCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_1)

            val levelTwoCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_2)

            val levelThreeCategoryTextView: TextView =
                currentView.findViewById(R.id.tv_ad_upsert_chosen_category_level_3)

            // Cleared first so that a shallower category does not keep names from a deeper earlier
            // choice.
            levelOneCategoryTextView.text = ""
            levelTwoCategoryTextView.text = ""
            levelThreeCategoryTextView.text = ""

            if (categoryFamilyTree != null && categoryFamilyTree.isNotEmpty()) {

                // Reversed in place so that index 0 is the top level. Past three levels, each
                // deeper name overwrites level three. With four levels, level three shows the
                // fourth name.
                categoryFamilyTree.reverse()
                for (i in categoryFamilyTree.indices) {
                    when (i) {
                        0 -> levelOneCategoryTextView.text = categoryFamilyTree[i].name
                        1 -> levelTwoCategoryTextView.text = categoryFamilyTree[i].name
                        else -> {
                            levelThreeCategoryTextView.text = categoryFamilyTree[i].name
                        }
                    }

                }

                val ivChosenCategory: ImageView =
                    currentView.findViewById(R.id.iv_ad_upsert_chosen_category_image)

                // The image always comes from the top-level category, not the chosen leaf.
                androidImageCache.setImageByCategoryId(
                    categoryFamilyTree[0].id,
                    ivChosenCategory
                )

                val params: ViewGroup.LayoutParams = ivChosenCategory.layoutParams

                // 80dp in pixels. At a density of 2.0 this gives 160.
                params.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80f,
                    currentContext.resources.displayMetrics
                ).toInt()
            }

            val displayMetrics: DisplayMetrics = resources.displayMetrics

            genericViewAnimations.defineLabelAsNeutral(
                currentContext,
                displayMetrics,
                tvAdUpsertCategoryLabel
            )

            tvAdUpsertCategoryError.visibility = View.GONE

            getCategoryUpsertParameters()
        }
    }

    private fun addFiltersOptionsFragment(
        parameterKeySlug: String,
        parameterValues: ArrayList<ParameterValueData>,
        defaultValue: ArrayList<Any>,
        inputType: ParameterKeyInputEnum,
        isParameterKeyRequired: Boolean,
        chosenOptionSlug: String
    ) {

        // Only one options fragment exists at a time. The previous instance is removed before the
        // new one is added under the same tag.
        removeFragments()

        if (filterOptionsFragment != null) {
            currentActivity
                .supportFragmentManager
                .beginTransaction()
                .remove(filterOptionsFragment!!)
                .commit()
        }

        filterOptionsFragment = FilterOptionsFragment.newInstance(
            parameterKeySlug,
            parameterValues,
            defaultValue,
            inputType,
            chosenOptionSlug,
            isParameterKeyRequired,
            false
        )

        loadFilterOptionsFragmentObservers()
        currentActivity
            .supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fcv_side_navigation,
                filterOptionsFragment!!,
                filterOptionsFragmentTag
            )
            .commit()

        isSideNavigationFragmentAdded = true

        addFragmentAnimations()
        genericViewFunctionalities.hideKeyboard(currentActivity, currentView)
    }

}
