/*
 * Shows a paged list of stores filtered by category and search text, with category chips and
 * follow/unfollow actions. onCreate inflates the layout into a ViewStub and wires observers into
 * one cycle: the category tree triggers a navigation request, its response builds the chip row,
 * and building the chips requests the store count and the first page of stores. parametersHashMap
 * (category_id, page, q), currentPage and the captured searchResultsList are the shared state
 * every observer reads. Before each store request the loader overlay is shown and pushed below the
 * search header, and it is hidden once a list response has been laid out.
 */
package com.evvito.bazar.view.stores

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeNavigationTypeEnum
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.stores.StoresListData
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.stores.StoresListAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.topNavigation.TopNavigationGenericThreeFragment
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import com.evvito.bazar.viewModel.UserViewModel

class StoresActivity : GenericActivity() {
    private lateinit var userViewModel: UserViewModel
    private val paginationCommunicatorViewModel: PaginationCommunicatorViewModel by viewModels<PaginationCommunicatorViewModel>()
    private lateinit var paginationFragment: PaginationFragment
    private lateinit var storesListAdapter: StoresListAdapter
    /**
     * One-based page number. It is reset to 1 on a category change, a magnifier search and every
     * chip rebuild, and set to the chosen page by the pagination observer.
     */
    private var currentPage: Int = 1
    /**
     * Every read casts category_id to AdIntValueData, so that entry must only ever hold an int
     * value; onCreate supplies 1 when it is absent.
     */
    internal val parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()
    /**
     * Holds the name from the last add or remove tap, because the delete response is matched by
     * favourite id and carries no store name for the popup.
     */
    private var storeName: String = ""
    /**
     * The first onResume comes right after onCreate, which has already issued its requests, so the
     * reload in onResume is skipped once and runs only on later resumes.
     */
    private var initial = true
    private lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var etSearch: EditText

    private val genericViewFunctionalities = GenericViewFunctionalities()
    private val stubLoaderFragmentCommunicatorViewModel : StubLoaderFragmentCommunicatorViewModel by viewModels<StubLoaderFragmentCommunicatorViewModel>()


    override fun onResume() {
        super.onResume()
        // Reloads the current page with the current category and search text. userViewModel is
        // assigned in onCreate, which runs before any onResume.
        if (!initial) {
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)
            val categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
            userViewModel.topStores(categoryId, currentPage, etSearch.text.toString())
        }
        initial = false
    }

    private var categoryTreeRoot: CategoryTreeSerializable? = null
    private lateinit var hsvCategories: HorizontalScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This container hosts the StubLoaderFragment overlay; its top margin is recalculated
        // before each reload so the loader starts below the search header.
        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE
        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them and adding again would duplicate them.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_hidden_middle_container, StubLoaderFragment.newInstance())
            .commit()
        val viewStubGenericStores = findViewById<ViewStub>(R.id.vs_generic)
        viewStubGenericStores.layoutResource = R.layout.activity_stores
        // inflate() replaces the stub and returns the inflated root, which is why the lookups
        // below go through view.
        val view = viewStubGenericStores.inflate()

        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_top_navigation, TopNavigationGenericThreeFragment.newInstance())
            .commit()

        val nsvStores = view.findViewById<NestedScrollView>(R.id.nsv_stores)
        // Captured and updated by the scroll listener so the loader margin can subtract how far
        // the page has scrolled.
        var nsvScrollYValue = 0
        nsvStores.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            nsvScrollYValue = scrollY
            genericViewFunctionalities.hideKeyboard(this, nsvStores)
        }
        val clStoresSearch = view.findViewById<ConstraintLayout>(R.id.cl_stores_search)
        val llStoresWrapper = view.findViewById<LinearLayout>(R.id.ll_stores_wrapper)
        val hsvStoreSearchCategories = view.findViewById<HorizontalScrollView>(R.id.hsv_store_search_categories)
        // 10dp converted to pixels; at a density of 2.0 this gives 20.
        val viewsMargins = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics)
            .toInt()

        favouritesViewModel = FavouritesViewModel(this)
        val adsViewModel = AdsViewModel(this)
        val rvStoresList = view.findViewById<RecyclerView>(R.id.rv_stores_list)
        // A var captured by the observers. Reassigning it does not change the list the adapter
        // already holds, so the list observer builds a new adapter around the new list. The
        // favourite observers search this same list for rows.
        var searchResultsList: ArrayList<StoresListData> = ArrayList()
        etSearch = view.findViewById(R.id.et_stores_search)
        rvStoresList.layoutManager = LinearLayoutManager(this)
        storesListAdapter = StoresListAdapter(this, searchResultsList)
        rvStoresList.adapter = storesListAdapter
        val categoryViewModel = CategoryViewModel(this)
        hsvCategories = findViewById(R.id.hsv_store_search_categories)
        // Category 1 is only the default when no category_id entry exists yet.
        if (parametersHashMap["category_id"] == null) {
            parametersHashMap["category_id"] =
                SealedAdValueData.AdIntValueData(1)
        }
        // The pair holds the tree first and an error message second. A tree is stored as the root,
        // then a navigation request is built from it. Otherwise only the message is shown.
        categoryViewModel.categoryTreeSerializableMutableList.observe(this) { it ->
            val data = it.first
            if (data != null) {
                categoryTreeRoot = data
                val parameters = buildSearchNavigationParameters()
                adsViewModel.searchNavigation(parameters)
            } else {
                it.second?.let { data ->
                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(data))
                        .commit()
                }
            }
        }

        // Acts only when the chip differs from the current category. A navigation request is sent
        // when the id matches the root, one of its children or a grandchild. A deeper id still
        // updates category_id and reloads stores but sends no navigation request.
        genericViewFunctionalities.communicatorViewModel.searchNavigationSelectionMutableLiveData.observe(this) {
            if ((parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value != it.id) {
                searchResultsList = ArrayList()
                parametersHashMap["category_id"] = SealedAdValueData.AdIntValueData(it.id)
                // categoryTreeRoot is asserted non-null, so a chip selection must arrive after the
                // tree has loaded.
                if (it.id == categoryTreeRoot!!.id) {
                    adsViewModel.searchNavigation(LinkedHashMap(parametersHashMap))
                }
                for (i in 0 until categoryTreeRoot!!.children.size) {
                    val secondaryElement = categoryTreeRoot!!.children[i]
                    if (it.id == secondaryElement.id) {
                        adsViewModel.searchNavigation(LinkedHashMap(parametersHashMap))
                        break
                    }
                    for (j in 0 until secondaryElement.children.size) {
                        val tertiaryElement = secondaryElement.children[j]
                        if (it.id == tertiaryElement.id) {
                            adsViewModel.searchNavigation(LinkedHashMap(parametersHashMap))
                            break
                        }
                    }
                }
                // The loader top equals the header heights plus the margin, minus the scroll, and
                // never goes below 0. With 120+80+50+20=270 and a scroll of 100 it is 170; with a
                // scroll of 300 it is 0.
                val defaultTopMargin = clStoresSearch.height + llStoresWrapper.height + hsvStoreSearchCategories.height + viewsMargins
                val layoutParamsFragment =
                    fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
                val newMarginTop = if (defaultTopMargin - nsvScrollYValue >= 0) defaultTopMargin - nsvScrollYValue else 0
                layoutParamsFragment.topMargin = newMarginTop

                fcvHiddenMiddleContainer.layoutParams = layoutParamsFragment

                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

                // A new category always starts at page 1, and the count is requested again so
                // pagination matches the new total.
                currentPage = 1
                userViewModel.topStoresCount(it.id, 1, etSearch.text.toString())
                userViewModel.topStores(it.id, 1, etSearch.text.toString())
            }
        }
        // This callback does the same as the LiveData observer above: it stores the root and
        // requests navigation for the current category.
        categoryViewModel.getCategoryTree { data ->
            categoryTreeRoot = data
            val parameters = buildSearchNavigationParameters()
            adsViewModel.searchNavigation(parameters)
        }
        userViewModel = UserViewModel(this)
        // The pair holds the list first and an error second. A list replaces searchResultsList and
        // an error empties it. Because the adapter is rebuilt, the favourite observers are
        // registered again on the new adapter's communicator. The loader is hidden in post so it
        // stays up until the new rows are queued for layout.
        userViewModel.topStoresResponseMutableData.observe(this) {
            if (it != null) {
                val topStores = it.first
                val error = it.second
                if (topStores != null) {
                    searchResultsList = topStores
                } else if (error != null) {
                    searchResultsList.clear()
                }
                rvStoresList.layoutManager = LinearLayoutManager(this)
                storesListAdapter = StoresListAdapter(this, searchResultsList)
                rvStoresList.adapter = storesListAdapter
                startToggleStoreToFavouriteObservers()
                rvStoresList.post {
                    stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
                }
            }
        }
        // The first load uses the view model's defaults, and the count is requested with a null
        // category for the current page.
        userViewModel.topStores()
        val tvStoresCount = view.findViewById<TextView>(R.id.tv_stores_count)
        userViewModel.topStoresCount(null, currentPage)
        // it.first is a pair of the store count and a category label. When the label equals the
        // all-ads text, the category suffix is left out of the description.
        userViewModel.topStoresCountResponseMutableData.observe(this) {
            if (it != null) {
                val countResultsList = it.first
                val count = countResultsList.first
                if (count != null) {
                    tvStoresCount.visibility = View.VISIBLE
                    if (countResultsList.second != getString(R.string.stores_all_ads)) {
                        tvStoresCount.text = getString(R.string.stores_description_part_1) + countResultsList.first + getString(R.string.stores_description_part_2) + getString(R.string.stores_description_part_3) + countResultsList.second
                    } else {
                        tvStoresCount.text = getString(R.string.stores_description_part_1) + countResultsList.first + getString(R.string.stores_description_part_2)
                    }
                    // 21 stores per page
                    paginationFragment =
                        PaginationFragment.newInstance(
                            count,
                            21,
                            currentPage
                        )
                    // Pagination is always replaced with a fresh fragment for the new total and
                    // then removed again when the total fits on one page. For example, a count of
                    // 15 leaves no pagination, while 42 keeps it with two pages.
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fcv_stores_pagination, paginationFragment)
                        .commit()
                    if (count < 21) {
                        supportFragmentManager
                            .beginTransaction()
                            .remove(paginationFragment)
                            .commit()
                    }
                } else {
                    // No pagination fragment exists if no response so far has carried a count, so
                    // removal is guarded by isInitialized.
                    if (::paginationFragment.isInitialized) {
                        supportFragmentManager
                            .beginTransaction()
                            .remove(paginationFragment)
                            .commit()
                    }
                    tvStoresCount.visibility = View.GONE
                }
            } else {
                // A null response has no message of its own, so the generic error text is shown
                // and the count is hidden.
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(getString(R.string.error))
                    )
                    .commit()
                tvStoresCount.visibility = View.GONE
            }
        }

        // Page changes keep the category and search text and do not request the count again. The
        // view scrolls to the top before the loader margin is computed, while nsvScrollYValue
        // still holds the last value reported by the listener.
        paginationCommunicatorViewModel.selectedItem.observe(this) {
            nsvStores.fullScroll(View.FOCUS_UP)
            searchResultsList = ArrayList()
            currentPage = it
            etSearch.clearFocus()
            val defaultTopMargin = clStoresSearch.height + llStoresWrapper.height + hsvStoreSearchCategories.height + viewsMargins
            val layoutParamsFragment =
                fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            // Same clamp as the chip handler, written with the comparison reversed.
            val newMarginTop = if (defaultTopMargin - nsvScrollYValue < 0) 0 else defaultTopMargin - nsvScrollYValue
            layoutParamsFragment.topMargin = newMarginTop

            fcvHiddenMiddleContainer.layoutParams = layoutParamsFragment

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

            val categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
            userViewModel.topStores(categoryId, it, etSearch.text.toString())
            parametersHashMap["page"] = SealedAdValueData.AdIntValueData(it)
        }

        // Both entries are set once here, and buildSearchNavigationParameters copies them into
        // every navigation request. Store requests read etSearch directly instead.
        parametersHashMap["page"] = SealedAdValueData.AdIntValueData(currentPage)
        parametersHashMap["q"] =
            SealedAdValueData.AdStringValueData(etSearch.text.toString())
        val flStoresMagnifier = findViewById<FrameLayout>(R.id.fl_stores_magnifier)
        // A search always starts again from page 1 with the current text, and both the count and
        // the list are requested.
        flStoresMagnifier.setOnClickListener {
            etSearch.clearFocus()
            val defaultTopMargin = clStoresSearch.height + llStoresWrapper.height + hsvStoreSearchCategories.height + viewsMargins
            val layoutParamsFragment =
                fcvHiddenMiddleContainer.layoutParams as ViewGroup.MarginLayoutParams
            val newMarginTop = if (defaultTopMargin - nsvScrollYValue < 0) 0 else defaultTopMargin - nsvScrollYValue
            layoutParamsFragment.topMargin = newMarginTop

            fcvHiddenMiddleContainer.layoutParams = layoutParamsFragment

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

            currentPage = 1
            val categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
            userViewModel.topStoresCount(categoryId, 1, etSearch.text.toString())
            userViewModel.topStores(
                (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value,
                1,
                etSearch.text.toString(),
            )
        }
        // A successful navigation response rebuilds the chips for the current category, and that
        // rebuild also reloads the stores.
        adsViewModel.searchNavigationResponseMutableData.observe(this) {
            val categoryNavigationResultsList = it.first
            val error = it.second
            if (categoryNavigationResultsList != null) {
                val categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
                buildSearchCategoriesHorizontalScrollView(categoryId, categoryNavigationResultsList)
            } else if (error != null) {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(error))
                    .commit()
            }
        }

        // data.third is matched against the store id and data.second becomes that row's favourite
        // id. Only the first matching row is updated, using a payload notify, and the popup uses
        // that row's name.
        favouritesViewModel.userAddedToFavouritesResponseMutableData.observe(this) {
            val data = it.first
            val error = it.second
            if (data != null) {
                for (j in 0 until searchResultsList.size) {
                    if (searchResultsList[j].id == data.third) {
                        searchResultsList[j].favouriteId = data.second
                        storesListAdapter.notifyItemChanged(j, searchResultsList[j])
                        animateTextBottomPopup(true, searchResultsList[j].name)
                        break
                    }
                }
            } else if (error != null) {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(error.first))
                    .commit()
            }
        }

        favouritesViewModel.favouritesDeleteResponseMutableData.observe(this) {
            val data = it.first
            if (data != null) {
                for (j in 0 until searchResultsList.size) {
                    // The row is matched by the deleted favourite id from data.second. The popup
                    // below is shown whenever data is non-null, even if no row matched.
                    if (searchResultsList[j].favouriteId == data.second) {
                        searchResultsList[j].favouriteId = null
                        storesListAdapter.notifyItemChanged(j, searchResultsList[j])
                        break
                    }
                }
                animateTextBottomPopup(false, storeName)
            }
        }
    }

    /**
     * Works on a copy, so parametersHashMap is not changed. When the category is in the tree and
     * its family tree has exactly three entries, the middle entry replaces category_id. Callers
     * must set categoryTreeRoot first.
     */
    private fun buildSearchNavigationParameters(): LinkedHashMap<String, SealedAdValueData<*>> {
        val parameters = LinkedHashMap(parametersHashMap)
        val categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
        if (categoryTreeRoot!!.findById(categoryId) != null) {
            val familyTree = categoryTreeRoot!!.findFamilyTreeById(categoryId)
            if (familyTree != null && familyTree.size == 3) {
                parameters["category_id"] =
                    SealedAdValueData.AdIntValueData(familyTree[1].id)
            }
        }
        return parameters
    }

    /**
     * Must run again after each adapter rebuild, because the communicator belongs to the adapter
     * instance. The tapped name is recorded before the add or delete request is sent.
     */
    internal fun startToggleStoreToFavouriteObservers() {
        storesListAdapter.communicatorViewModel.removeStoreMutableLiveData.observe(this) {
            storeName = it.second
            favouritesViewModel.delete(it.first)
        }

        storesListAdapter.communicatorViewModel.addStoreMutableLiveData.observe(this) {
            storeName = it.second
            favouritesViewModel.createUser(it.first)
        }
    }

    /**
     * true gives the started-following text and false the stopped-following text, each followed by
     * the store name.
     */
    internal fun animateTextBottomPopup(status:Boolean, storeName:String){
        val text = if(status) getString(R.string.stores_started_following) + storeName else getString(R.string.stores_stopped_following) + storeName
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(text))
            .commit()
    }

    /**
     * Builds the chip list in this order: an all-categories chip with id 1, then the family tree
     * entries, then the navigation results with their ad counts. If the category has no family
     * tree, the list is empty.
     */
    private fun buildSearchCategoriesHorizontalScrollView(
        categoryId: Int,
        navigationElements: ArrayList<NavigationData>
    ) {
        val parameters = ArrayList<NavigationData>()
        val familyTree = categoryTreeRoot!!.findFamilyTreeById(categoryId)
        if (familyTree != null) {
            parameters.add(
                NavigationData(
                    1, getString(R.string.all_categories_text), 0
                )
            )
            // The family tree is reversed in place. When it has more than two entries, the last
            // one after reversing is dropped, so [a, b, c] becomes [c, b].
            familyTree.reverse()
            if (familyTree.size > 2) {
                familyTree.removeLast()
            }
            familyTree.forEach {
                parameters.add(NavigationData(it.id, it.name, 0))
            }
            navigationElements.forEach {
                parameters.add(NavigationData(it.id, it.label, it.adsCount))
            }
        }

        genericViewFunctionalities.buildSearchCategories(
            this,
            layoutInflater,
            hsvCategories,
            parameters,
            CategoryTreeNavigationTypeEnum.DEFAULT,
            R.layout.search_category_selected_list_item,
            R.layout.search_category_unselected_list_item,
            categoryId,
            false
        )
        // Every navigation response therefore resets to page 1 and requests both the count and the
        // list for the current category and search text.
        currentPage = 1
        userViewModel.topStoresCount(
            (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value,
            1,
            etSearch.text.toString()
        )
        userViewModel.topStores(
            (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value,
            1,
            etSearch.text.toString(),
        )
        // The scroll listener is set on the chip row after it has been rebuilt.
        genericViewFunctionalities.setSearchCategoriesScrollListener(hsvCategories)
    }
}
