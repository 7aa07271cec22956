/*
 * Carries events between the parts of the search-filter screen. Each method writes one payload
 * into its matching MutableLiveData, and observers of that field react to it. Writing value
 * requires the main thread and keeps the latest payload, so an observer that subscribes afterwards
 * still receives it.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchFiltersOptionsData
import com.evvito.bazar.entity.search.SearchParametersData
import com.evvito.bazar.entity.search.SearchViewTypeEnum

class SearchFiltersFragmentCommunicatorViewModel: ViewModel() {

    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    val triggerLoadedMutableLiveData = MutableLiveData<Boolean>()
    /**
     * Nullable, and showFilterLocationsFragment passes null through unchanged; when present, the
     * pair holds one location and a list of locations.
     */
    val showFilterLocationsFragmentMutableLiveData = MutableLiveData<Pair<LocationSerializable, ArrayList<LocationSerializable>>?>()
    /**
     * Payload is a string, an optional pair of an Any list and a string list, and a Boolean; the
     * whole triple may also be null.
     */
    val chooseFiltersOptionsMutableLiveData = MutableLiveData<Triple<String, Pair<ArrayList<Any>, ArrayList<String>>?, Boolean>?>()
    val showFiltersOptionsFragmentMutableLiveData = MutableLiveData<SearchFiltersOptionsData>()
    val triggerSearchMutableLiveData = MutableLiveData<SearchParametersData>()
    val saveSearchMutableLiveData = MutableLiveData<Triple<LinkedHashMap<String, SealedAdValueData<*>>, Pair<LocationSerializable, ArrayList<LocationSerializable>>?, SearchViewTypeEnum>>()

    fun showFilterLocationsFragment(content: Pair<LocationSerializable, ArrayList<LocationSerializable>>?) {
        showFilterLocationsFragmentMutableLiveData.value = content
    }

    fun showFiltersOptionsFragment(value: SearchFiltersOptionsData) {
        showFiltersOptionsFragmentMutableLiveData.value = value
    }

    fun chooseFiltersOptions(value: Triple<String, Pair<ArrayList<Any>, ArrayList<String>>?, Boolean>?) {
        chooseFiltersOptionsMutableLiveData.value = value
    }

    fun triggerLoaded() {
        // Always posts true, so observers react to the emission itself rather than to its value;
        // triggerClose works the same way.
        triggerLoadedMutableLiveData.value = true
    }

    fun triggerClose() {
        triggerCloseMutableLiveData.value = true
    }

    fun triggerSearch(
        parametersHashMap: java.util.LinkedHashMap<String, SealedAdValueData<*>>,
        searchFiltersLocationChoices: Pair<LocationSerializable, java.util.ArrayList<LocationSerializable>>?,
        viewType: SearchViewTypeEnum,
        isComingFromSearch: Boolean
    ) {
        // Wraps all four arguments in one SearchParametersData so that observers receive them as a
        // single value.
        triggerSearchMutableLiveData.value = SearchParametersData(parametersHashMap, searchFiltersLocationChoices, viewType, isComingFromSearch)
    }

    fun saveSearch(
        parametersHashMap: java.util.LinkedHashMap<String, SealedAdValueData<*>>,
        searchFiltersLocationChoices: Pair<LocationSerializable, java.util.ArrayList<LocationSerializable>>?,
        viewType: SearchViewTypeEnum
    ) {
        // Unlike triggerSearch, no isComingFromSearch flag is sent; the three arguments go out as
        // a Triple whose order matches the field's type.
        saveSearchMutableLiveData.value = Triple(parametersHashMap, searchFiltersLocationChoices, viewType)
    }
}
