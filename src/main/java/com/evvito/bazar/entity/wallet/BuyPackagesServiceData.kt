/*
 * Pairs a service type with its current and original price, both held as doubles.
 */
package com.evvito.bazar.entity.wallet

data class BuyPackagesServiceData(
    val type: BuyPackagesServiceTypeEnum,
    val currentPrice: Double,
    val originalPrice: Double,
)
