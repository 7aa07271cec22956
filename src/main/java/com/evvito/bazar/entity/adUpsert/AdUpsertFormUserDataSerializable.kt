/*
 * Form location and phone data, encoded through kotlinx.serialization, in which only districtId
 * may be null.
 */
package com.evvito.bazar.entity.adUpsert

import kotlinx.serialization.Serializable

@Serializable
data class AdUpsertFormUserDataSerializable(
    val provinceId: Int, val cityId: String, val districtId: String?, val mainLocationName: String,
    val secondaryLocationName: String, val phoneNumber: String
)
