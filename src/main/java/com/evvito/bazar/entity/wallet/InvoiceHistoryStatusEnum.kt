/*
 * Lists eight invoice states; unlike the other enums here, it has no string mapping of its own.
 */
package com.evvito.bazar.entity.wallet

enum class InvoiceHistoryStatusEnum {
    PAID,
    EXPIRED,
    DENIED,
    BOUGHT,
    ERROR,
    GIFT,
    BONUS,
    OTHER
}
