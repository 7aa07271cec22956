/*
 * Serializable location with an id, a title and a type that can be reassigned.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
data class LocationSerializable(
    val id : Int,
    val title : String,
    var type : LocationTypeEnum,
)
