/*
 * Restores a saved custom payer split by setting the fragment's payer slider and both amount
 * labels from stored totals. It also writes the receiver share back into the fragment's live
 * parameters. Both the receiver share and the total amount must be non-null; otherwise the
 * non-null assertions throw.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.StepFiveParametersDataSerializable
import java.util.Locale

internal class CustomPayerCheckAction(
    private val existingStepFiveParameters: StepFiveParametersDataSerializable,
    private val fragment: DeliveryUpsertStepFiveFragment,
    private val rootView: View
) : () -> Unit {
    override fun invoke() {
        val totalPriceInEuro = existingStepFiveParameters.totalAmount?.div(100.0)
        // Dividing the share by total/100 gives the receiver's percentage of the total, which is
        // truncated and subtracted from 100. For example, a total of 2000 and a share of 500 give
        // 25, so progress is 75.
        fragment.sbPayerCustom.progress = 100 - (existingStepFiveParameters
            .receiverShareSum!!.toDouble() / totalPriceInEuro!!).toInt()
        fragment.stepFiveParametersDataSerializable.receiverShareSum =
            existingStepFiveParameters.receiverShareSum
        // The seller amount is total minus share, with two decimals in US format. The same example
        // gives "1500.00".
        fragment.tvSellerAmountToPay.text =
            String.format(
                Locale.US,
                "%.2f",
                existingStepFiveParameters.totalAmount?.let {
                    it - existingStepFiveParameters.receiverShareSum!!.toFloat()
                }
            ) +
                    rootView.context.getString(R.string.currency_shorthand)
        fragment.tvBuyerAmountToPay.text =
            String.format(
                Locale.US,
                "%.2f",
                existingStepFiveParameters.receiverShareSum
            ) +
                    rootView.context.getString(R.string.currency_shorthand)
    }
}
