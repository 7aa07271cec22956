/*
 * Serializable record of a guest's last searched location, where only the labels and the province
 * are required.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
data class LastSearchedLocationGuestDataSerializable(
    val label: ArrayList<String>,
    val provinceId: Int,
    val cityIdInt: Int?,
    val cityIdArrayListOfInts: ArrayList<Int>?,
    val regionId: ArrayList<String>?,
    val districtId: ArrayList<Int>?
)
