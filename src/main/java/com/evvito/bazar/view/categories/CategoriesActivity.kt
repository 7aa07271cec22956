/*
 * Shows a category browser inside the generic activity's stub layout. A loader fragment is added
 * first, the categories layout is inflated into the ViewStub, and an empty two-column grid stands
 * in until data arrives. CategoryViewModel delivers the tree through a LiveData observer, paired
 * with an error value, and through a callback lambda. Both paths reach evaluateCategoriesResponse
 * with the category id from the launching intent. That method either redraws the root grid or, for
 * a subcategory, shows a header row that opens search filtered by that id and lists the children,
 * then hides the loader.
 */
package com.evvito.bazar.view.categories

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.utils.AndroidImageCache
import com.evvito.bazar.utils.GenericCategoriesListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.view.topNavigation.TopNavigationCategoryFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel

class CategoriesActivity : GenericActivity() {
    private lateinit var rvListCategories: RecyclerView
    /**
     * Obtained with viewModels(), so it is scoped to this activity; evaluateCategoriesResponse
     * calls triggerDisplay(false) on it to hide the loader.
     */
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The middle container is made visible because the loader fragment is added into it just
        // below.
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE

        val stubLoaderFragment = StubLoaderFragment.newInstance()
        // Only on first creation: after recreation the fragment manager restores its fragments
        // itself, so adding again would stack a second loader.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
                .commit()
        }

        // The layout resource must be set before inflate(); inflate() replaces the stub and
        // returns the inflated root, which every later findViewById in this class searches.
        val stub = findViewById<ViewStub>(R.id.vs_generic)
        stub.layoutResource = R.layout.activity_categories
        val inflated = stub.inflate()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.fcv_top_navigation, TopNavigationCategoryFragment.newInstance()
            ).commit()
        }

        rvListCategories = inflated.findViewById(R.id.rv_list_categories)
        // Placeholder adapter with a null tree, so the list has an adapter before any data
        // arrives; it is replaced once a response is evaluated.
        rvListCategories.layoutManager = GridLayoutManager(this, 2)
        rvListCategories.adapter = GenericCategoriesListAdapter(this, null, R.layout.categories_grid_item)

        // A new instance is built on each onCreate, with the activity passed in.
        val categoryViewModel = CategoryViewModel(this)

        // The pair's first value is the tree and its second an error; a tree wins if both are set,
        // and an error alone shows a feedback fragment in the bottom container.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { pair ->
            if (pair.first != null) {
                // getInt yields 0 when extras exist but lack the key, and the safe call yields
                // null only when there are no extras at all.
                evaluateCategoriesResponse(inflated, pair.first!!, intent.extras?.getInt("categoryId"))
            } else if (pair.second != null) {
                supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(pair.second!!)
                ).commit()
            }
        }
        // The callback result goes through the same evaluation as the observer, so both delivery
        // paths render identically.
        categoryViewModel.getCategoryTree {
            evaluateCategoriesResponse(inflated, it, intent.extras?.getInt("categoryId"))
        }

        // The back row simply closes this screen.
        inflated.findViewById<LinearLayout>(R.id.ll_categories_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Renders only when both the tree and the id are present; in every case the loader is still
     * hidden at the end.
     */
    private fun evaluateCategoriesResponse(inflated: View, categoryTreeSerializable: CategoryTreeSerializable?, currentCategoryId: Int?) {
        if (categoryTreeSerializable != null && currentCategoryId != null) {
            // Lookup may return null; the root branch below does not depend on the result, but the
            // subcategory branch does.
            val currentCategoryTreeSerializable = categoryTreeSerializable.findById(currentCategoryId)
            // Special treatment for the root category
            if (currentCategoryId == 1) {
                // Root view: fixed header text, no parent image, and a two-column grid of the
                // root's children.
                inflated.findViewById<TextView>(R.id.tv_categories_header).text = getString(R.string.categories_header)
                inflated.findViewById<ImageView>(R.id.iv_category_parent_image).visibility = View.GONE
                rvListCategories.layoutManager = GridLayoutManager(this, 2)
                rvListCategories.adapter = GenericCategoriesListAdapter(
                    this,
                    currentCategoryTreeSerializable,
                    R.layout.categories_grid_item
                )
            }
            else if (currentCategoryTreeSerializable != null) {
                // The four slugs are resolved to ids in the loaded tree; a current id matching one
                // of them selects the image list layout further down.
                val categoriesAutoSlug = getString(R.string.categories_auto_slug)
                val categoriesAutoId = categoryTreeSerializable.findIdBySlug(categoriesAutoSlug)
                val categoriesRealEstateSlug = getString(R.string.categories_real_estate_slug)
                val categoriesRealEstateId = categoryTreeSerializable.findIdBySlug(categoriesRealEstateSlug)
                val categoriesFashionSlug = getString(R.string.categories_fashion_slug)
                val categoriesFashionId = categoryTreeSerializable.findIdBySlug(categoriesFashionSlug)
                val categoriesElectronicsSlug = getString(R.string.categories_electronics_slug)
                val categoriesElectronicsId = categoryTreeSerializable.findIdBySlug(categoriesElectronicsSlug)
                val categoriesWithImages = listOf(
                    categoriesAutoId,
                    categoriesRealEstateId,
                    categoriesFashionId,
                    categoriesElectronicsId
                )
                val androidImageCache = AndroidImageCache(this)
                val ivCategoryParentImage = inflated.findViewById<ImageView>(R.id.iv_category_parent_image)
                // With a cached image for this id, the image goes into both the parent image view
                // and the header row's icon; otherwise the parent image is hidden and the row
                // without an image is shown.
                if (androidImageCache.isImageExisting(currentCategoryId)) {
                    androidImageCache.setImageByCategoryId(
                        currentCategoryId,
                        ivCategoryParentImage
                    )
                    val iCategoryParentWithImage = inflated.findViewById<LinearLayout>(R.id.i_category_parent_with_image)
                    iCategoryParentWithImage.visibility = View.VISIBLE
                    iCategoryParentWithImage.findViewById<TextView>(R.id.tv_category_title).text = getString(R.string.categories_all_ads)
                    val ivCategoryImage = iCategoryParentWithImage.findViewById<ImageView>(R.id.iv_category_image)
                    androidImageCache.setImageByCategoryId(currentCategoryId, ivCategoryImage)
                    iCategoryParentWithImage.setOnClickListener {
                        // Search receives a map holding "category_id" mapped to this category's
                        // id, wrapped in SealedAdValueDataClass under the "parametersHashMap"
                        // extra.
                        val intent = Intent(this, SearchActivity::class.java)
                        currentCategoryTreeSerializable.id.let { it1 ->
                            val parameters =
                                linkedMapOf<String, SealedAdValueData<*>>("category_id" to SealedAdValueData.AdIntValueData(it1))
                            intent.putExtra("parametersHashMap", SealedAdValueDataClass(parameters))
                            startActivity(intent)
                        }
                    }
                } else {
                    ivCategoryParentImage.visibility = View.GONE
                    val iCategoryParentWithoutImage =
                        inflated.findViewById<LinearLayout>(R.id.i_category_parent_without_image)
                    iCategoryParentWithoutImage.visibility = View.VISIBLE
                    iCategoryParentWithoutImage.findViewById<TextView>(R.id.tv_category_title).text =
                        getString(R.string.categories_all_ads)
                    iCategoryParentWithoutImage.setOnClickListener {
                        // Same search launch as the image row, so both header variants lead to an
                        // identical filtered search.
                        val intent = Intent(this, SearchActivity::class.java)
                        currentCategoryTreeSerializable.id.let { it1 ->
                            val parameters =
                                linkedMapOf<String, SealedAdValueData<*>>("category_id" to SealedAdValueData.AdIntValueData(it1))
                            intent.putExtra("parametersHashMap", SealedAdValueDataClass(parameters))
                            startActivity(intent)
                        }
                    }
                }
                inflated.findViewById<TextView>(R.id.tv_categories_header).text = currentCategoryTreeSerializable.name
                // Subcategories are listed in a single column, unlike the two-column root grid.
                rvListCategories.layoutManager = LinearLayoutManager(this)
                rvListCategories.adapter = GenericCategoriesListAdapter(
                    context = this,
                    localCategoryTreeSerializable = currentCategoryTreeSerializable,
                    listItemLayout = if (categoriesWithImages.indexOf(currentCategoryId) != -1
                    ) R.layout.categories_with_images_list_item
                    else R.layout.generic_categories_list_item
                )
            }
        }

        // Hide the loader once the list has been updated
        rvListCategories.post {
            // Posted to the list's message queue, so it runs after this method returns and the new
            // adapter is set.
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
        }
    }
}
