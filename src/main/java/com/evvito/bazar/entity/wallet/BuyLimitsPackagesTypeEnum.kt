/*
 * Names twelve limit packages by zone and size, and getString maps each one to a fixed string.
 */
package com.evvito.bazar.entity.wallet

enum class BuyLimitsPackagesTypeEnum {
    ZONE_1_10,
    ZONE_1_30,
    ZONE_1_50,
    ZONE_1_100,
    ZONE_2_10,
    ZONE_2_30,
    ZONE_2_50,
    ZONE_2_100,
    ZONE_3_10,
    ZONE_3_30,
    ZONE_3_50,
    ZONE_3_100;

    companion object {
        /**
         * The when covers every constant without an else, so a new constant stops compilation
         * until it gets a string here.
         */
        fun getString(enum: BuyLimitsPackagesTypeEnum): String {
            return when(enum) {
                // Each string appends the constant's zone and size to a shared limit_3_ prefix, so
                // ZONE_2_50 gives limit_3_2_50.
                ZONE_1_10 -> "limit_3_1_10"
                ZONE_1_30 -> "limit_3_1_30"
                ZONE_1_50 -> "limit_3_1_50"
                ZONE_1_100 -> "limit_3_1_100"
                ZONE_2_10 -> "limit_3_2_10"
                ZONE_2_30 -> "limit_3_2_30"
                ZONE_2_50 -> "limit_3_2_50"
                ZONE_2_100 -> "limit_3_2_100"
                ZONE_3_10 -> "limit_3_3_10"
                ZONE_3_30 -> "limit_3_3_30"
                ZONE_3_50 -> "limit_3_3_50"
                ZONE_3_100 -> "limit_3_3_100"
            }
        }
    }
}
