package com.evvito.bazar.entity.deliveries

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization writes each packingList Triple, including the nested one, as an object
 * with first, second and third fields.
 */
@Serializable
data class StepFiveParametersDataSerializable(
    var payer: PayerTypeEnum,
    var receiverShareSum: Float?,
    var totalAmount: Float?,
    var cashOnDeliveryValue: Float?,
    var declaredValue: Float?,
    var smsNotification: Boolean,
    var requestTimeFrom: String?,
    var requestTimeTo: String?,
    var agreementNumber: String?,
    var invoiceNumber: String?,
    var invoiceDay: Int?,
    var invoiceMonth: Int?,
    var invoiceYear: Int?,
    var packingList: ArrayList<Triple<String, String, Triple<String, Int, String>>>?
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
