/*
 * A kotlinx-serializable record that pairs an id with start and end epoch values stored as Int.
 */
package com.evvito.bazar.entity.fridayBazaar

import kotlinx.serialization.Serializable

@Serializable
data class FridayBazaarSerializable(
    val id: Int,
    val startDateEpoch: Int,
    val endDateEpoch: Int,
)
