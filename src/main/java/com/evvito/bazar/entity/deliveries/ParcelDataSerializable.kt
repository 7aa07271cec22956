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
)
