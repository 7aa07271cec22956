package com.evvito.bazar.entity.deliveries

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, so renaming one changes the encoded form; only
 * receiverShareSum accepts null.
 */
@Serializable
data class ParcelDataSerializable(
    val loadingNumber: String,
    val date: String,
    val payerTypeEnum: PayerTypeEnum,
    val description: String,
    val cashOnDeliveryValue: Double,
    val receiverName: String,
    val receiverAddress: String,
    val isDelivered: Boolean,
    val isWithdrawn: Boolean,
    val isBeingDelivered: Boolean,
    val pdf: String,
    val trackingData: ArrayList<ParcelTrackingDataSerializable>,
    val deliveryDate: String,
    val deliveryPrice: Double,
    val receiverShareSum: Double?,
    val phone: String,
    val deliveryType: String
) {
    companion object {
        /**
         * Reads back the "payer" text that DeliveriesViewModel sends: "SENDER" and "RECEIVER" give
         * their constants, and anything else (the "custom" share) gives CUSTOM.
         */
        fun getPayerTypeFromString(payer: String): PayerTypeEnum {
            return when (payer) {
                "SENDER" -> PayerTypeEnum.SENDER
                "RECEIVER" -> PayerTypeEnum.RECEIVER
                else -> PayerTypeEnum.CUSTOM
            }
        }
    }
}
