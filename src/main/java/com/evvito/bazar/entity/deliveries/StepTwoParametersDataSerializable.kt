/*
 * Holds one delivery participant's name, phone, type and address, where only name, telephone,
 * type, city and postCode are required and the rest, including generated ids and an office name,
 * may be null.
 */
package com.evvito.bazar.entity.deliveries

import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding requires every key, nullable ones included, unless the
 * format allows omitted nulls.
 */
@Serializable
data class StepTwoParametersDataSerializable(
    val name: String,
    val authorizedCompanyPerson: String?,
    val telephone: String,
    val type: DeliveriesParticipantTypeEnum,
    val city: String,
    val postCode: Int,
    val officeCode: String?,
    val districtName: String?,
    val streetName: String?,
    val streetNumber: Int?,
    val buildingNumber: Int?,
    val entrance: String?,
    val floor: Int?,
    val apartmentNumber: Int?,
    val generatedCityName: String?,
    val generatedCityId: Int?,
    val generatedDistrictId: Int?,
    val generatedStreetId: Int?,
    val visualsOfficeName: String?
)
