/*
 * Immutable holder of one user's profile settings, compared and copied by value; type, name and
 * the three boolean flags are required, while every other field may be null.
 */
package com.evvito.bazar.entity.settings

data class ProfileData(
    val confirmedTelephone: String?,
    val confirmedTelephoneDate: String?,
    val type: UserTypeEnum,
    val name: String,
    val domain: String?,
    val isRatingPublic: Boolean,
    val isOnlineStatusPublic: Boolean,
    val appendWatermarkToImages: Boolean,
    val mainPhoneNumber: String?,
    val secondaryPhoneNumber: String?,
    val website: String?,
    val regionId: Int?,
    val cityId: Int?,
    val districtId: Int?,
    val slogan: String?,
    val email: String?
)
