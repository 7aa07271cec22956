/*
 * Immutable district id-and-name pair, whose data-class equality compares both fields.
 */
package com.evvito.bazar.entity.deliveries

data class DistrictData(
    val id: Int,
    val name: String,
)
