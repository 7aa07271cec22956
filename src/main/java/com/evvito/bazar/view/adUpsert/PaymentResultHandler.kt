/*
 * Turns a payment result pair into the next screen or message. A non-null first value is a success
 * string that chooses the next step. Otherwise the second pair carries a flag and a message. The
 * outcomes are a second purchase request, the user's ads screen, a web view, the login screen, or
 * a bottom feedback fragment added to fcv_bottom_navigation in the hosting activity.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Intent
import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewModel.PaymentViewModel

internal class PaymentResultHandler(
    private val paymentViewModel: PaymentViewModel,
    private val fragment: AdLimitsFragment,
    private val view: View
): (Pair<String?, Pair<Boolean, String>?>) -> Unit {

    override fun invoke(pair: Pair<String?, Pair<Boolean, String>?>) {
        val onSuccessValue = pair.first
        val feedback = pair.second
        // The success string takes priority, and the feedback pair is read only when it is null.
        // If both values are null, nothing happens.
        if (onSuccessValue != null) {

            if (onSuccessValue == "other-payment-required") {
                // Sends the purchase again with the "other" method. It reuses the fragment's ad id
                // and its current finalService as a one-item list.
                paymentViewModel.buySingularAdServices(
                    fragment.adUpsertResponseData.id,
                    "other",
                    arrayListOf(fragment.finalService)
                )
            } else if (onSuccessValue == "/ads/my") {
                //go to activity `MY ADS`
                val intent = Intent(view.context, MyAdsActivity::class.java)
                view.context.startActivity(intent)
            } else if (onSuccessValue.contains("shop.example")) {
                val intent = Intent(view.context, EShopWebViewActivity::class.java)
                intent.putExtra("website", onSuccessValue)
                fragment.startActivity(intent)
            } else {
                // Any other success string is not shown itself; the user sees only the generic
                // error text.
                val feedbackFragment = BottomFeedbackFragment.newInstance(
                    fragment.getString(R.string.error)
                )
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, feedbackFragment)
                    .commit()
            }

        } else if (feedback != null) {

            // A true flag sends the user to login. The extras name the ad being updated and mark
            // the request as unauthorized; a false flag shows the message instead.
            if ((feedback.first)) {

                val intent = Intent(fragment.currentContext, LoginActivity::class.java)
                intent.putExtra("type", "adUpdate")
                intent.putExtra("adId", fragment.adUpsertResponseData.id)
                intent.putExtra("isUnauthorized", true)
                fragment.startActivity(intent)

            } else {
                val feedbackFragment = BottomFeedbackFragment.newInstance(feedback.second)
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, feedbackFragment)
                    .commit()
            }

        }
    }

}
