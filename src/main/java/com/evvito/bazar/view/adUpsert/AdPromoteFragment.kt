/*
 * Lets a user pick paid promotion services for one ad, shows each price and a running total, and
 * starts either a purchase or an SMS-based alternative. The ad id arrives through the
 * activity-scoped communicator view model. That id triggers the pricing request and, for a
 * positive id, the SMS code request; the wallet balance is requested once on view creation.
 * Selection lives in two fields: one core option, or a set of secondary options. Every option
 * click runs both click evaluators, so the two groups are never selected together.
 * calculateFinalPrice sums the loaded prices of the selected services. The payment button then
 * weighs that sum against the wallet balance, and purchase responses lead to the ad list, a
 * checkout web view, a retry, login or an error message.
 */
package com.evvito.bazar.view.adUpsert

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.evvito.bazar.R
import com.evvito.bazar.entity.ServiceData
import com.evvito.bazar.entity.ServiceTypeEnum
import com.evvito.bazar.entity.adUpsert.SMSCodesData
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewCommunicators.adUpsert.AdPromoteFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.PaymentViewModel
import com.evvito.bazar.viewModel.UserViewModel

import java.util.Locale

class AdPromoteFragment : Fragment(R.layout.fragment_ad_promote) {

    /**
     * Set only by the SMS code response. Both SMS click handlers check isInitialized, so taps made
     * before that response do nothing.
     */
    private lateinit var smsCodesData: SMSCodesData
    /**
     * Scoped to the host activity through activityViewModels, so it is shared with the activity's
     * other fragments. It delivers the ad id into this fragment and carries the upsert-success
     * signal out.
     */
    private val adPromoteFragmentCommunicatorViewModel: AdPromoteFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Pricing list taken from the packages response. It stays empty until that response arrives,
     * so calculateFinalPrice returns 0.0 before then and a payment tap shows the no-option error.
     */
    private var servicesData = ArrayList<ServiceData>()
    /**
     * The selected core option view, identified by its tag. It starts as the gold view in
     * onViewCreated and becomes null whenever a secondary option is tapped.
     */
    private var currentlySelectedCoreAdOption: ConstraintLayout? = null
    /**
     * Selected secondary option views in the order they were chosen. Tapping one toggles its
     * membership, and tapping any core option empties the list.
     */
    private var currentlySelectedSecondaryAdOptions = ArrayList<ConstraintLayout>()

    /**
     * Shows the running total written by calculateFinalPrice.
     */
    private lateinit var tvPaymentFinalPrice: TextView
    private lateinit var tvSilverAdHeader: TextView
    private lateinit var tvSilverAdFirstParagraph: TextView
    private lateinit var tvSilverAdSecondParagraph: TextView
    private lateinit var tvGoldAdHeader: TextView
    private lateinit var tvGoldAdFirstParagraph: TextView
    private lateinit var tvGoldAdSecondParagraph: TextView
    private lateinit var tvGoldAdThirdParagraph: TextView
    private lateinit var tvPlatinumAdHeader: TextView
    private lateinit var tvPlatinumAdFirstParagraph: TextView
    private lateinit var tvPlatinumAdSecondParagraph: TextView
    private lateinit var tvPlatinumAdThirdParagraph: TextView
    private lateinit var tvFirstPageAd: TextView
    private lateinit var tvPromoAd: TextView
    private lateinit var tvUpAd: TextView
    private lateinit var tvUrgentAd: TextView
    /**
     * Each option has a selected and an unselected image, and each pair is always passed together
     * to changeBackground.
     */
    private lateinit var ivSilverAdSelected: ImageView
    private lateinit var ivSilverAdUnselected: ImageView
    private lateinit var ivGoldAdSelected: ImageView
    private lateinit var ivGoldAdUnselected: ImageView
    private lateinit var ivPlatinumAdSelected: ImageView
    private lateinit var ivPlatinumAdUnselected: ImageView
    private lateinit var ivFirstPageAdSelected: ImageView
    private lateinit var ivFirstPageAdUnselected: ImageView
    private lateinit var ivPromoAdSelected: ImageView
    private lateinit var ivPromoAdUnselected: ImageView
    private lateinit var ivUpAdSelected: ImageView
    private lateinit var ivUpAdUnselected: ImageView
    private lateinit var ivUrgentAdSelected: ImageView
    private lateinit var ivUrgentAdUnselected: ImageView
    val genericViewAnimations = GenericViewAnimations()
    /**
     * Assigned at the start of onViewCreated. The font spans' updateDrawState and
     * calculateFinalPrice read it later, so both rely on onViewCreated having run first.
     */
    lateinit var currentContext: Context

    /**
     * Wires views, click handlers and LiveData observers, and the order of these steps matters.
     * The lateinit TextViews are looked up before buildTexts and before any handler that calls
     * calculateFinalPrice. Each observer is registered before the request whose result it handles
     * is sent, and the wallet request goes last.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view models are constructed directly with the view's context, so each call creates
        // new local instances. Their LiveData is observed only by the lambdas in this method.
        val userViewModel = UserViewModel(view.context)
        val adsViewModel = AdsViewModel(view.context)
        val packagesViewModel = PackagesViewModel(view.context)
        val paymentViewModel = PaymentViewModel(view.context)

        // Locals captured by the lambdas below. Observers overwrite them, so a payment tap reads
        // whatever values have arrived by then: 0 and 0.00 until the responses come.
        var adId = 0
        var walletAmount = 0.00

        currentContext = requireContext()

        // <editor-fold defaultstate="collapsed" desc="View initialization.">
        tvPaymentFinalPrice = view.findViewById(R.id.tv_payment_final_price)
        // Each option container's tag is compared both with the lowercased toString of a
        // ServiceTypeEnum constant and with ServiceTypeEnum.getString. The tag therefore has to
        // satisfy both comparisons for selection and pricing to agree.
        val clSilverAd = view.findViewById<ConstraintLayout>(R.id.cl_silver_ad)
        val clGoldAd = view.findViewById<ConstraintLayout>(R.id.cl_gold_ad)
        val clPlatinumAd = view.findViewById<ConstraintLayout>(R.id.cl_platinum_ad)
        val clFirstPageAd = view.findViewById<ConstraintLayout>(R.id.cl_first_page_ad)
        val clPromoAd = view.findViewById<ConstraintLayout>(R.id.cl_promo_ad)
        val clUpAd = view.findViewById<ConstraintLayout>(R.id.cl_up_ad)
        val clUrgentAd = view.findViewById<ConstraintLayout>(R.id.cl_urgent_ad)
        ivSilverAdSelected = view.findViewById(R.id.iv_silver_ad_selected)
        ivSilverAdUnselected = view.findViewById(R.id.iv_silver_ad_unselected)
        ivGoldAdSelected = view.findViewById(R.id.iv_gold_ad_selected)
        ivGoldAdUnselected = view.findViewById(R.id.iv_gold_ad_unselected)
        ivPlatinumAdSelected = view.findViewById(R.id.iv_platinum_ad_selected)
        ivPlatinumAdUnselected = view.findViewById(R.id.iv_platinum_ad_unselected)
        ivFirstPageAdSelected = view.findViewById(R.id.iv_first_page_ad_selected)
        ivFirstPageAdUnselected = view.findViewById(R.id.iv_first_page_ad_unselected)
        ivPromoAdSelected = view.findViewById(R.id.iv_promo_ad_selected)
        ivPromoAdUnselected = view.findViewById(R.id.iv_promo_ad_unselected)
        ivUpAdSelected = view.findViewById(R.id.iv_up_ad_selected)
        ivUpAdUnselected = view.findViewById(R.id.iv_up_ad_unselected)
        ivUrgentAdSelected = view.findViewById(R.id.iv_urgent_ad_selected)
        ivUrgentAdUnselected = view.findViewById(R.id.iv_urgent_ad_unselected)
        // Price bubble container and inner layout pairs, handed together to animatePriceBubble
        // when their option is tapped.
        val clSilverAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_silver_ad_price)
        val llSilverAdPrice = view.findViewById<LinearLayout>(R.id.ll_silver_ad_price)
        val clGoldAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_gold_ad_price)
        val llGoldAdPrice = view.findViewById<LinearLayout>(R.id.ll_gold_ad_price)
        val clPlatinumAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_platinum_ad_price)
        val llPlatinumAdPrice = view.findViewById<LinearLayout>(R.id.ll_platinum_ad_price)
        val clFirstPageAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_first_page_ad_price)
        val llFirstPageAdPrice = view.findViewById<LinearLayout>(R.id.ll_first_page_ad_price)
        val clPromoAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_promo_ad_price)
        val llPromoAdPrice = view.findViewById<LinearLayout>(R.id.ll_promo_ad_price)
        val clUpAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_up_ad_price)
        val llUpAdPrice = view.findViewById<LinearLayout>(R.id.ll_up_ad_price)
        val clUrgentAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_urgent_ad_price)
        val llUrgentAdPrice = view.findViewById<LinearLayout>(R.id.ll_urgent_ad_price)

        tvSilverAdHeader = view.findViewById(R.id.tv_silver_ad_header)
        tvSilverAdFirstParagraph = view.findViewById(R.id.tv_silver_ad_first_paragraph)
        tvSilverAdSecondParagraph = view.findViewById(R.id.tv_silver_ad_second_paragraph)
        tvGoldAdHeader = view.findViewById(R.id.tv_gold_ad_header)
        tvGoldAdFirstParagraph = view.findViewById(R.id.tv_gold_ad_first_paragraph)
        tvGoldAdSecondParagraph = view.findViewById(R.id.tv_gold_ad_second_paragraph)
        tvGoldAdThirdParagraph = view.findViewById(R.id.tv_gold_ad_third_paragraph)
        tvPlatinumAdHeader = view.findViewById(R.id.tv_platinum_ad_header)
        tvPlatinumAdFirstParagraph = view.findViewById(R.id.tv_platinum_ad_first_paragraph)
        tvPlatinumAdSecondParagraph = view.findViewById(R.id.tv_platinum_ad_second_paragraph)
        tvPlatinumAdThirdParagraph = view.findViewById(R.id.tv_platinum_ad_third_paragraph)
        tvFirstPageAd = view.findViewById(R.id.tv_first_page_ad)
        tvPromoAd = view.findViewById(R.id.tv_promo_ad)
        tvUpAd = view.findViewById(R.id.tv_up_ad)
        tvUrgentAd = view.findViewById(R.id.tv_urgent_ad)
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Built texts.">
        buildTexts()
        // </editor-fold>

        currentlySelectedCoreAdOption = clGoldAd
        // Core option tap. The bubble check runs first because it reads the selection before
        // coreAdPromoOptionClickEvaluator replaces it. With gold selected, tapping silver animates
        // silver's bubble; tapping gold again animates nothing, and the evaluator returns early.
        // The secondary evaluator, called without a view, then deselects every secondary option,
        // and the total is recomputed.
        clSilverAd.setOnClickListener {
            if (isCoreAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.SILVER)) {
                genericViewAnimations.animatePriceBubble(currentContext, clSilverAdPrice, llSilverAdPrice)
            }
            coreAdPromoOptionClickEvaluator(it)
            secondaryAdPromoOptionClickEvaluator()
            calculateFinalPrice()
        }
        clGoldAd.setOnClickListener {
            if (isCoreAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.GOLD)) {
                genericViewAnimations.animatePriceBubble(currentContext, clGoldAdPrice, llGoldAdPrice)
            }
            coreAdPromoOptionClickEvaluator(it)
            secondaryAdPromoOptionClickEvaluator()
            calculateFinalPrice()
        }
        clPlatinumAd.setOnClickListener {
            if (isCoreAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.PLATINUM)) {
                genericViewAnimations.animatePriceBubble(currentContext, clPlatinumAdPrice, llPlatinumAdPrice)
            }
            coreAdPromoOptionClickEvaluator(it)
            secondaryAdPromoOptionClickEvaluator()
            calculateFinalPrice()
        }
        // Secondary option tap. The core evaluator, called without a view, greys out the selected
        // core option and sets the field to null; then the tapped option toggles. Tapping an
        // already selected promo option skips the bubble and removes it. If it was the only
        // selection, the total becomes 0.00.
        clFirstPageAd.setOnClickListener {
            if (isSecondaryAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.FIRST_PAGE)) {
                genericViewAnimations.animatePriceBubble(currentContext, clFirstPageAdPrice, llFirstPageAdPrice)
            }
            coreAdPromoOptionClickEvaluator()
            secondaryAdPromoOptionClickEvaluator(it)
            calculateFinalPrice()
        }
        clPromoAd.setOnClickListener {
            if (isSecondaryAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.PROMO)) {
                genericViewAnimations.animatePriceBubble(currentContext, clPromoAdPrice, llPromoAdPrice)
            }
            coreAdPromoOptionClickEvaluator()
            secondaryAdPromoOptionClickEvaluator(it)
            calculateFinalPrice()
        }
        clUpAd.setOnClickListener {
            if (isSecondaryAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.UP)) {
                genericViewAnimations.animatePriceBubble(currentContext, clUpAdPrice, llUpAdPrice)
            }
            coreAdPromoOptionClickEvaluator()
            secondaryAdPromoOptionClickEvaluator(it)
            calculateFinalPrice()
        }
        clUrgentAd.setOnClickListener {
            if (isSecondaryAdPromoOptionsPriceBubbleAnimationAllowed(ServiceTypeEnum.URGENT)) {
                genericViewAnimations.animatePriceBubble(currentContext, clUrgentAdPrice, llUrgentAdPrice)
            }
            coreAdPromoOptionClickEvaluator()
            secondaryAdPromoOptionClickEvaluator(it)
            calculateFinalPrice()
        }

        // Skips promotion entirely: the communicator view model is told the upsert succeeded, and
        // no purchase request is made.
        view.findViewById<LinearLayout>(R.id.ll_do_not_promote).setOnClickListener {
            adPromoteFragmentCommunicatorViewModel.triggerUpsertSuccess()
        }

        view.findViewById<ConstraintLayout>(R.id.cl_sms_top_ad_wrapper).apply {
            setOnClickListener {
                // Intent to send SMS with the top ADs SMS code.
                if (::smsCodesData.isInitialized) {
                    // ACTION_VIEW on an sms: URI with the sms_body extra opens a messaging app
                    // addressed to the stored phone number, with the top ad code prefilled.
                    val intent = Intent(Intent.ACTION_VIEW)
                    val data = Uri.parse("sms:" + smsCodesData.phoneNumber)
                    intent.data = data
                    intent.putExtra("sms_body", smsCodesData.topAdSMSCode)
                    startActivity(intent)
                }
            }
        }

        view.findViewById<ConstraintLayout>(R.id.cl_sms_urgent_ad_wrapper).apply {
            setOnClickListener {
                // Intent to send SMS with the urgent ADs SMS code.
                if (::smsCodesData.isInitialized) {
                    // Same as the top ad handler but with the urgent ad code; both send to the
                    // same smsCodesData phone number.
                    val intent = Intent(Intent.ACTION_VIEW)
                    val data = Uri.parse("sms:" + smsCodesData.phoneNumber)
                    intent.data = data
                    intent.putExtra("sms_body", smsCodesData.urgentAdSMSCode)
                    startActivity(intent)
                }
            }
        }

        val llPaymentButton = view.findViewById<LinearLayout>(R.id.ll_payment_button)
        // Payment tap. The total is recomputed from the current state, the option tags are
        // collected, and one of three paths follows. A total of 0.0 shows an error, a total
        // strictly below the wallet balance asks for wallet confirmation, and anything else buys
        // with "other". Example: with a wallet of 10.00, a total of 7.50 opens the popup, while a
        // total of exactly 10.00 goes straight to "other".
        llPaymentButton.setOnClickListener {
            val finalPrice = calculateFinalPrice()
            var adOptions = ArrayList<String>()
            // The click evaluators keep core and secondary selections exclusive, so only one
            // branch contributes. That is either a single core tag or every selected secondary tag
            // in selection order.
            if(currentlySelectedCoreAdOption != null) {
                adOptions.add(currentlySelectedCoreAdOption!!.tag.toString())
            } else if(currentlySelectedSecondaryAdOptions.isNotEmpty()) {
                currentlySelectedSecondaryAdOptions.forEach {
                    adOptions.add(it.tag.toString())
                }
            }
            // The exact zero comparison holds when no selected tag matched a loaded price. This
            // happens, for example, when pricing has not arrived yet or the last secondary option
            // was toggled off.
            if (0.0 == finalPrice) {
                // No option selected.
                requireActivity().supportFragmentManager.beginTransaction().add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(getString(R.string.ad_promote_no_promo_option_chosen_error))
                ).commit()
            } else if (finalPrice < walletAmount) {
                // Dims the activity's cl_generic container behind the popup; the dismiss listener
                // below restores it.
                val clGeneric = requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)

                val inflater: LayoutInflater =
                    requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val buyAdServicesViaWalletConfirmationCheckupPopupWindowView =
                    inflater.inflate(R.layout.popup_window_buy_ad_services_via_wallet_confirmation_checkup, null)
                val buyAdServicesViaWalletConfirmationCheckupPopupWindowContent = buyAdServicesViaWalletConfirmationCheckupPopupWindowView.findViewById<TextView>(R.id.tv_buy_packages_wallet_confirmation_content)
                // The message joins the confirmation text, the total with two decimals in
                // Locale.US, and the long currency name. A total of 7.5 becomes "7.50" whatever
                // the device locale is.
                val buyAdServicesViaWalletConfirmationCheckupPopupWindowContentText = getString(R.string.ad_promote_popup_window_fragment_wallet_buy_via_wallet_confirmation_checkup_message) + String.format(Locale.US, "%.2f", finalPrice) + getString(R.string.currency_longhand)
                buyAdServicesViaWalletConfirmationCheckupPopupWindowContent.text = buyAdServicesViaWalletConfirmationCheckupPopupWindowContentText
                // Focusable popup sized to its content and centered over the fragment's root view.
                val buyAdServicesViaWalletConfirmationCheckupPopupWindow = PopupWindow(buyAdServicesViaWalletConfirmationCheckupPopupWindowView, WRAP_CONTENT, WRAP_CONTENT, true)
                buyAdServicesViaWalletConfirmationCheckupPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
                // Runs whenever the popup is dismissed, whether from decline, confirm or
                // otherwise. It restores the background on the same cl_generic container that was
                // dimmed.
                buyAdServicesViaWalletConfirmationCheckupPopupWindow.setOnDismissListener {
                    val clMyAdsTabbed = requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                    genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clMyAdsTabbed)
                }
                val declineButton =
                    buyAdServicesViaWalletConfirmationCheckupPopupWindowView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_decline)
                declineButton.setOnClickListener {
                    buyAdServicesViaWalletConfirmationCheckupPopupWindow.dismiss()
                }
                val confirmButton =
                    buyAdServicesViaWalletConfirmationCheckupPopupWindowView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_confirm)
                // Dismisses first so the background is restored. It then buys with the wallet,
                // using the options collected at tap time and the adId current at confirmation.
                confirmButton.setOnClickListener {
                    buyAdServicesViaWalletConfirmationCheckupPopupWindow.dismiss()
                    paymentViewModel.buySingularAdServices(adId, "wallet", adOptions)
                }
            } else {
                // Any total not below the balance goes to the other payment method, including
                // every nonzero total while the balance is still the 0.00 default. The response
                // observer handles the returned URL.
                paymentViewModel.buySingularAdServices(adId, "other", adOptions)
            }
        }

        // Purchase response. first carries a URL-like string, and second an error pair whose
        // Boolean marks an unauthorized reply and whose second value is the message; first is
        // checked before second. This observer is bound to the host context's lifecycle rather
        // than to viewLifecycleOwner.
        paymentViewModel.buySingularAdServicesResponseMutableData.observe(context as LifecycleOwner) { response ->
            if (null != response.first) {

                val url = response.first
                // For this marker value the purchase is retried with "other". The options are
                // rebuilt from the selection at response time, not the one sent originally, and
                // adId is read at that moment too.
                if("other-payment-required" == url) {
                    // Retry the purchase with the "other" payment method.
                    var adOptions = ArrayList<String>()
                    if(currentlySelectedCoreAdOption != null) {
                        adOptions.add(currentlySelectedCoreAdOption!!.tag.toString())
                    } else if(currentlySelectedSecondaryAdOptions.isNotEmpty()) {
                        currentlySelectedSecondaryAdOptions.forEach {
                            adOptions.add(it.tag.toString())
                        }
                    }
                    paymentViewModel.buySingularAdServices(adId, "other", adOptions)
                } else if("/ads/my" == url) {
                    // Redirect back to MyAdsActivity.
                    val myAdsActivityIntent = Intent(view.context, MyAdsActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MyAdsActivity in the task and
                    // finishes the activities above it, instead of stacking a new copy.
                    myAdsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(myAdsActivityIntent)
                } else if(url?.contains("checkout.example") == true) {
                    // Open the checkout page in EShopWebViewActivity.
                    val eShopWebViewActivityIntent = Intent(view.context, EShopWebViewActivity::class.java)
                    eShopWebViewActivityIntent.putExtra("website", url)
                    startActivity(eShopWebViewActivityIntent)
                }
                else {
                    // Bad API response, show toast message.
                    requireActivity().supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(getString(R.string.error))
                    ).commit()
                }

            } else if (null != response.second) {

                // Unauthorized reply. LoginActivity receives the ad id along with extras that mark
                // this as an ad update in promotion that failed as unauthorized.
                if (response.second!!.first) {
                    // Unauthorized, redirect to LoginActivity.
                    val loginIntent = Intent(currentContext, LoginActivity::class.java)
                    loginIntent.putExtra("type", "adUpdate")
                    loginIntent.putExtra("adId", adId)
                    loginIntent.putExtra("isPromoting", true)
                    loginIntent.putExtra("isUnauthorized", true)
                    startActivity(loginIntent)
                } else {
                    // Bad API response.
                    requireActivity().supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(response.second!!.second)
                    ).commit()
                }

            }
        }

        // Pricing response; the nested first.first.second holds the service list. The total is
        // recomputed immediately so the current selection, gold by default, shows its price. Then
        // each service's price views are filled in.
        packagesViewModel.packagesPricingResponseMutableData.observe(context as LifecycleOwner) { response ->
            if (null != response.first) {
                // Replaces the list rather than merging, so each pricing response fully redefines
                // which services can be summed.
                servicesData = response.first!!.first.second!!
                this.calculateFinalPrice()
                // Each service type that has price views must map to its current and original
                // price TextView ids in the branches below.
                for (i in servicesData.indices) {
                    val serviceData = servicesData[i]
                    var viewCurrentServicePrice = 0
                    var viewOriginalServicePrice = 0
                    when (serviceData.type) {
                        ServiceTypeEnum.SILVER -> {
                            viewCurrentServicePrice = R.id.tv_silver_ad_current_price
                            viewOriginalServicePrice = R.id.tv_silver_ad_original_price
                        }
                        ServiceTypeEnum.GOLD -> {
                            viewCurrentServicePrice = R.id.tv_gold_ad_current_price
                            viewOriginalServicePrice = R.id.tv_gold_ad_original_price
                        }
                        ServiceTypeEnum.PLATINUM -> {
                            viewCurrentServicePrice = R.id.tv_platinum_ad_current_price
                            viewOriginalServicePrice = R.id.tv_platinum_ad_original_price
                        }
                        ServiceTypeEnum.FIRST_PAGE -> {
                            viewCurrentServicePrice = R.id.tv_first_page_ad_current_price
                            viewOriginalServicePrice = R.id.tv_first_page_ad_original_price
                        }
                        ServiceTypeEnum.PROMO -> {
                            viewCurrentServicePrice = R.id.tv_promo_ad_current_price
                            viewOriginalServicePrice = R.id.tv_promo_ad_original_price
                        }
                        ServiceTypeEnum.UP -> {
                            viewCurrentServicePrice = R.id.tv_up_ad_current_price
                            viewOriginalServicePrice = R.id.tv_up_ad_original_price
                        }
                        ServiceTypeEnum.URGENT -> {
                            viewCurrentServicePrice = R.id.tv_urgent_ad_current_price
                            viewOriginalServicePrice = R.id.tv_urgent_ad_original_price
                        }
                        // NONE has no price views, so continue moves on to the next service
                        // without touching any view.
                        ServiceTypeEnum.NONE -> {
                            // No price views for this service.
                            continue
                        }
                    }
                    // Current price with two decimals in Locale.US followed by the shorthand
                    // currency resource; 4.5 becomes "4.50".
                    view.findViewById<TextView>(viewCurrentServicePrice).text =
                        String.format(Locale.US, "%.2f", serviceData.currentPrice) + getString(
                            R.string.currency_shorthand
                        )
                    val tvOriginalServicePrice = view.findViewById<TextView>(viewOriginalServicePrice)
                    // Example: a current price of 4.00 with an original of 5.00 shows "5.00"
                    // struck through beside "4.00". An original of null, or of exactly 4.00, hides
                    // the original price view.
                    if (((null == serviceData.originalPrice) || (serviceData.currentPrice == serviceData.originalPrice))) {
                        // Original service price is the same as the current.
                        tvOriginalServicePrice.visibility = View.GONE
                    } else {
                        // Original service price is different from the current price so draw line over it and display it.
                        tvOriginalServicePrice.text = String.format(Locale.US, "%.2f", serviceData.originalPrice) + getString(R.string.currency_shorthand)
                        // The strike-through flag is added to the existing paint flags.
                        tvOriginalServicePrice.paintFlags = tvOriginalServicePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }
            } else if (null != response.second) {
                // Bad API response, redirect to MainActivity.
                val mainActivityIntent = Intent(view.context, MainActivity::class.java)
                // A pricing failure sends the user to MainActivity, started through the view's
                // context.
                view.context.startActivity(mainActivityIntent)
            }
        }

        // SMS code response. It stores smsCodesData, which lets both SMS click handlers act from
        // then on, and builds the two instruction texts and prices.
        adsViewModel.viewMyAdSMSCodeResponseMutableData.observe(context as LifecycleOwner) { response ->
            if (null != response.first) {

                val smsText = getString(R.string.ad_promote_sms_text)
                smsCodesData = response.first!!

                // Each instruction is the shared resource text followed by the code. Bold spans
                // use fixed offsets 0 to 12, 22 to 26, and 35 to the end. The last span covers
                // only the code when the resource text is exactly 35 characters long, and setSpan
                // throws if an end offset passes the text length.
                val topAdSmsText =
                    SpannableStringBuilder(smsText + smsCodesData.topAdSMSCode)
                topAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    0,
                    12,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                topAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    22,
                    26,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                topAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    35,
                    topAdSmsText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.findViewById<TextView>(R.id.tv_sms_top_ad_vital_data).text =
                    topAdSmsText

                // Built the same way as the top ad text, so the same fixed offsets apply, with the
                // urgent code appended instead.
                val urgentAdSmsText =
                    SpannableStringBuilder(smsText + smsCodesData.urgentAdSMSCode)
                urgentAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    0,
                    12,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                urgentAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    22,
                    26,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                urgentAdSmsText.setSpan(
                    object : TypefaceSpan(null as String?) {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                        }
                    },
                    35,
                    urgentAdSmsText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.findViewById<TextView>(R.id.tv_sms_urgent_ad_vital_data).text =
                    urgentAdSmsText

                // The top and urgent SMS options both show the single smsCodesData.price,
                // formatted like the service prices.
                view.findViewById<TextView>(R.id.tv_sms_top_ad_price).text =
                    String.format(
                        Locale.US,
                        "%.2f",
                        smsCodesData.price
                    ) + currentContext.getString(R.string.currency_shorthand)

                view.findViewById<TextView>(R.id.tv_sms_urgent_ad_price).text =
                    String.format(
                        Locale.US,
                        "%.2f",
                        smsCodesData.price
                    ) + currentContext.getString(R.string.currency_shorthand)
            } else if (null != response.second) {
                // Bad API response, redirect to MainActivity.
                val mainActivityIntent = Intent(view.context, MainActivity::class.java)
                view.context.startActivity(mainActivityIntent)
            }
        }

        // The only observer bound to viewLifecycleOwner. Each id triggers a pricing request; the
        // SMS code request goes out only for ids above 0, so with 0 the SMS texts stay unset and
        // SMS taps do nothing.
        adPromoteFragmentCommunicatorViewModel.setIdMutableLiveData.observe(
            viewLifecycleOwner, Observer {
                adId = it
                packagesViewModel.packagesPricing(it)
                if(adId > 0) {
                    adsViewModel.viewMyAdSMSCode(adId)
                }
            }
        )

        // Only a successful response updates walletAmount. An error leaves the previous value,
        // 0.00 at first, which sends every nonzero purchase to the other payment method.
        userViewModel.walletAmountResponseMutableData.observe(view.context as LifecycleOwner) { response ->
            if (null != response.first) {
                // Store the wallet amount for the payment decision.
                walletAmount = response.first!!
            }
        }

        // Sent after the wallet observer is registered so that its result is received.
        userViewModel.walletAmount()
    }

    /**
     * Rebuilds the selected tag list from both groups. It sums the currentPrice of each loaded
     * service whose ServiceTypeEnum.getString value is in that list, writes the sum to the total
     * view and returns it. Example: gold selected with a gold price of 5.0 returns 5.0. A tag that
     * matches no service adds nothing, and several entries of one type would each be added.
     */
    private fun calculateFinalPrice() : Double {
        var adOptions = ArrayList<String>()
        if(currentlySelectedCoreAdOption != null) {
            adOptions.add(currentlySelectedCoreAdOption!!.tag.toString())
        }
        for(i in currentlySelectedSecondaryAdOptions.indices) {
            adOptions.add(currentlySelectedSecondaryAdOptions[i].tag.toString())
        }
        var servicesSum = 0.0
        for(i in servicesData.indices) {
            if(adOptions.contains(ServiceTypeEnum.getString(servicesData[i].type))) {
                servicesSum += servicesData[i].currentPrice
            }
        }
        // The text is the left parenthesis resource, the sum with two decimals in Locale.US, the
        // shorthand currency and the right parenthesis; an empty selection shows 0.00.
        tvPaymentFinalPrice.text = currentContext.getString(R.string.left_parenthesis) + String.format(Locale.US, "%.2f", servicesSum) + currentContext.getString(R.string.currency_shorthand) + currentContext.getString(R.string.right_parenthesis)
        return servicesSum
    }

    /**
     * The result is true when nothing core is selected. It is false only when the tapped type's
     * lowercase string equals the selected view's tag, which prevents re-animating an option that is already
     * selected.
     */
    private fun isCoreAdPromoOptionsPriceBubbleAnimationAllowed(serviceType: ServiceTypeEnum): Boolean {
        return if(currentlySelectedCoreAdOption != null) {
            // tag is an Any? compared with a String, so a view whose tag is not exactly that
            // string always counts as a different option.
            serviceType.toString().lowercase() != currentlySelectedCoreAdOption!!.tag
        } else {
            true
        }
    }

    /**
     * True when no selected secondary view carries the tapped type's lowercase name as its tag.
     * With promo already selected, tapping promo returns false, so deselecting never animates the
     * bubble.
     */
    private fun isSecondaryAdPromoOptionsPriceBubbleAnimationAllowed(serviceType: ServiceTypeEnum): Boolean {
        return currentlySelectedSecondaryAdOptions.none { serviceType.toString().lowercase() == it.tag }
    }

    /**
     * Applies bold spans to the static option descriptions. The lateinit TextViews must be
     * assigned first, which is why onViewCreated calls this after the lookups. The font itself is
     * resolved from currentContext each time a span is drawn.
     */
    private fun buildTexts() {

        val silverAdSecondParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_silver_text))
        // Offsets are hard-coded per string resource. Changing or translating a resource text
        // shifts which characters are bold, and an end past the text length makes setSpan throw.
        // Here, 0 to 13 marks the first thirteen characters.
        silverAdSecondParagraph.setSpan(
            object: TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                }
            },
            0,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvSilverAdSecondParagraph.text = silverAdSecondParagraph

        val goldAdFirstParagraph = SpannableStringBuilder(getString(R.string.ad_promote_gold_text_1))
        goldAdFirstParagraph.setSpan(
            object: TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                }
            },
            17,
            23,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvGoldAdFirstParagraph.text = goldAdFirstParagraph

        val goldAdSecondParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_gold_text_2))
        goldAdSecondParagraph.setSpan(
            object: TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                }
            },
            0,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvGoldAdSecondParagraph.text = goldAdSecondParagraph

        val goldAdThirdParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_gold_text_3))
        goldAdThirdParagraph.setSpan(
            object: TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(ResourcesCompat.getFont(currentContext, R.font.opensans700), Typeface.NORMAL)
                }
            },
            0,
            5,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvGoldAdThirdParagraph.text = goldAdThirdParagraph

        val platinumAdFirstParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_platinum_text_1))
        platinumAdFirstParagraph.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            16,
            23,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPlatinumAdFirstParagraph.text = platinumAdFirstParagraph

        val platinumAdSecondParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_platinum_text_2))
        platinumAdSecondParagraph.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            14,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The second platinum paragraph gets two bold ranges, 0 to 14 and 37 to 52, both fixed
        // like the others.
        platinumAdSecondParagraph.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            37,
            52,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPlatinumAdSecondParagraph.text = platinumAdSecondParagraph

        val platinumAdThirdParagraph =
            SpannableStringBuilder(getString(R.string.ad_promote_platinum_text_3))
        platinumAdThirdParagraph.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            7,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPlatinumAdThirdParagraph.text = platinumAdThirdParagraph

        val firstPageAd =
            SpannableStringBuilder(getString(R.string.ad_promote_first_page))
        firstPageAd.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            14,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvFirstPageAd.text = firstPageAd

        val promoAd =
            SpannableStringBuilder(getString(R.string.ad_promote_promo))
        promoAd.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            14,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPromoAd.text = promoAd

        val upAd =
            SpannableStringBuilder(getString(R.string.ad_promote_up))
        upAd.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            11,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvUpAd.text = upAd

        val urgentAd =
            SpannableStringBuilder(getString(R.string.ad_promote_urgent))
        urgentAd.setSpan(
            object : TypefaceSpan(null as String?) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = Typeface.create(
                        ResourcesCompat.getFont(currentContext, R.font.opensans700),
                        Typeface.NORMAL
                    )
                }
            },
            0,
            7,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvUrgentAd.text = urgentAd
    }

    /**
     * Toggles one secondary option when given its view, or deselects all of them when called
     * without one. For a view, the tag picks its images and header, and the current membership
     * decides the direction. A selected option turns gray with the gray cup and leaves the list;
     * an unselected one turns white with the white cup and joins it. A tag matching none of the
     * four types changes no visuals but is still toggled.
     */
    @SuppressLint("SetTextI18n")
    private fun secondaryAdPromoOptionClickEvaluator(clView: View? = null) {
        if (null != clView) {
            val clViewConstraintLayout = clView as ConstraintLayout
            // Views do not override equals, so this any check and contains below both test
            // identity.
            val isAlreadySelected = currentlySelectedSecondaryAdOptions.any{ it == clViewConstraintLayout }
            var ivSelectedOption: ImageView? = null
            ivSelectedOption =
                if (clViewConstraintLayout.tag == ServiceTypeEnum.FIRST_PAGE.toString().lowercase()) ivFirstPageAdSelected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.PROMO.toString().lowercase()) ivPromoAdSelected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.UP.toString().lowercase()) ivUpAdSelected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.URGENT.toString().lowercase()) ivUrgentAdSelected
                else null
            var ivUnselectedOption: ImageView? = null
            ivUnselectedOption =
                if (clViewConstraintLayout.tag == ServiceTypeEnum.FIRST_PAGE.toString().lowercase()) ivFirstPageAdUnselected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.PROMO.toString().lowercase()) ivPromoAdUnselected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.UP.toString().lowercase()) ivUpAdUnselected
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.URGENT.toString().lowercase()) ivUrgentAdUnselected
                else null
            var tvSelectedOptionHeader: TextView? = null
            tvSelectedOptionHeader =
                if (clViewConstraintLayout.tag == ServiceTypeEnum.FIRST_PAGE.toString().lowercase()) tvFirstPageAd
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.PROMO.toString().lowercase()) tvPromoAd
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.UP.toString().lowercase()) tvUpAd
                else if (clViewConstraintLayout.tag == ServiceTypeEnum.URGENT.toString().lowercase()) tvUrgentAd
                else null

            // A null header means the tag matched none of the four secondary types.
            if (null != tvSelectedOptionHeader) {
                if (isAlreadySelected) {
                    tvSelectedOptionHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_4))
                    tvSelectedOptionHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_cup_gray,
                        0,
                        0,
                        0
                    )
                } else {
                    tvSelectedOptionHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    tvSelectedOptionHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_cup_white,
                        0,
                        0,
                        0
                    )
                }
            }

            // changeBackground receives true when the option is becoming selected and false when
            // it is being deselected.
            if (null != ivSelectedOption && null != ivUnselectedOption) {
                genericViewAnimations.changeBackground(ivSelectedOption, ivUnselectedOption, !isAlreadySelected)
            }

            // Membership changes after the visuals, because isAlreadySelected was computed from
            // the list as it was before this tap.
            if(currentlySelectedSecondaryAdOptions.contains(clViewConstraintLayout)) {
                currentlySelectedSecondaryAdOptions.remove(clViewConstraintLayout)
            } else {
                currentlySelectedSecondaryAdOptions.add(clViewConstraintLayout)
            }
        }

        // Runs only when something is selected, so a core tap with no secondary selection does
        // nothing here.
        if (null == clView && currentlySelectedSecondaryAdOptions.isNotEmpty()) {
            // Recursively de-select previous options.
            val currentlySelectedSecondaryAdOptionsCopy = ArrayList(currentlySelectedSecondaryAdOptions)
            currentlySelectedSecondaryAdOptionsCopy.forEach { currentlySelectedSecondaryAdOptionView ->
                secondaryAdPromoOptionClickEvaluator(currentlySelectedSecondaryAdOptionView)
            }
        }
    }

    /**
     * Moves the core selection to the given view, or clears it when called without one. First the
     * previous selection is greyed out by tag: images, header, paragraphs and gray icons. Then the
     * new one is lit in white with white icons, and finally the field is replaced. A core option
     * cannot be toggled off by tapping it again; only a secondary tap clears it.
     */
    @SuppressLint("SetTextI18n")
    private fun coreAdPromoOptionClickEvaluator(clView: View? = null) {
        // De select currently selected core AD option.
        if (null != currentlySelectedCoreAdOption) {
            // Avoid re-selecting the currently selected option.
            if (null != clView && currentlySelectedCoreAdOption!!.tag == clView.tag) {
                // Returning here also skips the final assignment, so the field and all visuals
                // stay as they were.
                return
            }

            // Tags are matched against the lowercased toString of each core constant. A tag
            // matching none of them changes no visuals here, but the field is still replaced at
            // the end.
            if (currentlySelectedCoreAdOption!!.tag == ServiceTypeEnum.SILVER.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivSilverAdSelected, ivSilverAdUnselected, false)

                tvSilverAdHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_4))

                tvSilverAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvSilverAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_gray,
                    0,
                    0,
                    0
                )
                tvSilverAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvSilverAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_gray_3,
                    0,
                    0,
                    0
                )
            } else if (currentlySelectedCoreAdOption!!.tag == ServiceTypeEnum.GOLD.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivGoldAdSelected, ivGoldAdUnselected, false)

                tvGoldAdHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_4))

                tvGoldAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvGoldAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_gray,
                    0,
                    0,
                    0
                )
                tvGoldAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvGoldAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_gray_3,
                    0,
                    0,
                    0
                )
                tvGoldAdThirdParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvGoldAdThirdParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_cup_gray,
                    0,
                    0,
                    0
                )
            } else if (currentlySelectedCoreAdOption!!.tag == ServiceTypeEnum.PLATINUM.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivPlatinumAdSelected, ivPlatinumAdUnselected, false)

                tvPlatinumAdHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_4))

                tvPlatinumAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvPlatinumAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_gray,
                    0,
                    0,
                    0
                )
                tvPlatinumAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvPlatinumAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_gray_3,
                    0,
                    0,
                    0
                )
                tvPlatinumAdThirdParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_4
                    )
                )
                tvPlatinumAdThirdParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_cup_gray,
                    0,
                    0,
                    0
                )
            }
        }

        // With no view, as on a secondary tap, nothing is lit and the field below becomes null.
        if (null != clView) {
            // Select new core AD option.
            if (clView.tag == ServiceTypeEnum.SILVER.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivSilverAdSelected, ivSilverAdUnselected, true)

                tvSilverAdHeader.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )

                tvSilverAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvSilverAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_white,
                    0,
                    0,
                    0
                )
                tvSilverAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvSilverAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_white,
                    0,
                    0,
                    0
                )
            } else if (clView.tag == ServiceTypeEnum.GOLD.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivGoldAdSelected, ivGoldAdUnselected, true)

                tvGoldAdHeader.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

                tvGoldAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvGoldAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_white,
                    0,
                    0,
                    0
                )
                tvGoldAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvGoldAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_white,
                    0,
                    0,
                    0
                )
                tvGoldAdThirdParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvGoldAdThirdParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_cup_white,
                    0,
                    0,
                    0
                )
            }  else if (clView.tag == ServiceTypeEnum.PLATINUM.toString().lowercase()) {
                genericViewAnimations.changeBackground(ivPlatinumAdSelected, ivPlatinumAdUnselected, true)

                tvPlatinumAdHeader.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )

                tvPlatinumAdFirstParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvPlatinumAdFirstParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rocket_white,
                    0,
                    0,
                    0
                )
                tvPlatinumAdSecondParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvPlatinumAdSecondParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reload_white,
                    0,
                    0,
                    0
                )
                tvPlatinumAdThirdParagraph.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                tvPlatinumAdThirdParagraph.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_cup_white,
                    0,
                    0,
                    0
                )
            }
        }
        // The nullable cast accepts null, which is how a secondary tap clears the core selection;
        // any view passed in must be a ConstraintLayout.
        currentlySelectedCoreAdOption = clView as ConstraintLayout?
    }

    companion object {
        /**
         * Takes no arguments; the ad id reaches the fragment through setIdMutableLiveData on the
         * communicator view model instead.
         */
        @JvmStatic
        fun newInstance() = AdPromoteFragment()
    }
}
