/*
 * Immutable pair of active and archive counts, with no range enforced.
 */
package com.evvito.bazar.entity.deliveries

data class ParcelCountersData(
    val active: Int,
    val archive: Int,
)
