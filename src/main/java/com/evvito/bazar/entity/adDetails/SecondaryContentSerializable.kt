/*
 * Groups an ad's secondary fields into one value object that java.io serialization can write and
 * read as a whole.
 */
package com.evvito.bazar.entity.adDetails

import com.evvito.bazar.entity.UserDataSerializable
import java.io.Serializable

/**
 * Parameters keep their insertion order, and three var fields can change after construction.
 */
data class SecondaryContentSerializable(
    val description: String?,
    val parameters: LinkedHashMap<String, String>,
    var deliveryAllowed: Boolean,
    val views: Int?,
    var appliedServices: ArrayList<String>?,
    val location: String?,
    val locationCoordinates: Pair<Double, Double>?,
    val youtubeVideo: String?,
    var isPremium: Boolean,
    val userDataSerializable: UserDataSerializable?
) : Serializable
