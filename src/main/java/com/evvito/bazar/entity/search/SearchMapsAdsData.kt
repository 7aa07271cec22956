/*
 * Describes one ad placed on the search map, with its position, product and optional pictures,
 * price and favourites id.
 */
package com.evvito.bazar.entity.search

data class SearchMapsAdsData(
    val id: Int,
    val pictures: ArrayList<String>?,
    val title: String,
    val label: String,
    val price: String?,
    val phone: String,
    val lat: Double,
    val lng: Double,
    val exactCoordinates: Boolean,
    val product: SearchMapsProductData,
    val favouritesId: Int?,
)
