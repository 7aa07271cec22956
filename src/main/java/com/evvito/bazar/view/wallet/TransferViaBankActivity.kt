/*
 * Shows bank transfer instructions for a wallet top-up. The amount and deadline come from the
 * launching intent, while holder, IBAN, BIC, bank name and payment reason come from
 * UserViewModel's static payment information. The observer fills those fields and builds an info
 * paragraph that is italic throughout, with the payment reason drawn in a bold font and a darker
 * color. If an error arrives instead, it is shown in a bottom feedback fragment.
 */
package com.evvito.bazar.view.wallet

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Locale

class TransferViaBankActivity : GenericActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewStubLayout = findViewById<ViewStub>(R.id.vs_generic)
        viewStubLayout.layoutResource = R.layout.activity_transfer_via_bank
        val inflated = viewStubLayout.inflate()

        // The fragment manager restores the top navigation fragment after recreation, so it is
        // added only when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(getString(R.string.transfer_via_bank_header))
                )
                .commit()
        }

        val price = inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_price)
        // Locale.US keeps a dot as decimal separator, so an amount of 12.5 shows as prefix +
        // "12.50" + currency shorthand; a missing amount key gives "0.00".
        price.text = getString(R.string.wallet_transfer_via_any_price_prefix) +
                String.format(Locale.US, "%.2f", intent.extras?.getDouble("amount")) +
                getString(R.string.currency_shorthand)

        val deadline = inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_deadline)
        deadline.text = intent.extras?.getString("deadline")

        val user = UserViewModel(this)

        // The pair holds payment data first and an error message second; the data branch wins when
        // both are set.
        user.walletStaticPaymentInformationMutableData.observe(this, {
            if (it.first != null) {
                val staticPayment = it.first!!
                inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_holder).text = staticPayment.bankHolder
                inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_iban).text = staticPayment.bankIBAN
                inflated.findViewById<TextView>(R.id.transfer_via_bank_bic).text = staticPayment.bankBIC
                inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_name).text = staticPayment.bankName
                inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_reason_for_payment).text = staticPayment.bankReasonForPayment

                // The reason is embedded between a prefix and a suffix so its position inside the
                // paragraph can be found and highlighted below.
                val paragraph = getString(R.string.transfer_via_atm_information_prefix) +
                        staticPayment.bankReasonForPayment +
                        getString(R.string.transfer_via_atm_information_suffix)

                val paragraphSpan = SpannableStringBuilder(paragraph)
                paragraphSpan.setSpan(StyleSpan(Typeface.ITALIC), 0, paragraph.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Highlight the payment reason within the paragraph with a bold font and darker color
                val paymentReasonStringIndex = paragraph.indexOf(staticPayment.bankReasonForPayment)
                // indexOf gives the first match, and since the reason was just inserted it is
                // never -1; if the prefix contains the same text, that earlier match is the one
                // highlighted. With prefix "Use " and reason "AB12", the spans cover 4 to 8.
                paragraphSpan.setSpan(
                    object : TypefaceSpan(null as String?) {
                        // Only the draw state is changed, so the opensans700 face applies when the
                        // text is painted; the font is fetched again on each draw.
                        override fun updateDrawState(tp: TextPaint) {
                            val typeface = ResourcesCompat.getFont(this@TransferViaBankActivity, R.font.opensans700)
                            // Creating with NORMAL keeps the weight built into the loaded font
                            // instead of adding a synthetic style on top.
                            tp.typeface = Typeface.create(typeface, Typeface.NORMAL)
                        }
                    },
                    paymentReasonStringIndex,
                    paymentReasonStringIndex + staticPayment.bankReasonForPayment.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Inclusive bounds would let text inserted at either edge of the reason take the
                // color too, while the italic and font spans use exclusive bounds.
                paragraphSpan.setSpan(
                    ForegroundColorSpan(Color.rgb(27, 27, 27)),
                    paymentReasonStringIndex,
                    paymentReasonStringIndex + staticPayment.bankReasonForPayment.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                inflated.findViewById<TextView>(R.id.tv_transfer_via_bank_info_paragraph).text = paragraphSpan
            } else if (it.second != null) {
                // No earlier feedback fragment is removed here, so each error adds another
                // fragment to the bottom container.
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                        "${getString(R.string.wallet_transfer_via_any_payment_information_error)}${it.second!!}")
                    )
                    .commit()
            }
        })
        // Starts the load whose data or error the observer above handles.
        user.staticPaymentInformation()
    }
}
