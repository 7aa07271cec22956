/*
 * Carries the current user's profile as a value type that kotlinx.serialization can encode and
 * decode.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

/**
 * Only hasConfirmedPhoneNumber may be null, and it is typed as a String.
 */
@Serializable()
data class CurrentUserSerializable(
    val id: Int,
    val email: String,
    val name: String,
    val phone: String,
    val avatar: String,
    val cover: String,
    val isPremium: Boolean,
    val hasAcceptedTermsAndConditions: Boolean,
    val hasConfirmedPhoneNumber: String?
)
