package com.evvito.bazar.entity.myAds

/**
 * Plain class, so instances compare by identity. picture, price, type, phoneRevealsCount,
 * services, rawPrice and fridayBazaarPrice are nullable and need checks. It is
 * java.io.Serializable, services included, so the Friday Bazaar sheet keeps it in its saved state.
 */
class MyAdsListData(
        val id: Int,
        val picture: String?,
        val title: String,
        val price: String?,
        val type: String?,
        val fromDate: String,
        val toDate: String,
        val views: Int,
        val phoneRevealsCount: Int?,
        val isFridayEligible: Boolean,
        val services: ArrayList<MyAdsServicesData>?,
        val conversationsCounter: Int,
        val bookmarksCounter: Int,
        val rawPrice: Double?,
        val isAddedToFridayBazaar: Boolean,
        val isAddedToFridayBazaarWithPromotion: Boolean,
        val wasAddedToFridayBazaar: Boolean,
        val canAddToFridayBazaarForFree: Boolean,
        val fridayBazaarPrice: Double?,
        val adUrl: String,
        val isPremium: Boolean,
        val isChildOfRealEstateCategory: Boolean,
        val adZone: Int,
        val categoryId: Int,
        val isExpiring: Boolean,
        val isFromLimits: Boolean
) : java.io.Serializable
