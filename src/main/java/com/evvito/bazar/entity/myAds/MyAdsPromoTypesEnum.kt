/*
 * Promotion types, each mapped by getString to its lowercase snake_case key.
 */
package com.evvito.bazar.entity.myAds

enum class MyAdsPromoTypesEnum {
    FIRST_PAGE,
    SILVER,
    GOLD,
    PLATINUM,
    PROMO,
    URGENT,
    UP;

    companion object {
        /**
         * The when is exhaustive over all seven constants, so adding one without a branch fails to
         * compile.
         */
        fun getString(enum: MyAdsPromoTypesEnum) : String? =
            when (enum) {
                FIRST_PAGE        -> "first_page"
                SILVER            -> "silver"
                GOLD              -> "gold"
                PLATINUM          -> "platinum"
                PROMO             -> "promo"
                URGENT            -> "urgent"
                UP                  -> "up"
            }
    }
}
