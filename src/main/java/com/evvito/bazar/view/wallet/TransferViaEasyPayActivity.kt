/*
 * Shows payment instructions for a wallet transfer made through EasyPay. It fills the layout first
 * from the launching intent's "amount", "code" and "deadline" extras, then from payment
 * information requested through UserViewModel. The observer on
 * walletStaticPaymentInformationMutableData either shows the phone number and keeps the website
 * address, or adds BottomFeedbackFragment with the error text. The website link reads the kept
 * address only when tapped, so taps do nothing until a successful response has arrived.
 */
package com.evvito.bazar.view.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.GenericWebViewActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Locale

class TransferViaEasyPayActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen layout is inflated into the shared vs_generic stub, and every later view
        // lookup goes through the returned view.
        val contentView = (findViewById<View>(R.id.vs_generic) as ViewStub).apply {
            layoutResource = R.layout.activity_transfer_via_easy_pay
        }.inflate()

        // The top bar is added only on a fresh start, because the fragment manager restores the
        // existing fragment after recreation and adding it again would duplicate it.
        if (savedInstanceState == null) {
            this.supportFragmentManager.beginTransaction().add(
                R.id.fcv_top_navigation,
                TopNavigationGenericFragment.newInstance(getString(R.string.transfer_via_easy_pay_header))
            ).commit()
        }

        // Locale.US fixes the decimal point, so an amount of 12.5 shows as "12.50" followed by the
        // currency shorthand. A missing "amount" key reads as 0.0 and shows "0.00".
        val locale = Locale.US
        val price = "${
            String.format(
                locale,
                "%.2f",
                intent.extras?.getDouble("amount")
            )
        }${getString(R.string.currency_shorthand)}"

        contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_code).setText(
            intent.extras?.getString(
                "code"
            )
        )

        contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_price).setText(
            "${getString(R.string.wallet_transfer_via_any_price_prefix)}$price"
        )

        contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_step_three_description_line_2).setText(
            "${getString(R.string.transfer_via_easy_pay_step_three_description_line_2)}$price"
        )

        contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_deadline).setText(
            intent.extras?.getString(
                "deadline"
            )
        )

        val userViewModel = UserViewModel(this)

        // The observer and the click listener both capture this variable, and it stays null unless
        // a successful response arrives.
        var webSiteUrl: String? = null

        userViewModel.walletStaticPaymentInformationMutableData
            .observe(this) { walletStaticPaymentInformationResponseData ->
                if (walletStaticPaymentInformationResponseData.first != null) {
                    contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_phone_number).setText(
                        "${getString(R.string.transfer_via_easy_pay_telephone_prefix)}${walletStaticPaymentInformationResponseData.first?.easyPayTelephoneNumber}"
                    )

                    webSiteUrl =
                        walletStaticPaymentInformationResponseData.first?.easyPayCashDeskWebsite

                } else if (walletStaticPaymentInformationResponseData.second != null) {
                    this.supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(
                            "${getString(R.string.wallet_transfer_via_any_payment_information_error)}${
                                walletStaticPaymentInformationResponseData.second
                            }"
                        )
                    ).commit()
                }
            }

        // The request is sent only after the observer is registered, so the observer receives the
        // result.
        userViewModel.staticPaymentInformation()

        contentView.findViewById<TextView>(R.id.tv_transfer_via_easy_pay_redirect_to_website)
            .setOnClickListener {
                // A tap made before the data arrives, or after an error, is ignored.
                if (webSiteUrl != null) {
                    val easyPayWebSiteIntent = Intent(this, GenericWebViewActivity::class.java)
                    easyPayWebSiteIntent.putExtra("website", webSiteUrl)
                    this.startActivity(easyPayWebSiteIntent)
                }
            }
    }

}
