/*
 * Shows the wallet's promotion packages, lets the user tick any of sixteen switches, and sends the
 * purchase through the payment view model. onViewCreated registers every observer first and then
 * asks for the wallet amount; that response triggers the pricing request, and the pricing response
 * fills labels, prices, the discount card and its countdown. It also links switch IDs to package
 * keys. Each switch change goes through calculateTotalPrice, which keeps chosenKeys and totalPrice
 * in step. The buy button reads totalPrice and the latest wallet amount to pick a confirmation
 * popup or the other payment method, and the purchase response opens an activity, retries, or
 * sends the user to login.
 */
package com.evvito.bazar.view.wallet

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.BuyPackagesMethodEnum
import com.evvito.bazar.entity.wallet.BuyPackagesServiceTypeEnum
import com.evvito.bazar.entity.wallet.WalletMenuEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewCommunicators.wallet.WalletFragmentsCommunicatorViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.PaymentViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class WalletBuyPackagesFragment : Fragment(R.layout.fragment_wallet_buy_packages){


    /**
     * Activity-scoped, so the wallet host and its sibling fragments share this instance; it is
     * used only to report to the host whether this page is still loading or ready to show.
     */
    private val walletFragmentsCommunicatorViewModel : WalletFragmentsCommunicatorViewModel by activityViewModels()
    /**
     * Kept so onResume can ask for a fresh layout pass; set once in onViewCreated and never
     * cleared.
     */
    private var currentView: View? = null
    /**
     * Assigned in onViewCreated; calculateTotalPrice and the span built by
     * buildSpannableStringBuilder read it, so neither may run before the view exists.
     */
    lateinit var currentContext: Context

    /**
     * Sum of current prices of all chosen keys, recomputed from scratch on every switch change;
     * 0.0 is read by the buy button as "nothing selected".
     */
    private var totalPrice = 0.0
    /**
     * Hidden while totalPrice is 0.0 and shown with the bracketed total otherwise.
     */
    private lateinit var tvBuyPackagesFinalPrice: TextView
    /**
     * Replaced on each pricing response that carries discount data, and cancelled in onDestroyView
     * so ticks stop writing into a view that no longer exists.
     */
    private var discountCountDownTimer: CountDownTimer? = null

    // This map's keys must match the BuyPackagesServiceTypeEnum.companion.GetString keys defined in BuyPackagesServiceTypeEnum.kt
    // This is populated based on the backend response
    val keyToCurrentPriceMap = HashMap<String, Double>()
    // Selected package keys
    val chosenKeys = ArrayList<String>()

    /**
     * Takes no arguments; all data is fetched after the view is created.
     */
    companion object {
        @JvmStatic
        fun newInstance():
                WalletBuyPackagesFragment {
            return WalletBuyPackagesFragment()
        }
    }

    /**
     * Asks the saved root view for another layout pass each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        currentView?.requestLayout()
    }

    /**
     * The timer's onTick holds a reference to a TextView of this view, so it is stopped and
     * dropped before the view hierarchy goes away.
     */
    override fun onDestroyView() {
        discountCountDownTimer?.cancel()
        discountCountDownTimer = null
        super.onDestroyView()
    }

    /**
     * Registers every observer before the single call at the end that starts the data chain, so no
     * response can arrive before there is something listening for it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentView = view
        currentContext = view.context

        // Maps switch view IDs to package keys, populated from the pricing response
        val xmlIDToKeyMap = hashMapOf<Int, String>()

        // VM's
        val userViewModel = UserViewModel(view.context)
        // These view models are built here with the view's context, so each new view gets its own
        // instances and its own response data.
        val packagesViewModel = PackagesViewModel(view.context)
        val paymentViewModel = PaymentViewModel(view.context)

        // Countdown text view
        val tvDiscountCountDown = view.findViewById<TextView>(R.id.tv_discount_countdown)
        // Final price text view
        tvBuyPackagesFinalPrice = view.findViewById(R.id.tv_buy_packages_final_price)
        // Stays hidden until calculateTotalPrice finds a non-zero total.
        tvBuyPackagesFinalPrice.visibility = View.GONE
        // Wallet amount
        var walletAmount = 0.0


        // Animation instance
        val genericViewAnimations = GenericViewAnimations()

        // Register observers
        val obsIDs = listOf(
            R.id.bsccv_package_platinum_option_one,
            R.id.bsccv_package_platinum_option_two,
            R.id.bsccv_package_platinum_option_three,
            R.id.bsccv_package_platinum_option_four,
            R.id.bsccv_package_gold_option_one,
            R.id.bsccv_package_gold_option_two,
            R.id.bsccv_package_gold_option_three,
            R.id.bsccv_package_gold_option_four,
            R.id.bsccv_package_silver_option_one,
            R.id.bsccv_package_silver_option_two,
            R.id.bsccv_package_silver_option_three,
            R.id.bsccv_package_silver_option_four,
            R.id.bsccv_package_up_option_one,
            R.id.bsccv_package_up_option_two,
            R.id.bsccv_package_up_option_three,
            R.id.bsccv_package_up_option_four,
        )
        // The index only looks up the same ID again, so obsIDs[index] equals i. The lambda
        // resolves the key at call time, so a switch flipped before any pricing response finds no
        // key, and calculateTotalPrice then leaves chosenKeys unchanged.
        obsIDs.forEachIndexed { index, i ->
            val bsccv = view.findViewById<BazaarSwitchCompatCheckboxView>(i)
            // Each switch exposes its checked state through its own communicator view model;
            // observing with viewLifecycleOwner ties the subscription to this view's lifetime.
            bsccv.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(
                viewLifecycleOwner, { b ->
                    calculateTotalPrice(b, xmlIDToKeyMap[obsIDs[index]])
                }
            )
        }


        // Buy packages A.K.A. payment
        view.findViewById<LinearLayout>(R.id.ll_buy_packages_button).setOnClickListener {
            // Validation and function calls
            if (totalPrice == 0.0) { // No selected packages
                // A zero total means no chosen key has a known price, so only an error message is
                // shown and no purchase is attempted.
                requireActivity().supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.buy_packages_error_choice_required_text))).commit()
            } else if (totalPrice < walletAmount) {

                // Show confirmation checkup voucher
                val generic_cl = requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                // Reached only when the total is strictly below walletAmount, which is a local var
                // captured by this listener and updated by the wallet observer. Until that
                // response arrives it is 0.0, so any positive total goes to the else branch. A
                // total exactly equal to the balance goes there too.
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, generic_cl)

                // Inflate the layout of the popup window
                val popupInflater = currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with no parent; the popup's own size arguments below decide its
                // dimensions.
                val popupView = popupInflater.inflate(R.layout.popup_window_buy_ad_services_via_wallet_confirmation_checkup, null)

                val tvBuyPackagesConfirmationCheckup = popupView.findViewById<TextView>(R.id.tv_buy_packages_wallet_confirmation_content)
                // The total always uses two decimals with a dot, since Locale.US is fixed; 7.5
                // becomes "7.50" before the long currency text is appended.
                val strAggregate = getString(R.string.buy_packages_via_wallet_confirmation_prefix) + String.format(
                    Locale.US,
                    "%.2f", totalPrice
                ) + getString(R.string.currency_longhand)
                tvBuyPackagesConfirmationCheckup.text = strAggregate

                // Create the popup window
                val width = LinearLayout.LayoutParams.WRAP_CONTENT
                val height = LinearLayout.LayoutParams.WRAP_CONTENT
                val focusable = true
                // The popup is focusable, so it takes key input such as back while it is shown.
                val popupWindow = PopupWindow(popupView, width, height, focusable)

                // Show the popup window
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

                // Handle dismiss
                popupWindow.setOnDismissListener {
                    // Runs on every kind of dismissal, including the decline and confirm buttons,
                    // so the dimmed background set before showing is always restored.
                    val generic_cl = requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                    genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, generic_cl)
                }

                // Handlers for declining
                val bPopupWindowBuyPackagesConfirmationCheckupDecline = popupView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_decline)
                bPopupWindowBuyPackagesConfirmationCheckupDecline.setOnClickListener {
                    // Only closes the popup; the dismiss listener handles the background and
                    // nothing is bought.
                    popupWindow.dismiss()
                }

                // Handlers for actual buying
                val bPopupWindowBuyPackagesConfirmationCheckupConfirm = popupView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_confirm)
                bPopupWindowBuyPackagesConfirmationCheckupConfirm.setOnClickListener {
                    // Dismissing first restores the background before the wallet purchase request
                    // starts with the keys chosen at this moment.
                    popupWindow.dismiss()
                    paymentViewModel.buyPromoPackages(BuyPackagesMethodEnum.WALLET, chosenKeys)
                }

            } else {
                // Totals at or above the wallet balance, or any total while the balance is still
                // unknown, skip the popup and go straight to the other payment method.
                paymentViewModel.buyPromoPackages(BuyPackagesMethodEnum.OTHER, chosenKeys)
            }
        }


        // Constants
        val tvPromoOptionsParagraphPrefix = getString(R.string.wallet_buy_packages_promo_options_paragraph_1_prefix)
        val tvPromoOptionsParagraphSuffix = getString(R.string.wallet_buy_packages_promo_options_paragraph_1_suffix)
        // All labels are resolved once here and captured by the pricing observer below, so a later
        // response reuses the same strings.
        val strPromoOptionsPlatinum10 = getString(R.string.wallet_buy_packages_promo_options_platinum_10)
        val strPromoOptionsPlatinum20 = getString(R.string.wallet_buy_packages_promo_options_platinum_20)
        val strPromoOptionsPlatinum50 = getString(R.string.wallet_buy_packages_promo_options_platinum_50)
        val strPromoOptionsPlatinum100 = getString(R.string.wallet_buy_packages_promo_options_platinum_100)
        val strPromoOptionsGold10 = getString(R.string.wallet_buy_packages_promo_options_gold_10)
        val strPromoOptionsGold20 = getString(R.string.wallet_buy_packages_promo_options_gold_20)
        val strPromoOptionsGold50 = getString(R.string.wallet_buy_packages_promo_options_gold_50)
        val strPromoOptionsGold100 = getString(R.string.wallet_buy_packages_promo_options_gold_100)
        val strPromoOptionsSilver10 = getString(R.string.wallet_buy_packages_promo_options_silver_10)
        val strPromoOptionsSilver20 = getString(R.string.wallet_buy_packages_promo_options_silver_20)
        val strPromoOptionsSilver50 = getString(R.string.wallet_buy_packages_promo_options_silver_50)
        val strPromoOptionsSilver100 = getString(R.string.wallet_buy_packages_promo_options_silver_100)
        val strPromoOptionsUp10 = getString(R.string.wallet_buy_packages_promo_options_up_10)
        val strPromoOptionsUp20 = getString(R.string.wallet_buy_packages_promo_options_up_20)
        val strPromoOptionsUp50 = getString(R.string.wallet_buy_packages_promo_options_up_50)
        val strPromoOptionsUp100 = getString(R.string.wallet_buy_packages_promo_options_up_100)
        val strCurrencyShorthand = getString(R.string.currency_shorthand)
        // Formatted in onTick with four arguments in the order days, hours, minutes, seconds.
        val strTimerFormatCombined = getString(R.string.buy_packages_timer_format_combined)

        // Packages pricing (API call)
        packagesViewModel.packagesPricingResponseMutableData.observe(viewLifecycleOwner, {
            // A response carries either data in first or an error message in second; when both are
            // null nothing is drawn and triggerDisplay is not sent again.
            if (it.first != null) {
                val generics = it.first!!.second
                if (generics.first != null) {
                    val strTimeResponse = generics.first

                    // TV - 1
                    val tvDiscountPercentage = view.findViewById<TextView>(R.id.tv_discount_percentage)
                    // The discount data is present here, so the !! only unwraps the value already
                    // checked on the line above.
                    tvDiscountPercentage.text = "${strTimeResponse!!.percentage}%"

                    // TV - 2
                    val tvPromoOptionsParagraph = view.findViewById<TextView>(R.id.tv_promo_options_paragraph_1)
                    // Expiry arrives in epoch seconds and is turned into milliseconds. For
                    // example, 1700000000 becomes 1700000000000 ms. That value passes unchanged
                    // through Timestamp into Date.
                    val promoExpiryMillis = (strTimeResponse.expirationEpochDate * 1000L)
                    val promoExpiryTimestamp = Timestamp(promoExpiryMillis)
                    val promoExpiryDate = Date(promoExpiryTimestamp.time)
                    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                    // The date pattern is fixed as day.month.year while digits follow the device
                    // locale, and the result sits between the prefix and suffix strings.
                    tvPromoOptionsParagraph.text = tvPromoOptionsParagraphPrefix + dateFormat.format(promoExpiryDate) + tvPromoOptionsParagraphSuffix

                    // Countdown
                    discountCountDownTimer?.cancel()
                    // Any running timer is cancelled first so repeated responses never leave two
                    // timers writing the same view. The duration is whole seconds left times 1000:
                    // an expiry 3600 s after now gives 3600000 ms with a tick every second.
                    discountCountDownTimer = object : CountDownTimer(((strTimeResponse.expirationEpochDate - (System.currentTimeMillis()/1000)) * 1000), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Each unit is taken after subtracting the larger ones. For example,
                            // 90061000 ms gives 1 day; 3661000 ms remain, giving 1 hour; 61000 ms
                            // remain, giving 1 minute; 1000 ms remain, giving 1 second.
                            val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                            val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished - TimeUnit.DAYS.toMillis(days))
                            val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours))
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
                            tvDiscountCountDown.text = String.format(Locale.getDefault(), strTimerFormatCombined, days, hours, minutes, seconds)
                        }
                        // The last text written by onTick stays on screen when the timer ends.
                        override fun onFinish() {
                            // Do nothing
                        }
                    }.start()
                } else {
                    // Hide discount 'card', keep services display
                    view.findViewById<ConstraintLayout>(R.id.cl_discount_generic_content_wrapper).visibility = View.GONE
                }

                // Services are handled by position. Service i is paired with obsIDs[i], so the
                // list may hold at most as many entries as obsIDs.
                val services = generics.second

                for (i in services.indices) {

                    // The type picks the label and the price, wrapper and switch IDs, while
                    // correspondingObsID comes from the position; the two agree only when the
                    // response lists services in obsIDs order.
                    val service = services[i]
                    val correspondingObsID = obsIDs[i]

                    var ssb: SpannableStringBuilder = SpannableStringBuilder()
                    // Zero marks an ID as unset. A type not covered by the when keeps all three
                    // IDs at zero and an empty ssb, so its price and margin updates are skipped
                    // but its switch label is still overwritten.
                    var tvServiceCurrentPriceID = 0; var tvServiceOriginalPriceID = 0
                    var bsccvID = 0; var fl2WrapperID = 0

                    when (service.type) {
                        // The second argument is where the bold part of the label begins; each
                        // tier uses its own offset, shared by its four options.
                        BuyPackagesServiceTypeEnum.PLATINUM_10 -> {ssb = buildSpannableStringBuilder(strPromoOptionsPlatinum10, 9)
                            tvServiceCurrentPriceID = R.id.tv_package_platinum_option_one_current_price; tvServiceOriginalPriceID = R.id.tv_package_platinum_option_one_original_price
                            bsccvID = R.id.bsccv_package_platinum_option_one; fl2WrapperID = R.id.fl2_package_platinum_option_one_price_wrapper}
                        BuyPackagesServiceTypeEnum.PLATINUM_20 -> {ssb = buildSpannableStringBuilder(strPromoOptionsPlatinum20, 9)
                            tvServiceCurrentPriceID = R.id.tv_package_platinum_option_two_current_price; tvServiceOriginalPriceID = R.id.tv_package_platinum_option_two_original_price
                            bsccvID = R.id.bsccv_package_platinum_option_two; fl2WrapperID = R.id.fl2_package_platinum_option_two_price_wrapper}
                        BuyPackagesServiceTypeEnum.PLATINUM_50 -> {ssb = buildSpannableStringBuilder(strPromoOptionsPlatinum50, 9)
                            tvServiceCurrentPriceID = R.id.tv_package_platinum_option_three_current_price; tvServiceOriginalPriceID = R.id.tv_package_platinum_option_three_original_price
                            bsccvID = R.id.bsccv_package_platinum_option_three; fl2WrapperID = R.id.fl2_package_platinum_option_three_price_wrapper}
                        BuyPackagesServiceTypeEnum.PLATINUM_100 -> {ssb = buildSpannableStringBuilder(strPromoOptionsPlatinum100, 9)
                            tvServiceCurrentPriceID = R.id.tv_package_platinum_option_four_current_price; tvServiceOriginalPriceID = R.id.tv_package_platinum_option_four_original_price
                            bsccvID = R.id.bsccv_package_platinum_option_four; fl2WrapperID = R.id.fl2_package_platinum_option_four_price_wrapper}
                        BuyPackagesServiceTypeEnum.GOLD_10 -> {ssb = buildSpannableStringBuilder(strPromoOptionsGold10, 5)
                            tvServiceCurrentPriceID = R.id.tv_package_gold_option_one_current_price; tvServiceOriginalPriceID = R.id.tv_package_gold_option_one_original_price
                            bsccvID = R.id.bsccv_package_gold_option_one; fl2WrapperID = R.id.fl2_package_gold_option_one_price_wrapper}
                        BuyPackagesServiceTypeEnum.GOLD_20 -> {ssb = buildSpannableStringBuilder(strPromoOptionsGold20, 5)
                            tvServiceCurrentPriceID = R.id.tv_package_gold_option_two_current_price; tvServiceOriginalPriceID = R.id.tv_package_gold_option_two_original_price
                            bsccvID = R.id.bsccv_package_gold_option_two; fl2WrapperID = R.id.fl2_package_gold_option_two_price_wrapper}
                        BuyPackagesServiceTypeEnum.GOLD_50 -> {ssb = buildSpannableStringBuilder(strPromoOptionsGold50, 5)
                            tvServiceCurrentPriceID = R.id.tv_package_gold_option_three_current_price; tvServiceOriginalPriceID = R.id.tv_package_gold_option_three_original_price
                            bsccvID = R.id.bsccv_package_gold_option_three; fl2WrapperID = R.id.fl2_package_gold_option_three_price_wrapper}
                        BuyPackagesServiceTypeEnum.GOLD_100 -> {ssb = buildSpannableStringBuilder(strPromoOptionsGold100, 5)
                            tvServiceCurrentPriceID = R.id.tv_package_gold_option_four_current_price; tvServiceOriginalPriceID = R.id.tv_package_gold_option_four_original_price
                            bsccvID = R.id.bsccv_package_gold_option_four; fl2WrapperID = R.id.fl2_package_gold_option_four_price_wrapper}
                        BuyPackagesServiceTypeEnum.SILVER_10 -> {ssb = buildSpannableStringBuilder(strPromoOptionsSilver10, 6)
                            tvServiceCurrentPriceID = R.id.tv_package_silver_option_one_current_price; tvServiceOriginalPriceID = R.id.tv_package_silver_option_one_original_price
                            bsccvID = R.id.bsccv_package_silver_option_one; fl2WrapperID = R.id.fl2_package_silver_option_one_price_wrapper}
                        BuyPackagesServiceTypeEnum.SILVER_20 -> {ssb = buildSpannableStringBuilder(strPromoOptionsSilver20, 6)
                            tvServiceCurrentPriceID = R.id.tv_package_silver_option_two_current_price; tvServiceOriginalPriceID = R.id.tv_package_silver_option_two_original_price
                            bsccvID = R.id.bsccv_package_silver_option_two; fl2WrapperID = R.id.fl2_package_silver_option_two_price_wrapper}
                        BuyPackagesServiceTypeEnum.SILVER_50 -> {ssb = buildSpannableStringBuilder(strPromoOptionsSilver50, 6)
                            tvServiceCurrentPriceID = R.id.tv_package_silver_option_three_current_price; tvServiceOriginalPriceID = R.id.tv_package_silver_option_three_original_price
                            bsccvID = R.id.bsccv_package_silver_option_three; fl2WrapperID = R.id.fl2_package_silver_option_three_price_wrapper}
                        BuyPackagesServiceTypeEnum.SILVER_100 -> {ssb = buildSpannableStringBuilder(strPromoOptionsSilver100, 6)
                            tvServiceCurrentPriceID = R.id.tv_package_silver_option_four_current_price; tvServiceOriginalPriceID = R.id.tv_package_silver_option_four_original_price
                            bsccvID = R.id.bsccv_package_silver_option_four; fl2WrapperID = R.id.fl2_package_silver_option_four_price_wrapper}
                        BuyPackagesServiceTypeEnum.UP_10 -> {ssb = buildSpannableStringBuilder(strPromoOptionsUp10, 7)
                            tvServiceCurrentPriceID = R.id.tv_package_up_option_one_current_price; tvServiceOriginalPriceID = R.id.tv_package_up_option_one_original_price
                            bsccvID = R.id.bsccv_package_up_option_one; fl2WrapperID = R.id.fl2_package_up_option_one_price_wrapper}
                        BuyPackagesServiceTypeEnum.UP_20 -> {ssb = buildSpannableStringBuilder(strPromoOptionsUp20, 7)
                            tvServiceCurrentPriceID = R.id.tv_package_up_option_two_current_price; tvServiceOriginalPriceID = R.id.tv_package_up_option_two_original_price
                            bsccvID = R.id.bsccv_package_up_option_two; fl2WrapperID = R.id.fl2_package_up_option_two_price_wrapper}
                        BuyPackagesServiceTypeEnum.UP_50 -> {ssb = buildSpannableStringBuilder(strPromoOptionsUp50, 7)
                            tvServiceCurrentPriceID = R.id.tv_package_up_option_three_current_price; tvServiceOriginalPriceID = R.id.tv_package_up_option_three_original_price
                            bsccvID = R.id.bsccv_package_up_option_three; fl2WrapperID = R.id.fl2_package_up_option_three_price_wrapper}
                        BuyPackagesServiceTypeEnum.UP_100 -> {ssb = buildSpannableStringBuilder(strPromoOptionsUp100, 7)
                            tvServiceCurrentPriceID = R.id.tv_package_up_option_four_current_price; tvServiceOriginalPriceID = R.id.tv_package_up_option_four_original_price
                            bsccvID = R.id.bsccv_package_up_option_four; fl2WrapperID = R.id.fl2_package_up_option_four_price_wrapper}
                        else -> {}
                    }


                    // Add to maps
                    keyToCurrentPriceMap[BuyPackagesServiceTypeEnum.getString(service.type)] = service.currentPrice
                    // The key comes from the type and the switch ID from the position. A repeated
                    // response overwrites both maps, but totalPrice is only recomputed on the next
                    // switch change.
                    xmlIDToKeyMap[correspondingObsID] = BuyPackagesServiceTypeEnum.getString(service.type)


                    // Replace service titles
                    if (correspondingObsID > 0) {
                        // The label TextView is looked up inside the switch view itself, which is
                        // why the search is scoped to it.
                        val tvSwitchCompatLabel = view.findViewById<BazaarSwitchCompatCheckboxView>(correspondingObsID).findViewById<TextView>(R.id.tv_switch_compat_label)
                        tvSwitchCompatLabel.text = ssb
                    }

                    // Replace current price values
                    if (tvServiceCurrentPriceID > 0) {
                        val tvServiceCurrentPrice = view.findViewById<TextView>(tvServiceCurrentPriceID)
                        // Current price always has two decimals and a dot, followed by the short
                        // currency text; 12 becomes "12.00" plus that suffix.
                        val strDisplayPrice = String.format(Locale.US, "%.2f", service.currentPrice) + strCurrencyShorthand
                        tvServiceCurrentPrice.text = strDisplayPrice
                    }

                    // Replace original price values
                    if (tvServiceOriginalPriceID > 0) {
                        val tvServiceOriginalPrice = view.findViewById<TextView>(tvServiceOriginalPriceID)
                        // The original price uses the same two-decimal format so both prices line
                        // up when shown side by side.
                        val strDisplayPrice = String.format(Locale.US, "%.2f", service.originalPrice) + strCurrencyShorthand
                        tvServiceOriginalPrice.text = strDisplayPrice
                        // Strike-through is added to the paint flags already set on this view.
                        tvServiceOriginalPrice.paintFlags = tvServiceOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        // If current price equals original price, hide original price TV
                        if (service.currentPrice == service.originalPrice) {
                            // Equal prices mean no discount on this option, so only the current
                            // price remains visible.
                            tvServiceOriginalPrice.visibility = View.GONE
                        }
                    }


                    // Adjust left margin of price wrappers (for visual alignment)
                    if (bsccvID > 0 && fl2WrapperID > 0) {
                        // Width is whatever the switch has measured at this moment; if layout has
                        // not run yet it is 0 and the wrapper gets no left offset.
                        val bsccvWidth = view.findViewById<BazaarSwitchCompatCheckboxView>(bsccvID).width
                        val fl2Wrapper = view.findViewById<FlexboxLayout>(fl2WrapperID)
                        val layoutParams = fl2Wrapper.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.setMargins(bsccvWidth, 0, 0, 0)
                        // Assigning the params back is what makes the view apply the new margin.
                        fl2Wrapper.layoutParams = layoutParams
                    }

                }

                // Trigger display
                walletFragmentsCommunicatorViewModel.triggerDisplay(WalletMenuEnum.BUY_PACKAGES, false)

            } else if (it.second != null) {
                // Show feedback
                requireActivity().supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!)).commit()
            }
        })


        // Buy promo packages (API call)
        paymentViewModel.buyPromoPackagesResponseMutableData.observe(viewLifecycleOwner, {
            // first carries a target path or URL and a retry flag; second carries an error flag
            // and a message. Either part may arrive without the other.
            if (it.first != null) {
                if (it.first!!.first != null) {
                    val url = it.first!!.first
                    when {
                        // Only an exact path match opens the user's ads screen.
                        url == "/ads/my" -> {
                            val intentMyAdsActivity = Intent(view.context, MyAdsActivity::class.java)
                            view.context.startActivity(intentMyAdsActivity)
                        }
                        // Any URL containing this host opens in the in-app web view and is passed
                        // under the "website" extra; URLs that match neither branch do nothing.
                        url!!.contains("e-shop.marketplace.example") -> {
                            val eShopWebViewActivity = Intent(view.context, EShopWebViewActivity::class.java)
                            eShopWebViewActivity.putExtra("website", url)
                            startActivity(eShopWebViewActivity)
                        }
                    }
                }
                // A true flag resends the same chosen keys through the other payment method, so
                // the second request reflects any selection changes made meanwhile.
                if (it.first!!.second != null && it.first!!.second!! == true) {
                    paymentViewModel.buyPromoPackages(BuyPackagesMethodEnum.OTHER, chosenKeys)
                }
            } else if (it.second != null) {
                // A true flag sends the user to login, while false only shows the message.
                if (it.second!!.first) {
                    // Redirect to LoginActivity
                    val loginActivity = Intent(currentContext, LoginActivity::class.java)
                    // CLEAR_TOP removes activities above an existing login activity instead of
                    // stacking a new one.
                    loginActivity.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    loginActivity.putExtra("type",  "wallet")
                    // These two extras are read by the login screen; their values are fixed here.
                    loginActivity.putExtra("walletVP2Index", 1)
                    startActivity(loginActivity)
                } else {
                    // Show feedback
                    requireActivity().supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!.second)).commit()
                }
            }
        })


        // Wallet amount (API call)
        userViewModel.walletAmountResponseMutableData.observe(viewLifecycleOwner, {
            // The wallet observer runs before any pricing data exists, because only this observer
            // starts the pricing request.
            if (it.first != null) {
                // Writes the local var captured by the buy button listener, so the wallet-or-other
                // choice uses the latest balance.
                walletAmount = it.first!!
                val tvWalletAmount = view.findViewById<TextView>(R.id.tv_wallet_amount)
                // Special case of no or 0 amount of money in wallet
                if (0.0 == walletAmount) {
                    tvWalletAmount.setTextColor(ContextCompat.getColor(currentContext, R.color.red_1))
                    tvWalletAmount.background = ContextCompat.getDrawable(currentContext, R.drawable.background_border_squircle_red)
                }
                val currencyLonghand = view.context.getString(R.string.currency_longhand)
                // The balance uses Double.toString, so 12.5 shows as "12.5" without fixed
                // decimals, unlike the prices.
                val stringAggregate = it.first.toString() + currencyLonghand
                val spannable = SpannableString(stringAggregate)
                // Everything except the last four characters is drawn at twice the normal size, so
                // the number stands out against the currency text.
                spannable.setSpan(RelativeSizeSpan(2f), 0, stringAggregate.length - 4, 0)
                tvWalletAmount.text = spannable
            }
            // Pricing is requested after every wallet response, even one that carries no amount,
            // so the package list loads in both cases.
            packagesViewModel.packagesPricing()
        })

        // Trigger display
        walletFragmentsCommunicatorViewModel.triggerDisplay(WalletMenuEnum.BUY_PACKAGES, true)

        // Calls
        userViewModel.walletAmount()

    }

    /**
     * Rebuilds the total from chosenKeys rather than adding or subtracting one price. A null key
     * changes nothing in the list but still redraws the total. Adding does not check for a
     * duplicate, and removing drops only the first match.
     */
    private fun calculateTotalPrice(isChecked: Boolean, chosenKey: String?) {
        // Handle chosenKeys
        chosenKey?.let { if (isChecked) chosenKeys.add(it) else chosenKeys.remove(it) }
        // Handle total price
        var tempTotalPrice = 0.0
        // Keys with no price in keyToCurrentPriceMap add nothing. With keys priced 10.0 and 5.5
        // the total becomes 15.5.
        for (i in 0 until chosenKeys.size) {
            val tempCurrentPrice = keyToCurrentPriceMap[chosenKeys[i]]
            tempCurrentPrice?.let { tempTotalPrice += (it) }
        }
        totalPrice = tempTotalPrice
        // A zero total hides the label, matching the buy button's "nothing selected" check.
        tvBuyPackagesFinalPrice.visibility = if (totalPrice == 0.0) View.GONE else View.VISIBLE
        // Whole totals drop the decimals, so 20.0 prints as "20", while 15.5 prints as "15.50";
        // either way the value goes between parentheses with the short currency text.
        val str = (currentContext.getString(R.string.left_parenthesis)
                + (if ((totalPrice % 1) == 0.0) totalPrice.toInt() else String.format(Locale.US, "%.2f", totalPrice))
                + currentContext.getString(R.string.currency_shorthand)
                + currentContext.getString(R.string.right_parenthesis))
        tvBuyPackagesFinalPrice.text = str
    }

    /**
     * Returns the label with the text from boldStartIndex to the end drawn in the bold font.
     * boldStartIndex must lie between 0 and the label length, or setSpan rejects the range.
     */
    fun buildSpannableStringBuilder(
        localLabel: String,
        boldStartIndex: Int
    ): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(localLabel)
        // A TypefaceSpan with no family name is used only as a carrier; the override replaces the
        // typeface when text is drawn.
        ssb.setSpan(object : TypefaceSpan(null as String?) {
            override fun updateDrawState(ds: TextPaint) {
                // The font is loaded each time the draw state is updated, using currentContext, so
                // this must run while the fragment's context is set.
                val typeface = ResourcesCompat.getFont(currentContext, R.font.opensans700)
                val newTypeface = Typeface.create(typeface, Typeface.NORMAL)
                ds.typeface = newTypeface
            }
        },
            boldStartIndex, localLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Exclusive on both ends, so text typed at either boundary would not take the bold style.
        return ssb
    }

}
