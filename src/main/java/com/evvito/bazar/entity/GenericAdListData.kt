package com.evvito.bazar.entity

/**
 * Generic data for ad holder
 */
data class GenericAdListData(
    val id: Int,
    val title: String,
    val imagePath: String?,
    val currentPrice: String? = null,
    val currentPriceRaw: Double? = null,
    val priceVATType: PriceVATTypeEnum? = null,
    val previousPrice: String? = null,
    val previousPriceRaw: Double? = null,
    val isUrgent: Boolean,
    val isPromo: Boolean,
    val sortDate: String?,
    val address: String?,
    /**
     * If this variable has value - the ad is a favourite ad
     */
    var favouriteId: Int? = null
)
