/*
 * Four wallet menu entries; ordinals follow declaration order, from TOP_UP_WALLET at 0.
 */
package com.evvito.bazar.entity.wallet

enum class WalletMenuEnum {
    TOP_UP_WALLET,
    BUY_PACKAGES,
    ACTIVE_PACKAGES,
    INVOICES_HISTORY
}
