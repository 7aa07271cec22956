/*
 * Holds the result of an ad promotion check. Unlike the activation and renewal results, its header
 * and description are required, and it also carries a promotion type string.
 */
package com.evvito.bazar.entity

data class AdPromotionCheckupData(
    val type: AdPromotionCheckupTypeEnum,
    val header: String,
    val description: String,
    val adId : Int,
    val promotionType : String
)
