/*
 * Shows how to pay a wallet top-up at an ATM. It inflates its stub layout and fills the code,
 * amount and deadline from the launching intent, then asks UserViewModel for static payment
 * information. The observer either fills the merchant code and keeps the manual website URL, or
 * shows an error in a bottom feedback fragment. Tapping the redirect text opens that URL in
 * GenericWebViewActivity, but only once it has arrived.
 */
package com.evvito.bazar.view.wallet

import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import android.widget.TextView
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.GenericWebViewActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Locale

class TransferViaATMActivity : GenericActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewStubLayout = findViewById<ViewStub>(R.id.vs_generic)
        viewStubLayout.layoutResource = R.layout.activity_transfer_via_atm
        val inflated = viewStubLayout.inflate()

        // On recreation the fragment manager restores the existing top navigation fragment, so
        // adding it only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.transfer_via_atm_header)))
                .commit()
        }

        val code: String? = intent.extras?.getString("code")
        // The same code fills both the code field and the payment code field; without a code extra
        // both keep their layout text.
        if (code != null) {
            inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_code).text = code
            inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_payment_code).text = code
        }

        val price = inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_price)
        // Locale.US forces a dot as decimal separator, so an amount of 12.5 shows as prefix +
        // "12.50" + currency shorthand; a missing amount key reads as 0.0 and shows "0.00".
        price.text = getString(R.string.wallet_transfer_via_any_price_prefix) +
                String.format(Locale.US, "%.2f", intent.extras?.getDouble("amount")) +
                getString(R.string.currency_shorthand)

        val deadline = inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_deadline)
        deadline.text = intent.extras?.getString("deadline")

        val user = UserViewModel(this)
        // Stays null until payment information arrives, and the click listener below reads it, so
        // taps before then do nothing.
        var atmPaymentManualWebsite: String? = null

        // The pair carries payment data first and an error message second; when both are set only
        // the data branch runs.
        user.walletStaticPaymentInformationMutableData.observe(this, {
            if (it.first != null) {
                val staticPayment = it.first!!
                inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_merchant_code).text = staticPayment.atmMerchantCode
                atmPaymentManualWebsite = staticPayment.atmPaymentManualWebsite
            } else if (it.second != null) {
                // Any feedback fragment already in the bottom container is removed in the same
                // transaction, so a repeated error replaces the earlier message instead of
                // stacking on it.
                val previousFeedback = supportFragmentManager.findFragmentById(R.id.fcv_bottom_navigation)
                val transaction = supportFragmentManager.beginTransaction()
                if (previousFeedback is BottomFeedbackFragment) transaction.remove(previousFeedback)
                transaction
                    .add(
                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                        "${getString(R.string.wallet_transfer_via_any_payment_information_error)}${it.second!!}")
                    )
                    .commit()
            }
        })
        // Starts the load whose data or error the observer above handles.
        user.staticPaymentInformation()

        inflated.findViewById<TextView>(R.id.tv_transfer_via_atm_redirect_to_website).setOnClickListener {
            if (atmPaymentManualWebsite != null) {
                val intent = Intent(this, GenericWebViewActivity::class.java)
                intent.putExtra("website", atmPaymentManualWebsite)
                startActivity(intent)
            }
        }
    }
}
