/*
 * Serializable description, item count and weight, with length, width and height defaulting to
 * null when omitted.
 */
package com.evvito.bazar.entity.deliveries

import kotlinx.serialization.Serializable

@Serializable
data class StepOneParametersDataSerializable(
    val description: String,
    val itemsCount: Int,
    val weight: Int,
    val length: Int? = null,
    val width: Int? = null,
    val height: Int? = null
)
