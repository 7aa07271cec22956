/*
 * Bundles search state: parameter values by string key in insertion order, optional location
 * choices, the view type and a search-origin flag.
 */
package com.evvito.bazar.entity.search

import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.SealedAdValueData

data class SearchParametersData(
    val parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>>,
    val searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>?,
    val viewType: SearchViewTypeEnum,
    val isComingFromSearch: Boolean
)
