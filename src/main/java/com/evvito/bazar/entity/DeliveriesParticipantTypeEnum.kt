/*
 * Lists kinds of delivery participant; kotlinx.serialization encodes them by constant name.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
enum class DeliveriesParticipantTypeEnum {
    DOOR,
    OFFICE,
    OTHER;
}
