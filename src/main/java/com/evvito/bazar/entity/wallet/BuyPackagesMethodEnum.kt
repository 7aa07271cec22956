/*
 * Maps each of the two buy methods to its lowercase name through a when with no else branch.
 */
package com.evvito.bazar.entity.wallet

enum class BuyPackagesMethodEnum {
    WALLET,
    OTHER;

    companion object {
        fun getString(enum: BuyPackagesMethodEnum): String {
            return when(enum) {
                WALLET -> "wallet"
                OTHER -> "other"
            }
        }
    }
}
