/*
 * Holds one ad from a search result as a Kotlin data class, implementing Serializable so an
 * instance with its pictures and parameters can be serialized whole.
 */
package com.evvito.bazar.entity.search

import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.PriceVATTypeEnum
import java.io.Serializable

/**
 * Only favouriteId is a var, so favourite state can change on an existing instance; generated
 * equals and hashCode compare every field, favouriteId included, so changing it changes equality.
 */
data class SearchResultData(
        val id: Int,
        val status: AdDataStatusEnum,
        val title: String,
        val pictures: ArrayList<String>,
        val parameters: LinkedHashMap<String, String>,
        val currentPrice: String?,
        val currentPriceVATType: PriceVATTypeEnum?,
        val previousPrice: String?,
        val priceStatus: Boolean? = null,
        val address: String?,
        val sortedAtDateShortString: String,
        val sortedAtDateLongString: String,
        val isPromoted: Boolean = false,
        val isUrgent: Boolean = false,
        var favouriteId: Int?,
        val fridayBazaarPercentageDiscount: Int? = null,
        val isImportedAd: Boolean = false,
        val jobExternalId: String? = null,
        val adUrl: String,
        val userId: Int? = null,
        val phoneHash: String? = null,
        val categoryId: Int
):Serializable
