package com.evvito.bazar.view.search

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchFiltersOptionsData
import com.evvito.bazar.entity.search.SearchParametersData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.GuestLastSearchedLocationsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.view.FilterOptionsFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.Pair
import kotlin.Triple

class SearchActivity : GenericActivity() {
    lateinit var llSearchTopBar: LinearLayout
    lateinit var clSearchTopBarOptions: ConstraintLayout
    private lateinit var clSearchFilters: ConstraintLayout
    private lateinit var tvSearchFiltersCounter: TextView

    lateinit var dictionaryViewModel: DictionaryViewModel
    private lateinit var adsViewModel: AdsViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel

    private lateinit var searchMapsFragment: SearchMapsFragment
    private var isSearchMapsFragmentOpen = false
    private lateinit var filterOptionsFragment: FilterOptionsFragment

    var parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = LinkedHashMap()
    var searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? = null
    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST
    private var isPremium = false

    private val searchMapsFragmentTag: String

    var isComingFromSearch = false

    // Wires the search-filters communicator LiveData to handlers that show the location and option fragments,
    // update the filter counter and top bar, run the search and manage the maps fragment.
    fun loadSearchFiltersFragmentObservers(storageIO: StorageIO) {
        getSearchFiltersFragmentCommunicatorViewModel().showFilterLocationsFragmentMutableLiveData.observe(this) { locationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>? ->
            showLocationsFragment(LocationStageTypeEnum.MAIN, locationChoices)
        }

        getSearchFiltersFragmentCommunicatorViewModel().triggerCloseMutableLiveData.observe(this) {
            visuallyHideElements()
        }

        getSearchFiltersFragmentCommunicatorViewModel().triggerLoadedMutableLiveData.observe(this) {
            clSearchFilters.isEnabled = true
        }

        getSearchFiltersFragmentCommunicatorViewModel().showFiltersOptionsFragmentMutableLiveData.observe(this) { searchFiltersOptionsData: SearchFiltersOptionsData ->
            if (this::filterOptionsFragment.isInitialized) {
                supportFragmentManager.beginTransaction()
                    .remove(filterOptionsFragment)
                    .commit()
            }

            filterOptionsFragment = FilterOptionsFragment.newInstance(searchFiltersOptionsData.key, searchFiltersOptionsData.options, searchFiltersOptionsData.value, searchFiltersOptionsData.type, searchFiltersOptionsData.label, searchFiltersOptionsData.watch, true)
            // Observers are attached to the new instance before the transaction adds it.
            loadFilterOptionsFragmentObservers()
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_side_navigation, filterOptionsFragment)
                .commit()
        }

        getSearchFiltersFragmentCommunicatorViewModel().saveSearchMutableLiveData.observe(this) { filterOptions: Triple<LinkedHashMap<String, SealedAdValueData<*>>, Pair<LocationSerializable, ArrayList<LocationSerializable>>, SearchViewTypeEnum> ->
            parametersHashMap = filterOptions.first
            searchFiltersLocationChoices = filterOptions.second
            viewType = filterOptions.third
            // Any view type other than LIST is stored as "gallery".
            storageIO.editSharedPreferencesString("com.evvito.bazar.categoryViewType", if (filterOptions.third == SearchViewTypeEnum.LIST) "list" else "gallery")

            // The map was just replaced by the saved filters, so the premium flag is set again
            // here.
            if (isPremium) {
                parametersHashMap["premium"] = SealedAdValueData.AdIntValueData(1)
            }
        }

        getSearchFiltersFragmentCommunicatorViewModel().triggerSearchMutableLiveData.observe(this) { parameters: SearchParametersData ->
            parametersHashMap = parameters.parametersHashMap
            searchFiltersLocationChoices = parameters.searchFiltersLocationChoices
            viewType = parameters.viewType
            isComingFromSearch = parameters.isComingFromSearch

            storageIO.editSharedPreferencesString("com.evvito.bazar.categoryViewType", if (viewType == SearchViewTypeEnum.LIST) "list" else "gallery")
            // The view type is written into the map after the incoming map replaces it, so the key
            // is always present when the count and the search run.
            parametersHashMap["view"] = SealedAdValueData.AdStringValueData(SearchViewTypeEnum.getString(viewType))
            // The premium flag is added again because the incoming map replaces the earlier one,
            // which may have held it.
            if (isPremium) {
                parametersHashMap["premium"] = SealedAdValueData.AdIntValueData(1)
            }

            // The badge shows distinct filter names minus this count. It starts at 1, and the
            // checks below add one for each of q, page, view and sort that is present. For
            // example, the keys view, category_id, price_from and price_to give 3 names, a count
            // of 2 and a badge of 1.
            var counterSubtractive = 1
            if (parametersHashMap["q"] != null) {
                counterSubtractive++
            }
            if (parametersHashMap["page"] != null) {
                counterSubtractive++
            }
            // This check always adds one here, because "view" was put into the map just above.
            if (parametersHashMap["view"] != null) {
                counterSubtractive++
            }
            if (parametersHashMap["sort"] != null) {
                counterSubtractive++
            }

            val parametersNamesHashSet: LinkedHashSet<String> = LinkedHashSet()
            for ((key, _) in parametersHashMap) {
                // Each location key found adds one, so a location key adds nothing to the badge
                // even though it also counts as a name.
                if (listOf("city_id", "city_id[]", "region_id", "region_id[]", "district_id", "district_id[]").contains(key)) {
                    counterSubtractive++
                }
                // This strips "_from" and "_to", so a range pair such as price_from and price_to
                // counts as one filter.
                val pureName = key.removeSuffix("_from").removeSuffix("_to")
                if (!parametersNamesHashSet.contains(pureName)) {
                    parametersNamesHashSet.add(pureName)
                }
            }

            // The counter can drop to zero or below, and the line after next hides the badge in
            // that case.
            val counter = parametersNamesHashSet.size - counterSubtractive
            tvSearchFiltersCounter.text = counter.toString()
            tvSearchFiltersCounter.visibility = if (counter <= 0) View.GONE else View.VISIBLE

            visuallyHideElements()
            // This cast requires the top bar's parent to give it margin layout params.
            val layoutParams = llSearchTopBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            llSearchTopBar.layoutParams = layoutParams
            clSearchTopBarOptions.visibility = View.VISIBLE

            loadSearchResultsPager(parametersHashMap)
            toggleMapsButtonIfRootCategoryIsRealEstate()
            adsViewModel.searchCount(parametersHashMap)
            defineSearchNavigationRules()

            if (searchFiltersLocationChoices != null) {
                // Logged-in users' locations go through the view model, and guests' locations are
                // written locally.
                if (LoginTokenIO(this@SearchActivity.filesDir).isLoggedIn()) {
                    dictionaryViewModel.createLastSearchedLocation(searchFiltersLocationChoices!!)
                } else {
                    GuestLastSearchedLocationsIO(this@SearchActivity).write(searchFiltersLocationChoices!!)
                }
            }

            // The copy lets date_from and the root category be dropped for the favourites lookup
            // without changing the live search map.
            val favouritesSearchParametersHashMap = LinkedHashMap(parametersHashMap)
            favouritesSearchParametersHashMap.remove("date_from")
            // A category_id of 1 is left out of the favourites lookup.
            if (favouritesSearchParametersHashMap["category_id"] != null && favouritesSearchParametersHashMap["category_id"] is SealedAdValueData.AdIntValueData && 1 == (favouritesSearchParametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value) {
                favouritesSearchParametersHashMap.remove("category_id")
            }
            favouritesViewModel.getFavouriteSearches(favouritesSearchParametersHashMap, null)

            // The maps fragment is only rebuilt or removed if it was created earlier.
            if (this::searchMapsFragment.isInitialized) {
                if (!isComingFromSearch) {
                    // Keeps the maps fragment loaded in the hidden container
                    searchMapsFragment = SearchMapsFragment.newInstance(parametersHashMap, viewType)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fcv_hidden_middle_container, searchMapsFragment, searchMapsFragmentTag)
                        .commit()
                } else {
                    supportFragmentManager.beginTransaction()
                        .remove(searchMapsFragment)
                        .commit()
                }
            }
            isSearchMapsFragmentOpen = false
        }

        dictionaryViewModel.createLastSearchedLocationMutableData.observe(this) { }
    }
}
