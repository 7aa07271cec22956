package com.evvito.bazar.view.search

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueData.AdIntValueData
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class SearchActivity : GenericActivity() {

    private lateinit var adsViewModel: AdsViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var clSearchMap: ConstraintLayout
    private lateinit var categoryTreeRoot: CategoryTreeSerializable

    lateinit var inflated: View

    private var isSearchMapsFragmentOpen: Boolean = false

    //shows the number of search filters set by the user
    private lateinit var tvSearchFiltersCounter: TextView

    //used to store and forward our parameter hash map
    var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()

    private val genericViewFunctionalities = GenericViewFunctionalities()

    private fun loadSearchNavigationObservers() {
        // SEARCH NAVIGATION
        adsViewModel.searchNavigationResponseMutableData.observe(this) { pair ->
            //The first element holds the navigation data for the category scroll view,
            //the second one an error message
            if (pair.first != null) {
                //copy the parameters and default the category and the free field if missing
                val parametersHashMapTemp: LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap(parametersHashMap)

                //check for the category and add it just in case
                if (parametersHashMapTemp["category_id"] == null || parametersHashMapTemp["category_id"] !is AdIntValueData)
                    // This default makes the cast below safe when category_id is missing or is not
                    // an int value.
                    parametersHashMapTemp["category_id"] = AdIntValueData(1)
                //add the free hash map field
                if (parametersHashMapTemp["free"] == null)
                    // Any "free" value already set is kept, even one other than 1.
                    parametersHashMapTemp["free"] = AdIntValueData(1)

                buildSearchCategoriesHorizontalScrollView(
                    (parametersHashMapTemp["category_id"] as AdIntValueData).value.toInt(),
                    pair.first!!
                )
            }
            //continue with the presentation of the generic bottom feedback fragment
            else if (pair.second != null) {
                val transaction = supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(
                        pair.second!!)
                )
                // Commit the transaction
                transaction.commit()
            }
        }

        // SEARCH PARAMETERS
        categoryViewModel.navigationLogicSearchParametersResponseMutableData.observe(this) { pair ->
            val parametersHashMapTemp: LinkedHashMap<String, SealedAdValueData<*>> =
                LinkedHashMap<String, SealedAdValueData<*>>()
            //keep only the existing values of the returned search parameters, along with the fixed fields below;
            //the fixed fields (except the province) are not counted as filters
            var extraSearchFilters = 0
            // With no parameter list nothing changes: the map, the badge, the results and the
            // navigation all stay as they were.
            if (pair.first != null) {
                // Only keys the new parameter list returns and that already hold a value survive;
                // the rest of the old filters are dropped. category_id is skipped here and copied
                // back below.
                pair.first!!.forEach { paramData ->
                    if (!listOf("category_id", "location").contains(paramData.key) && parametersHashMap[paramData.key] != null)
                        parametersHashMapTemp[paramData.key] = parametersHashMap[paramData.key]!!
                }
                //make sure to also incorporate the selected category and the free field into the new filter object
                if (parametersHashMap["category_id"] != null) {
                    parametersHashMapTemp["category_id"] = parametersHashMap["category_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["free"] != null) {
                    parametersHashMapTemp["free"] = parametersHashMap["free"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["q"] != null) {
                    parametersHashMapTemp["q"] = parametersHashMap["q"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["view"] != null) {
                    parametersHashMapTemp["view"] = parametersHashMap["view"]!!
                    extraSearchFilters += 1
                }
                //add the sort field
                if (parametersHashMap["sort"] != null) {
                    parametersHashMapTemp["sort"] = parametersHashMap["sort"]!!
                    extraSearchFilters += 1
                }
                //add the province selection
                if (parametersHashMap["province_id"] != null) {
                    parametersHashMapTemp["province_id"] = parametersHashMap["province_id"]!!
                }
                if (parametersHashMap["city_id"] != null) {
                    parametersHashMapTemp["city_id"] = parametersHashMap["city_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["city_id[]"] != null) {
                    parametersHashMapTemp["city_id[]"] = parametersHashMap["city_id[]"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["region_id"] != null) {
                    parametersHashMapTemp["region_id"] = parametersHashMap["region_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["region_id[]"] != null) {
                    parametersHashMapTemp["region_id[]"] = parametersHashMap["region_id[]"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["district_id"] != null) {
                    parametersHashMapTemp["district_id"] = parametersHashMap["district_id"]!!
                    extraSearchFilters += 1
                }
                if (parametersHashMap["district_id[]"] != null) {
                    parametersHashMapTemp["district_id[]"] = parametersHashMap["district_id[]"]!!
                    extraSearchFilters += 1
                }
                //finally, replace the parameters with the filtered ones
                parametersHashMap = parametersHashMapTemp
                //count the distinct filters, a "_from"/"_to" range counting once
                val distinctParametersHashMapKeysTemp = LinkedHashSet<String>()
                // Range filters share one count, e.g. keys category_id, free, sort, price_from and
                // price_to give the distinct set category_id, free, sort, price, so 4.
                for ((key) in parametersHashMap) {
                    val keyTemp = key.removeSuffix("_from").removeSuffix("_to")
                    if (!distinctParametersHashMapKeysTemp.contains(keyTemp))
                        distinctParametersHashMapKeysTemp.add(keyTemp)
                }
                // Continuing the example, category_id, free and sort add 3 to extraSearchFilters,
                // so the badge shows 4 - 3 = 1.
                val numberOfFilters = distinctParametersHashMapKeysTemp.size
                tvSearchFiltersCounter.text =
                    (numberOfFilters - extraSearchFilters).toString()
                // A zero or negative difference hides the badge.
                if ((numberOfFilters - extraSearchFilters) > 0)
                    tvSearchFiltersCounter.visibility = View.VISIBLE
                else
                    tvSearchFiltersCounter.visibility = View.GONE

                //trigger the pager, it's adapter and render the ads with the new parameters
                loadSearchResultsPager(parametersHashMap)
                //fetch the ads count for the new parameters
                adsViewModel.searchCount(parametersHashMap)

                //the current category, defaulting to the root one
                val currentOrTemporaryCategoryId: Int =
                    if (parametersHashMap["category_id"] != null)
                        (parametersHashMap["category_id"] as AdIntValueData).value.toInt()
                    else 1

                // Work on a copy so the category swap below only affects the navigation request,
                // while parametersHashMap keeps the category the user actually selected.
                val parametersHashMapTemp2: LinkedHashMap<String, SealedAdValueData<*>> =
                    LinkedHashMap(parametersHashMap)
                if (categoryTreeRoot.findById(currentOrTemporaryCategoryId) != null) {
                    val majorRootCategoryFamilyTree: List<CategoryTreeSerializable>? =
                        categoryTreeRoot.findFamilyTreeById(
                            currentOrTemporaryCategoryId
                        )
                    // Only a family tree of exactly three entries is redirected to the entry at
                    // index 1; any other depth, or a null tree, requests navigation for the
                    // current category unchanged.
                    if (majorRootCategoryFamilyTree != null && majorRootCategoryFamilyTree.size == 3) {
                        //for a family tree of three levels, navigate from its middle category
                        parametersHashMapTemp2["category_id"] =
                            AdIntValueData(majorRootCategoryFamilyTree[1].id)
                    }
                }
                //fetch the walked-through categories list (ad counter navigation).
                adsViewModel.searchNavigation(
                    parametersHashMapTemp2
                )


                val parametersHashMapTemp3 = LinkedHashMap(parametersHashMap)
                //for the favourite searches lookup drop the date and, if it's the root, the category so as to fetch all
                parametersHashMapTemp3.remove("date_from")
                // Only an int category equal to 1, the root, is removed; any other category stays
                // in the lookup.
                if (parametersHashMapTemp3["category_id"] != null && parametersHashMapTemp3["category_id"] is AdIntValueData) {
                    val catId = (parametersHashMapTemp3["category_id"] as AdIntValueData).value.toInt()
                    if (1 == catId)
                        parametersHashMapTemp3.remove("category_id")
                }
                favouritesViewModel.getFavouriteSearches(parametersHashMapTemp3, null)

                //handle the visibility of the maps button
                toggleMapsButtonIfRootCategoryIsRealEstate()
            }

        }

        //a category was selected in the search navigation
        genericViewFunctionalities.getCommunicatorViewModel().searchNavigationSelectionMutableLiveData.observe(this) { navData: NavigationData ->
            if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData &&
                (parametersHashMap["category_id"] as AdIntValueData).value.toInt() != navData.id
            ) {
                parametersHashMap["category_id"] = AdIntValueData(value = navData.id)
                //reload the search parameters for the newly selected category
                categoryViewModel.getSearchParameters(
                    parametersHashMap, true
                )
            }
            // Reset on every selection, whether or not the category changed.
            isSearchMapsFragmentOpen = false
        }
    }

    private fun toggleMapsButtonIfRootCategoryIsRealEstate(){
        // categoryTreeRoot may still be unset when this runs, and reading an unset lateinit would
        // throw.
        if (::categoryTreeRoot.isInitialized) {
            val currentOrTemporaryCategoryId: Int =
                if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData)
                    (parametersHashMap["category_id"] as AdIntValueData).value.toInt()
                else 1

            // Checking findById first means the family tree lookup only runs for an id the tree
            // contains.
            if (categoryTreeRoot.findById(currentOrTemporaryCategoryId) != null) {
                val majorRootCategoryFamilyTree: List<CategoryTreeSerializable>? =
                    categoryTreeRoot.findFamilyTreeById(
                        currentOrTemporaryCategoryId
                    )

                if (!majorRootCategoryFamilyTree.isNullOrEmpty()) {
                    // The maps button is handled only when the last entry of the family tree has
                    // id 3; otherwise both views keep their current visibility.
                    if (majorRootCategoryFamilyTree.last().id == 3) {
                        // The map needs a location: a province together with a city list, a single
                        // city, or a district. A province alone, or a region, is not enough.
                        if (parametersHashMap["category_id"] != null && parametersHashMap["category_id"] is AdIntValueData &&
                            ((parametersHashMap["province_id"] != null && parametersHashMap["city_id[]"] != null) ||
                                    (parametersHashMap["city_id"] != null) ||
                                    (parametersHashMap["district_id"] != null))
                        ) {
                            // The maps button and the favourite search label are never shown
                            // together here; one is always hidden when the other is shown.
                            clSearchMap.visibility = View.VISIBLE
                            inflated.findViewById<TextView>(R.id.tv_favourite_search).visibility =
                                View.GONE
                        } else {
                            clSearchMap.visibility = View.GONE
                            inflated.findViewById<TextView>(R.id.tv_favourite_search).visibility =
                                View.VISIBLE
                        }

                    }
                }
            }
        }
    }

}
