/*
 * Immutable navigation entry pairing an id and label with an ad count.
 */
package com.evvito.bazar.entity

data class NavigationData (
    val id: Int,
    val label: String,
    val adsCount: Int
)
