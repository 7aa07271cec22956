/*
 * Plain value object where zone and adsCount may be null but category may not.
 */
package com.evvito.bazar.entity.adUpsert

data class AdLimitData(
    val index: String,
    val price: String,
    val zone: Int?,
    val adsCount: Int?,
    val category: Int
)
