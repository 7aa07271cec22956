package com.evvito.bazar.view.search

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.net.URLDecoder

class SearchActivity : GenericActivity() {

    private lateinit var adsViewModel: AdsViewModel
    private lateinit var categoryTreeRoot: CategoryTreeSerializable
    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel
    private var isPremium: Boolean = false
    private lateinit var tvSearchFiltersCounter: TextView

    private var parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()
    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST


    fun evaluateExternalInitialization(intentDataUri: Uri?) {
        intentDataUri?.let { uri ->
            val url = uri.toString()

            // The bare "/obiavi" prefix also matches the two longer forms, so "/obiavi/" and
            // "/obiavi?" must be tested first or their branches never run.
            if (url.startsWith("https://market.example/obiavi/") || url.startsWith("https://m.market.example/obiavi/")) {
                // Converting obiavi/categoryOne/categoryTwo to search parameters
                val urlCategory = url.substringAfter("/obiavi/")
                val searchSEOParametersTranslatorMutableData = categoryViewModel.searchSEOParametersTranslatorMutableData
                // The observer is registered before the request is issued, so it is in place for
                // the translated result, and it is tied to this activity's lifecycle.
                searchSEOParametersTranslatorMutableData.observe(this) { it ->
                    if (it.first != null) {
                        parametersHashMap = it.first!!
                        loadSearchResultsPager(parametersHashMap)
                        adsViewModel.searchCount(parametersHashMap)

                        // Used when category_id is missing or not an integer.
                        var categoryId = 1
                        if ((parametersHashMap["category_id"] != null) && (parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData)) {
                            categoryId = (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
                        }
                        // Navigation gets a copy, so changing category_id below leaves the map
                        // used for results and count unchanged.
                        val categoryParameterHashMap = linkedMapOf<String, SealedAdValueData<*>>()
                        categoryParameterHashMap.putAll(parametersHashMap)
                        if (categoryTreeRoot.findById(categoryId) != null) {
                            val categoryBranches = categoryTreeRoot.findFamilyTreeById(categoryId)
                            // With a three-level family tree, navigation uses the middle level;
                            // e.g. [root, sub, leaf] navigates on sub.
                            if ((categoryBranches != null) && (categoryBranches.size == 3))
                                categoryParameterHashMap["category_id"] =
                                    SealedAdValueData.AdIntValueData(categoryBranches[1].id)
                        }
                        adsViewModel.searchNavigation(categoryParameterHashMap)
                    } else if (it.second != null) {
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
                    }
                }
                categoryViewModel.getSearchSEOParametersTranslator(urlCategory)
            } else if (url.startsWith("https://market.example/obiavi?") || url.startsWith("https://m.market.example/obiavi?")) {
                // Get search parameters directly from the query string
                val urlSearchParameters = url.substringAfter("/obiavi?")
                // Only parameters with exactly one "=" are kept; "a", "a=b=c" and an empty segment
                // are skipped without error.
                for (sParam: String in urlSearchParameters.split("&")) {
                    val parameterParts: List<String> = sParam.split("=")
                    try {
                        if (parameterParts.size == 2) {
                            // Integer-looking values, including negatives like "-5", are stored as
                            // ints and never decoded.
                            if (parameterParts[1].toIntOrNull() != null) {
                                val valueInteger = parameterParts[1].toInt()
                                parametersHashMap[parameterParts[0]] = SealedAdValueData.AdIntValueData(valueInteger)
                            } else if (parameterParts[1].isNotEmpty()) {

                                // Only "q" is URL-decoded; keys and all other values are stored as
                                // written.
                                if (parameterParts[0] == "q") {
                                    val urlDecodeString = URLDecoder.decode(parameterParts[1], "UTF-8")
                                    parametersHashMap[parameterParts[0]] = SealedAdValueData.AdStringValueData(urlDecodeString)
                                } else {
                                    parametersHashMap[parameterParts[0]] =
                                        SealedAdValueData.AdStringValueData(parameterParts[1])
                                }
                            } else {
                                // An empty value is reported under O09, and the loop continues
                                // with the next parameter.
                                throw Exception("Unexpected response")
                            }
                        }
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "SearchActivity O09 e : $ex")
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "O09")
                            log("Response problematic url: $url")
                            log("Response problematic parameterParts $parameterParts")
                            recordException(ex)
                        }
                    }
                }
                loadSearchResultsPager(parametersHashMap)
                adsViewModel.searchCount(parametersHashMap)
                adsViewModel.searchNavigation(parametersHashMap)
               } else if (url.startsWith("https://market.example/obiavi") || url.startsWith("https://m.market.example/obiavi")) {
                loadSearchResultsPager(parametersHashMap)
                adsViewModel.searchCount(parametersHashMap)
                adsViewModel.searchNavigation(parametersHashMap)
            }

            // Runs for every URI, including ones matching none of the branches above.
            toggleMapsButtonIfRootCategoryIsRealEstate()
        }
    }

    fun evaluateInternalInitialization(intentExtras: Bundle?, intentDataUri : Uri?) {
        intentExtras?.let {
            if (it.containsKey("parametersHashMap")) {

                parametersHashMap = if (it.containsKey("parametersHashMap")) {
                    // On API 33+ the typed getSerializable is used; on both paths a value of
                    // another type throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializable("parametersHashMap", SealedAdValueDataClass::class.java)!!.parameters
                    } else {
                        @Suppress("DEPRECATION")
                        (it.getSerializable("parametersHashMap") as SealedAdValueDataClass).parameters
                    }
                } else {
                    linkedMapOf()
                }

                if (parametersHashMap["category_id"] == null)
                    // category_id is always present from here on, which the base count of 1 below
                    // relies on.
                    parametersHashMap["category_id"] = SealedAdValueData.AdIntValueData(1) // default 1

                if (parametersHashMap["date_from"] != null)
                    isDisplayingFavouriteSearchResultsByDate = true

                var cityId: Any? = null
                var districtId: ArrayList<Any?>? = null
                var regionId: ArrayList<Any?>? = null
                var provinceId: Int? = null

                parametersHashMap.forEach { entry ->
                    when (val entryValue = entry.value) {
                        is SealedAdValueData.AdIntValueData -> {
                            val parseEntryValue = entryValue.value as Int
                            when (entry.key) {
                                "premium" -> isPremium = true
                                "city_id" -> cityId = parseEntryValue
                                "province_id" -> provinceId = parseEntryValue
                            }
                        }
                        is SealedAdValueData.AdArrayOfStringsValueData, is SealedAdValueData.AdArrayOfIntsValueData -> {
                            val entryValueParsedAsActualValue = entryValue.value
                            val entryValueParsedAsArray = arrayListOf<Any?>()
                            if (entryValue is SealedAdValueData.AdArrayOfStringsValueData) {
                                entryValueParsedAsArray.addAll(entryValueParsedAsActualValue as ArrayList<String>)
                            } else {
                                entryValueParsedAsArray.addAll(entryValueParsedAsActualValue as ArrayList<Int>)
                            }
                            when (entry.key) {
                                "city_id", "city_id[]" -> cityId = entryValueParsedAsActualValue
                                "district_id", "district_id[]" -> districtId = entryValueParsedAsArray
                                "region_id", "region_id[]" -> regionId = entryValueParsedAsArray
                            }
                        }
                    }
                }

                // Count the keys that are not shown as search filters
                var nFilters = 1
                if (parametersHashMap["q"] != null)
                    nFilters += 1
                if (parametersHashMap["page"] != null)
                    nFilters += 1
                // view is always inserted before counting, so its key is always subtracted.
                parametersHashMap["view"] = SealedAdValueData.AdStringValueData(SearchViewTypeEnum.getString(viewType))
                nFilters += 1

                if (parametersHashMap["sort"] != null)
                    nFilters += 1

                val searchFiltersList = mutableSetOf<String>()
                parametersHashMap.forEach {
                    // A location key adds 1 here and appears once in searchFiltersList, so
                    // locations never raise the counter.
                    if (it.key in listOf("city_id", "city_id[]", "region_id", "region_id[]", "district_id", "district_id[]"))
                        nFilters += 1

                    // A range counts once: price_from and price_to both become "price".
                    val key = it.key.removeSuffix("_from").removeSuffix("_to")
                    if (key !in searchFiltersList)
                        searchFiltersList.add(key)
                }

                // e.g. keys category_id, q, price_from, price_to and view give 4 distinct names
                // minus 3 (category, q, view), so the counter shows 1.
                val searchFiltersCounter = searchFiltersList.size - nFilters
                tvSearchFiltersCounter.text = searchFiltersCounter.toString()

                if (searchFiltersCounter > 0) {
                    tvSearchFiltersCounter.visibility = View.VISIBLE
                } else {
                    tvSearchFiltersCounter.visibility = View.GONE
                }

                // With a data URI the pager and count are not started here;
                // evaluateExternalInitialization starts them for the obiavi URL forms.
                if (intentDataUri == null) {
                    loadSearchResultsPager(parametersHashMap)
                    adsViewModel.searchCount(parametersHashMap)
                }

                loadDictionaryObservers(cityId, districtId, regionId, provinceId)

                // Filter out date from favourite pair
                val favouritesFilteredParametersHashMap = LinkedHashMap(parametersHashMap)
                favouritesFilteredParametersHashMap.remove("date_from")
                if ((favouritesFilteredParametersHashMap["category_id"] != null) && (favouritesFilteredParametersHashMap["category_id"] is SealedAdValueData.AdIntValueData)) {
                    // Category 1 is the default inserted above, so it is not sent as a favourite
                    // filter.
                    if (1 == (favouritesFilteredParametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value)
                        favouritesFilteredParametersHashMap.remove("category_id")
                }
                favouritesViewModel.getFavouriteSearches(favouritesFilteredParametersHashMap, null)

            }
        }
        // With neither serialized parameters nor a URI, the search runs with an empty map.
        if ((intentExtras == null || !intentExtras.containsKey("parametersHashMap")) && (intentDataUri == null)) {
            parametersHashMap = linkedMapOf()
            loadSearchResultsPager(parametersHashMap)
            adsViewModel.searchCount(parametersHashMap)
        }
    }


    internal var isDisplayingFavouriteSearchResultsByDate: Boolean = false

}
