/*
 * Immutable package discount values; designImage is optional and defaults to null.
 */
package com.evvito.bazar.entity.wallet

data class PackagesDiscountData(
    val percentage: Int,
    val expirationEpochDate: Int,
    val isPlatinumPackageAllowed: Boolean,
    val designType: String,
    val designImage: String? = null
)
