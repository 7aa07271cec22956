/*
 * A kotlinx-serializable enum for how VAT relates to a price: not charged, included or excluded.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
enum class PriceVATTypeEnum
{
    VAT_NOT_CHARGED,
    VAT_INCLUDED,
    VAT_EXCLUDED
}
