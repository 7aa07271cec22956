/*
 * Maps snake_case error keys to the profile fields they concern, with NONE as the fallback value.
 */
package com.evvito.bazar.entity.settings

enum class UpdateProfileErrorKeyEnum {

    ALIAS,
    MAIN_PHONE_NUMBER,
    SECONDARY_PHONE_NUMBER,
    DOMAIN,
    WEBSITE,
    NONE;

    companion object {

        /**
         * Matching is exact and case-sensitive, so "Domain" or any unlisted key returns NONE
         * rather than throwing.
         */
        fun getEnumByString(stringValue: String): UpdateProfileErrorKeyEnum {
            return when (stringValue) {
                "domain" -> DOMAIN
                "secondary_phone_number" -> SECONDARY_PHONE_NUMBER
                "alias" -> ALIAS
                "main_phone_number" -> MAIN_PHONE_NUMBER
                "website" -> WEBSITE
                else -> NONE
            }
        }
    }
}
