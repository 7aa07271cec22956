/*
 * Lists the paid service types, plus a NONE constant, and maps each to a lowercase string key.
 */
package com.evvito.bazar.entity

enum class ServiceTypeEnum { SILVER, GOLD, PLATINUM, FIRST_PAGE, PROMO, UP, URGENT, NONE;

    companion object
    {
        // Returns the snake-case key for each type, for example FIRST_PAGE gives "first_page".
        // NONE is the only value that reaches else, so it gives an empty string.
        fun getString(enum: ServiceTypeEnum): String
        {
            return when(enum)
            {
                SILVER ->  "silver"
                GOLD ->  "gold"
                PLATINUM ->  "platinum"
                FIRST_PAGE ->  "first_page"
                PROMO ->  "promo"
                UP ->  "up"
                URGENT ->  "urgent"
                else ->  ""
            }
        }
    }
}
