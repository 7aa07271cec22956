package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

/**
 * kotlinx decoding needs every key except subscriptionId, which defaults to null and is the only
 * property reassignable after decoding. It is also java.io.Serializable, since ads written that way
 * carry it in their secondary content.
 */
@Serializable
data class UserDataSerializable(
    val id: Int, val name: String?,
    val premium: Boolean, val avatar: String?, val wallpaper: String?, val isOnline: Boolean,
    val mainPhoneNumber: String?,
    val secondaryPhoneNumber: String?,
    val website: String?,
    val slogan: String?,
    val rating: Int?,
    val lastPresence: String?,
    val createdAt: String?,
    val adsCount: Int,
    val isMakingDeliveries: Boolean,
    val isRespondingFast: Boolean,
    var subscriptionId: Int? = null,
    val isBlocked: Boolean,
    val userUrl: String?,
    val cityName: String?
) : java.io.Serializable
