/*
 * Three menu sections, which kotlinx.serialization encodes by their constant names.
 */
package com.evvito.bazar.entity.deliveries

import kotlinx.serialization.Serializable

@Serializable
enum class DeliveriesMenuEnum {
    ACTIVE, NEW, ARCHIVED
}
