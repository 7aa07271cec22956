/*
 * Holds a saved search's subscription flag, ad counts, display and search parameter maps, and last
 * check.
 */
package com.evvito.bazar.entity

class FavouriteSearchListData (
    val id: Int,
    val isSubscribed: Boolean,
    val totalAdsCount: Int,
    val newAdsCount: Int,
    val parameters: LinkedHashMap<String, String>,
    val searchParameters: LinkedHashMap<String, SealedAdValueData<*>>,
    val lastChecked: Int?
)
