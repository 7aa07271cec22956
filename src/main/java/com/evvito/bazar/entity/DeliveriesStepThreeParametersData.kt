/*
 * Holds one delivery participant's contact details, participant type and address, from city down
 * to apartment, plus generated ids, as one serializable value.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

/**
 * Only deliverDetailsId has a default, so decoding expects every other property, even nullable
 * ones, to be present.
 */
@Serializable
data class DeliveriesStepThreeParametersData(
    val name: String,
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
    val visualsOfficeName: String?,
    val deliverDetailsId: Int? = null
)
