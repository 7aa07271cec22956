/*
 * Copies a received wallet amount into a shared DoubleRef. A null amount returns early and keeps
 * the previous value.
 */
package com.evvito.bazar.view.adUpsert

import kotlin.jvm.internal.Ref

internal class WalletAmountUpdater(
    private val walletAmount: Ref.DoubleRef
): (Pair<Double?, String?>) -> Unit {

    override fun invoke(pair: Pair<Double?, String?>) {
        walletAmount.element = pair.first ?: return
    }

}
