/*
 * Holds one bought package; total, left and adId may each be null.
 */
package com.evvito.bazar.entity.wallet

data class PackageData(
    val type: String,
    val expiredAt: String,
    val createdAt: String,
    val total: Int?,
    val left: Int?,
    val adId: Int?,
)
