/*
 * Describes a search location; regionId is always set, while cityId and districtId may be null.
 */
package com.evvito.bazar.entity

data class SearchLocationData(val type: LocationTypeEnum, val name: String, val regionId: Int, val cityId: Int?, val districtId: Int?)
