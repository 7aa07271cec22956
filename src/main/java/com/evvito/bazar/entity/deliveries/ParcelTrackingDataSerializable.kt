/*
 * Serializable tracking entry, whose three strings are required since none has a default.
 */
package com.evvito.bazar.entity.deliveries

import kotlinx.serialization.Serializable

@Serializable
data class ParcelTrackingDataSerializable(
    val event: String,
    val name: String,
    val date: String,
)
