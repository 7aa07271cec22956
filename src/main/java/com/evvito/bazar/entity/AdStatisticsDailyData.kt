/*
 * Holds one day's counts of views and phone reveals, each split into normal and promo, plus the
 * ups count for that day.
 */
package com.evvito.bazar.entity

data class AdStatisticsDailyData(
    val date : String,
    val normalViewsCount : Int,
    val promoViewsCount : Int,
    val normalPhoneCount : Int,
    val promoPhoneCount : Int,
    val upsCount : Int
)
