/*
 * Describes one named group of ads on the map, with an id of any type and a coordinate pair.
 */
package com.evvito.bazar.entity.search

data class SearchMapsGroupData(
    val id: Any,
    val name: String,
    val coordinates: Pair<Double, Double>,
    val count: Int,
    val countOnMap: Int,
)
