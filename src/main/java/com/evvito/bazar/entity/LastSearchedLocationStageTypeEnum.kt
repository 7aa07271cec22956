/*
 * Five stages: a primary city or province, or one of three secondary groupings.
 */
package com.evvito.bazar.entity

enum class LastSearchedLocationStageTypeEnum {
    PRIMARY_CITY,
    PRIMARY_PROVINCE,
    SECONDARY_CITIES,
    SECONDARY_NEIGHBOURHOODS,
    SECONDARY_NEIGHBOURHOODS_AND_CITIES
}
