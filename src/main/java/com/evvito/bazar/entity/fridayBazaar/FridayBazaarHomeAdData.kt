/*
 * Pairs display price strings with raw Double values for default and discount prices; image may be
 * null.
 */
package com.evvito.bazar.entity.fridayBazaar

data class FridayBazaarHomeAdData(
    val id: Int,
    val title: String,
    val defaultPrice: String,
    val defaultRawPrice: Double,
    val discountPrice: String,
    val discountRawPrice: Double,
    val isActive: Boolean = true,
    val image: String?
)
