/*
 * Keeps the wallet amount ref updated from incoming pairs. A null amount leaves the previous value
 * untouched, and the string part is ignored.
 */
package com.evvito.bazar.view.adUpsert

import kotlin.jvm.internal.Ref

internal class AdPromoteWalletHandler(
    private val walletAmount: Ref.DoubleRef
) : (Pair<Double?, String?>) -> Unit {
    override fun invoke(pair: Pair<Double?, String?>) {
        pair.first?.let {
            walletAmount.element = it
        }
    }
}
