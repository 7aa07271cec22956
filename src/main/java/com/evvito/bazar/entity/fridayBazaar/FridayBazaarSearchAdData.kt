/*
 * Holds one ad as a search result, with both prices as strings, optional discount, image, location
 * and date, and active but unpromoted by default.
 */
package com.evvito.bazar.entity.fridayBazaar

data class FridayBazaarSearchAdData(
    val id: Int,
    val title: String,
    val defaultPrice: String,
    val discountPrice: String,
    val discountPercentage: Int?,
    val image: String?,
    val location: String?,
    val dateCreate: String?,
    val isActive: Boolean = true,
    val isPromoted: Boolean = false,
)
