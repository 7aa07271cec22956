/*
 * Lists four payment labels, and getString maps each one to a fixed string.
 */
package com.evvito.bazar.entity.wallet

enum class InvoiceHistoryWaitingLabelEnum {
    BANK,
    ATM,
    EASY_PAY,
    OTHER;

    companion object {
        fun getString(enum: InvoiceHistoryWaitingLabelEnum): String {
            return when(enum) {
                // BANK, ATM and EASY_PAY each have their own branch; OTHER, and any constant added
                // later, reach the else branch.
                BANK -> "Банка"
                ATM -> "Банкомат"
                EASY_PAY -> "EasyPay"
                else -> "Друго"
            }
        }
    }
}
