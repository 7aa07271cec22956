/*
 * Holds one invoice history row; amount is a double and invoiceUrl may be null.
 */
package com.evvito.bazar.entity.wallet

data class InvoiceHistoryData(
    val status: InvoiceHistoryStatusEnum,
    val label: String,
    val date: String,
    val amount: Double,
    val invoiceUrl: String?,
)
