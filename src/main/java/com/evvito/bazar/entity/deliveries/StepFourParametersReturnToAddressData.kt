/*
 * Immutable return address built from contact, locality and street fields, with optional building
 * details and nested payee settings for returning to the sender.
 */
package com.evvito.bazar.entity.deliveries

/**
 * Equality compares all seventeen fields, including the nullable generated ones.
 */
data class StepFourParametersReturnToAddressData(
    val name: String,
    val phoneNumber: String,
    val cityName: String,
    val postCode: Int,
    val districtName: String,
    val streetName: String,
    val streetNumber: Int,
    val buildingNumber: Int?,
    val entrance: String?,
    val floor: Int?,
    val apartmentNumber: Int?,
    val otherData: String?,
    val returnToSenderData: StepFourParametersReturnToSender,
    val generatedCityName: String?,
    val generatedCityId: Int?,
    val generatedDistrictId: Int?,
    val generatedStreetId: Int?
)
