/*
 * Immutable holder of payment details, grouped by the field prefixes easyPay, atm and bank; all
 * nine fields are required non-null strings.
 */
package com.evvito.bazar.entity.wallet

data class StaticPaymentInformationData(
    val easyPayTelephoneNumber: String,
    val easyPayCashDeskWebsite: String,
    val atmMerchantCode: String,
    val atmPaymentManualWebsite: String,
    val bankHolder: String,
    val bankIBAN: String,
    val bankBIC: String,
    val bankName: String,
    val bankReasonForPayment: String
)
