/*
 * Pairs who pays for delivery with who pays on rejection.
 */
package com.evvito.bazar.entity.deliveries

data class StepFourParametersReturnToSender(
    val deliveryPayee: PersonTypeEnum,
    val rejectionDeliveryPayee: PersonTypeEnum
)
