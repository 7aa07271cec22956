/*
 * Holds favourite counts for ads, searches and users, serialized with kotlinx.serialization.
 */
package com.evvito.bazar.entity.favourites

import kotlinx.serialization.Serializable

@Serializable
data class FavouritesCountersSerializable (
    val ads: Int,
    val searches: Int,
    val users: Int
)
