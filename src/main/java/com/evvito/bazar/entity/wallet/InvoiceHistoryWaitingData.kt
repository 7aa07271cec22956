/*
 * Holds one pending invoice: its label, creation and expiry dates, amount and code.
 */
package com.evvito.bazar.entity.wallet

data class InvoiceHistoryWaitingData(
    val label: InvoiceHistoryWaitingLabelEnum,
    val dateCreation: String,
    val dateExpiration: String,
    val amount: Double,
    val code: String,
)
