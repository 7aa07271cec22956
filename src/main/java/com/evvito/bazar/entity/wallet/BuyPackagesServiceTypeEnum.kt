/*
 * Lists sixteen tier-and-size service packages plus VIP_ACCOUNT, and getString turns each one into
 * a fixed lowercase string.
 */
package com.evvito.bazar.entity.wallet

enum class BuyPackagesServiceTypeEnum {
    PLATINUM_10,
    PLATINUM_20,
    PLATINUM_50,
    PLATINUM_100,
    GOLD_10,
    GOLD_20,
    GOLD_50,
    GOLD_100,
    SILVER_10,
    SILVER_20,
    SILVER_50,
    SILVER_100,
    UP_10,
    UP_20,
    UP_50,
    UP_100,
    VIP_ACCOUNT;

    companion object {
        /**
         * The when has no else branch, so a new constant must get a string here or the file stops
         * compiling.
         */
        fun getString(enum: BuyPackagesServiceTypeEnum): String {
            return when(enum) {
                // Tier strings drop the underscore, so PLATINUM_10 gives platinum10, while
                // VIP_ACCOUNT keeps it and gives vip_account.
                PLATINUM_10 -> "platinum10"
                PLATINUM_20 -> "platinum20"
                PLATINUM_50 -> "platinum50"
                PLATINUM_100 -> "platinum100"
                GOLD_10 -> "gold10"
                GOLD_20 -> "gold20"
                GOLD_50 -> "gold50"
                GOLD_100 -> "gold100"
                SILVER_10 -> "silver10"
                SILVER_20 -> "silver20"
                SILVER_50 -> "silver50"
                SILVER_100 -> "silver100"
                UP_10 -> "up10"
                UP_20 -> "up20"
                UP_50 -> "up50"
                UP_100 -> "up100"
                VIP_ACCOUNT -> "vip_account"
            }
        }
    }
}
