/*
 * Holds one favourite user's profile summary and ad counters; only lastChecked is nullable.
 */
package com.evvito.bazar.entity.favourites

class FavouriteUserListData (
    val id: Int,
    val userId: Int,
    val isSubscribed: Boolean,
    val title: String,
    val avatarPath: String,
    val coverPath: String,
    val isPremium: Boolean,
    val totalAdsCount: Int,
    val newAdsCount: Int,
    val lastPresence: String,
    val lastChecked: Int?
)
