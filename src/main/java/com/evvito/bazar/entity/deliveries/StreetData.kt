/*
 * Plain value pairing a street's numeric id with its name.
 */
package com.evvito.bazar.entity.deliveries

data class StreetData(
    val id: Int,
    val name: String
)
