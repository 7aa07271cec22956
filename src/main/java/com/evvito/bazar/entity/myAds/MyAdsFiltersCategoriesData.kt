/*
 * Recursive category node whose children default to a fresh mutable list.
 */
package com.evvito.bazar.entity.myAds

data class MyAdsFiltersCategoriesData (
    val id: Int,
    val key: String,
    val children: MutableList<MyAdsFiltersCategoriesData> = mutableListOf<MyAdsFiltersCategoriesData>()
)
