/*
 * Holds the result of an ad renewal check: its outcome kind, optional header and description, and
 * the ad id.
 */
package com.evvito.bazar.entity

data class AdRenewCheckupData(
    val type: AdRenewCheckupTypeEnum,
    val header: String?,
    val description : String?,
    val adId: Int
)
