/*
 * Maps the three location stage constants to lowercase hyphenated strings and back.
 */
package com.evvito.bazar.entity

enum class LocationStageTypeEnum {
    MAIN, SECONDARY_REGION, SECONDARY_CITY;

    companion object {

        fun getString (lste: LocationStageTypeEnum): String {
            when (lste) {
                MAIN -> return "main"
                SECONDARY_REGION -> return "secondary-region"
                SECONDARY_CITY -> return "secondary-city"
            }
        }

        /**
         * Any string other than the two secondary values, including "main" or unknown text, yields
         * MAIN, so the output of getString always maps back to the same constant.
         */
        fun getEnumByString (stringValue: String): LocationStageTypeEnum {
            return when (stringValue) {
                "secondary-region" -> SECONDARY_REGION
                "secondary-city" -> SECONDARY_CITY
                else -> MAIN
            }
        }
    }
}
