/*
 * Three payer choices, whose ordinals follow declaration order, so reordering changes them.
 */
package com.evvito.bazar.entity.deliveries

enum class PayerTypeEnum {
    SENDER,
    RECEIVER,
    CUSTOM,
}
