/*
 * Holds one ad's details as a Java Serializable data class, so it can travel through standard
 * serialization; most fields are read-only, but favouriteId, secondaryContent, similarAds and
 * userAds are var and can be filled in after construction.
 */
package com.evvito.bazar.entity.adDetails

import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import java.io.Serializable

/**
 * Serialization works only if every nested value that is present, such as the list elements and
 * secondaryContent, is serializable too.
 */
data class AdDataSerializable (
    val id: Int,
    val status: AdDataStatusEnum,
    val title: String,
    val pictures: ArrayList<String>,
    val currentPrice: String?,
    val currentPriceVATType: PriceVATTypeEnum?,
    val previousPrice: String?,
    val priceStatus: Boolean? = null,
    val sortedAtDateLongString: String,
    val isPromoted: Boolean,
    var favouriteId: Int?,
    val fridayBazaarPercentageDiscount: Int? = null,
    val isImportedAd: Boolean = false,
    val jobExternalId: String? = null,
    val adUrl: String,
    val userId: Int? = null,
    val phoneHash: String? = null,
    val categoryId: Int,
    val parameters: LinkedHashMap<String, String>? = null,
    var secondaryContent: SecondaryContentSerializable? = null,
    var similarAds: ArrayList<GenericAdListData>? = null,
    var userAds: ArrayList<GenericAdListData>? = null
) : Serializable
