/*
 * Holds one search-history entry: its label, word-search flag, parameter map and parameter count.
 */
package com.evvito.bazar.entity

data class HistoryData (
    val label: String,
    val isSearchingByWord: Boolean,
    val parameters: LinkedHashMap<String, SealedAdValueData<*>>,
    val parametersCount: Int
)
