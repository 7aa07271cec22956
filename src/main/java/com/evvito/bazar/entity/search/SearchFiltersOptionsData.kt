/*
 * Holds one search filter's key, its selectable options, current values, input type, watch flag
 * and display label.
 */
package com.evvito.bazar.entity.search

import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterValueData

class SearchFiltersOptionsData(
    val key: String,
    val options: ArrayList<ParameterValueData>,
    val value: ArrayList<Any>,
    val type: ParameterKeyInputEnum,
    val watch: Boolean,
    val label: String,
)
