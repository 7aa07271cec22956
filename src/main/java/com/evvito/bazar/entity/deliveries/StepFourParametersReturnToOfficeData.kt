/*
 * Immutable return-to-office target holding contact, city and postcode, an optional office code
 * and display name, and the payee settings.
 */
package com.evvito.bazar.entity.deliveries

data class StepFourParametersReturnToOfficeData(
    val name: String,
    val phoneNumber: String,
    val cityName: String,
    val postCode: Int,
    val officeCode: String?,
    val returnToSenderData: StepFourParametersReturnToSender,
    val generatedCityName: String?,
    val generatedCityId: Int?,
    val visualsOfficeName: String?
)
