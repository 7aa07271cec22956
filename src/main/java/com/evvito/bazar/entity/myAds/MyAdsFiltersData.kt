/*
 * Filter state: category and search fields fixed at construction, plus four mutable flags
 * defaulting to false.
 */
package com.evvito.bazar.entity.myAds

data class MyAdsFiltersData (
    val categoryId: Int?,
    val categoryKey: String?,
    val search: String?,
    var promoted: Boolean = false,
    var messages: Boolean = false,
    var bookmarks: Boolean = false,
    var searchInDescription: Boolean = false
)
