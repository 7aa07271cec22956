package com.evvito.bazar.entity

/**
 * Data for last searched location
 */
data class LastSearchedLocationData(
    val label: ArrayList<String>,
    val provinceId: Int,
    val cityId: Any?,
    val regionId: ArrayList<String>?,
    val districtId: ArrayList<Int>?
)
