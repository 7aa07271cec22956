/*
 * Defines region, city and district location types, and getString maps each constant to its
 * lowercase name.
 */
package com.evvito.bazar.entity

enum class LocationTypeEnum {
    REGION, CITY, DISTRICT;

    companion object {

        fun getString (lte: LocationTypeEnum): String {
            when (lte) {
                REGION -> return "region"
                CITY -> return "city"
                DISTRICT -> return "district"
            }
        }
    }
}
