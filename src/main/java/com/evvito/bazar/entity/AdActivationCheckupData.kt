/*
 * Holds the result of an ad activation check: its outcome kind, optional header and description,
 * the ad id and a promo flag.
 */
package com.evvito.bazar.entity

data class AdActivationCheckupData(
    val type: AdActivationCheckupTypeEnum,
    val header: String?,
    val description : String?,
    val adId : Int,
    val isPromo : Boolean
)
