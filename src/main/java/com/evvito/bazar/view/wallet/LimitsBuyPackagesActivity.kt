/*
 * Shows promotional limit packages for the real-estate category, each with an on/off switch and a
 * price, and lets the user buy the chosen ones from the wallet or by another method. onCreate
 * inflates the body into GenericActivity's stub, shows a loader, and asks for the wallet balance
 * and the category tree. The tree yields the real-estate category id, which is used to request
 * pricing; the pricing response builds one row per package and hides the loader. Each switch's
 * LiveData calls calculateTotalPrice, which updates the shared chosenKeys, keyToPriceMap and
 * totalPrice. The buy button compares totalPrice with the last balance received, and the payment
 * response decides where to go next: own ads, web view, login or a feedback message.
 */
package com.evvito.bazar.view.wallet

import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.wallet.BuyLimitsPackagesTypeEnum
import com.evvito.bazar.entity.wallet.BuyPackagesMethodEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.EShopWebViewActivity
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.PaymentViewModel
import com.evvito.bazar.viewModel.UserViewModel

import java.util.Locale

/**
 * Relies on GenericActivity's layout for vs_generic, cl_generic and the fragment containers that
 * onCreate looks up by id.
 */
class LimitsBuyPackagesActivity : GenericActivity() {

    /**
     * Sum of the selected packages' prices, rebuilt from scratch by calculateTotalPrice; the buy
     * button treats exactly 0.0 as nothing chosen.
     */
    private var totalPrice: Double = 0.0
    /**
     * Assigned in onCreate before any switch row exists, so calculateTotalPrice can always reach
     * it.
     */
    private lateinit var tvBuyPackagesFinalPrice: TextView
    /**
     * Maps a package index to its price, filled while rows are built; a repeated index overwrites
     * the earlier price.
     */
    private val keyToPriceMap = HashMap<String, Double>()
    /**
     * Indices of switched-on packages in toggle order, passed as-is to buyPromoPackages; checking
     * a switch twice without an uncheck between adds its index twice.
     */
    private val chosenKeys = ArrayList<String>()
    /**
     * Obtained through viewModels so the StubLoaderFragment added below shares the same instance;
     * triggerDisplay(true) shows the loader at start and triggerDisplay(false) hides it once
     * pricing arrives.
     */
    private val stubLoaderFragmentCommunicatorViewModel by viewModels<StubLoaderFragmentCommunicatorViewModel>()

    // region life-cycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        // region initialisations

        super.onCreate(savedInstanceState)

        // The container must be visible for the loader fragment inside it to appear.
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE
        // Added only on first creation, because after recreation the fragment manager restores it
        // and a second add would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, StubLoaderFragment.newInstance()).commit()

        // The body layout goes into the stub before any findViewById for its ids, such as
        // tv_buy_packages_final_price below, which would otherwise return null.
        val viewStubGeneric = findViewById<ViewStub>(R.id.vs_generic)
        viewStubGeneric.layoutResource = R.layout.activity_limits_buy_packages
        viewStubGeneric.inflate()

        // The same first-creation guard keeps a single top bar, which carries the header string.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.wallet_limits_buy_limits_packages_header))).commit()

        // Generated switch view id to package index; captured by the switch observers created in
        // the pricing callback.
        val xmlIdToKeyMap = HashMap<Int, String>()

        // region view models

        val userViewModel = UserViewModel(this)
        // These view models are built directly with the activity and are used only through the
        // observers and calls set up in this method.
        val paymentViewModel = PaymentViewModel(this)
        val categoryViewModel = CategoryViewModel(this)
        val packagesViewModel = PackagesViewModel(this)

        // endregion

        // region widgets

        tvBuyPackagesFinalPrice = findViewById(R.id.tv_buy_packages_final_price)
        // Stays hidden until calculateTotalPrice finds a non-zero sum.
        tvBuyPackagesFinalPrice.visibility = View.GONE

        // endregion

        // endregion


        var walletAmount = 0.0

        // One helper handles both the dimming when the popup opens and the restoring when it
        // closes.
        val viewAnims = GenericViewAnimations()

        // Three outcomes, decided by totalPrice against walletAmount as last received.
        findViewById<LinearLayout>(R.id.ll_buy_packages_button).setOnClickListener {

            // An exact 0.0 comparison works because the total is reset to 0.0 and rebuilt from
            // stored prices; nothing is bought and a feedback message is shown instead.
            if (0.0 == totalPrice) {

                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.buy_packages_error_choice_required_text))).commit()

            } else if (totalPrice < walletAmount) {

                // region pop-up window settings

                val generic = findViewById<ConstraintLayout>(R.id.cl_generic)
                // Dims the screen behind the popup; the dismiss listener below reverses it.
                viewAnims.triggerBackgroundAnimation(R.color.transparent_45_pct_black, generic)


                // Inflated with a null parent because the PopupWindow hosts the view.
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView = inflater.inflate(R.layout.popup_window_buy_ad_services_via_wallet_confirmation_checkup, null)
                val width = LinearLayout.LayoutParams.WRAP_CONTENT

                // The message appends the raw Double text, so 15.5 shows as 15.5, not the
                // two-decimal form used in the rows.
                popupView.findViewById<TextView>(R.id.tv_buy_packages_wallet_confirmation_content).text = getString(R.string.buy_packages_via_wallet_confirmation_prefix) + "$totalPrice" + getString(R.string.currency_longhand)

                // create a focusable PopupWindow with the given layout and correct size
                val popupWindow = PopupWindow(popupView, width, width, true)
                // The fourth constructor argument makes the popup focusable; it is centred over
                // cl_generic.
                popupWindow.showAtLocation(findViewById<View>(R.id.cl_generic), Gravity.CENTER, 0, 0)

                // Runs on every dismissal, whether by decline, confirm or otherwise, so the
                // dimming is undone in each case.
                popupWindow.setOnDismissListener {
                    val generic = findViewById<ConstraintLayout>(R.id.cl_generic)
                    viewAnims.triggerBackgroundAnimation(R.color.transparent_100_pct_white, generic)
                }
                popupView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_decline).setOnClickListener {
                    popupWindow.dismiss()
                }

                // Dismisses first so the background resets, then sends the live chosenKeys list
                // with the WALLET method; the result arrives in the observer below.
                popupView.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_confirm).setOnClickListener {
                    popupWindow.dismiss()
                    paymentViewModel.buyPromoPackages(BuyPackagesMethodEnum.WALLET, chosenKeys)
                }

                // endregion

            } else {

                // Reached when the total equals or exceeds the balance: 50.0 against a balance of
                // 50.0 comes here without a confirmation popup.
                paymentViewModel.buyPromoPackages(BuyPackagesMethodEnum.OTHER, chosenKeys)

            }

        }

        // The response is a pair: first holds success data whose own first element is a redirect
        // URL, second holds an error pair of (not-logged-in flag, message).
        paymentViewModel.buyPromoPackagesResponseMutableData.observe(this) {

            if (null != it.first) {

                val url = it.first?.first

                // An exact path match opens the own-ads screen; a URL containing the given host
                // fragment opens the web view; any other URL does nothing.
                if ("/ads/my" == url) {

                    val intent = Intent(this, MyAdsActivity::class.java)
                    startActivity(intent)

                } else if (url?.contains("e-shop.example") == true) {

                    val intent = Intent(this, EShopWebViewActivity::class.java)
                    // The web view reads the target address from the "website" extra.
                    intent.putExtra("website", url)
                    startActivity(intent)

                }

            } else if (null != it.second) {

                if (it.second!!.first) { // user not logged in

                    val intent = Intent(this, LoginActivity::class.java)
                    // CLEAR_TOP removes activities above an existing LoginActivity in the task;
                    // the "type" extra carries limitsBuyPackages for that screen to read.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", "limitsBuyPackages")
                    startActivity(intent)

                } else {

                    // Any other error shows the server's message in the bottom container.
                    supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!.second)).commit()

                }

            }

        }

        // Written by whichever category-tree route arrives and read in the pricing observer to
        // filter items, so pricing is only requested after it has been set.
        var realEstateCategoryId = 0

        categoryViewModel.categoryTreeSerializableMutableList.observe(this) {
            if (null != it.first) {
                val tree = it.first as CategoryTreeSerializable
                // The slug must be present in the tree; a null lookup throws at the !! here.
                realEstateCategoryId = tree.findIdBySlug(getString(R.string.categories_real_estate_slug))!!

                // The first pricing argument is null; only the category id is supplied.
                packagesViewModel.packagesPricing(null, realEstateCategoryId)
            }
        }

        packagesViewModel.packagesPricingResponseMutableData.observe(this) {
            if (null != it.first) {

                // The success data is a triple whose third element is the list of package items.
                val data = it.first!!.third

                // Hides the loader before the rows are built.
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(status = false)

                val llWrapper = findViewById<LinearLayout>(R.id.ll_buy_packages_wrapper)


                // Each matched item appends one row to the wrapper; headers are added only with a
                // zone's _10 item, so a header sits above a zone's other tiers only if the data
                // lists _10 first.
                data.forEach { packagesItem ->

                    // region LinearLayout.LayoutParams

                    val llTmp = LinearLayout(this)
                    // The row container fills its parent with a 7 dp gap above and below.
                    llTmp.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        // Dp values use the system display metrics; at a density of 2.0, 7 dp
                        // becomes 14 px.
                        topMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, Resources.getSystem().displayMetrics)).toInt()
                        bottomMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, Resources.getSystem().displayMetrics)).toInt()
                    }

                    // endregion

                    val switchCompat = BazaarSwitchCompatCheckboxView(this)
                    // A generated id lets findViewById and xmlIdToKeyMap reach this switch later.
                    switchCompat.id = View.generateViewId()

                    // A wrapping flex row that pushes its single child, the price, to the end
                    // edge.
                    val table = FlexboxLayout(this)
                    table.layoutParams = FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.MATCH_PARENT,
                        FlexboxLayout.LayoutParams.MATCH_PARENT
                    )
                    table.flexDirection = FlexDirection.ROW
                    table.flexWrap = FlexWrap.WRAP

                    table.justifyContent = JustifyContent.FLEX_END
                    table.alignItems = AlignItems.FLEX_END

                    // region 3 columns

                    val tvFinalPrice = TextView(this)
                    // TextView.textSize is in sp.
                    tvFinalPrice.textSize = 20F
                    tvFinalPrice.setTextColor(ContextCompat.getColor(this, R.color.blue_2))
                    tvFinalPrice.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.opensans400), Typeface.NORMAL))

                    val tvPackageTitle = TextView(this)
                    tvPackageTitle.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The 25 dp top margin separates one zone's header from the rows above it.
                        topMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics)).toInt()
                    }
                    tvPackageTitle.textSize = 22F
                    tvPackageTitle.setTextColor(ContextCompat.getColor(this, R.color.gray_1))
                    tvPackageTitle.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.opensans700), Typeface.NORMAL))

                    val tvPackageDuration = TextView(this)
                    tvPackageDuration.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics)).toInt()
                        bottomMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics)).toInt()
                    }
                    tvPackageDuration.textSize = 13F
                    tvPackageDuration.setTextColor(ContextCompat.getColor(this, R.color.gray_2))
                    tvPackageDuration.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.opensans400), Typeface.ITALIC))

                    // Only items in the real-estate category get a row; others skip the when.
                    if (packagesItem.category == realEstateCategoryId) {

                        // The index is compared with strings from
                        // BuyLimitsPackagesTypeEnum.getString, giving four tiers in each of three
                        // zones.
                        when (packagesItem.index) {


                            // The first tier of zone 1 also adds the zone header and duration
                            // lines before its row.
                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_1_10) -> {
                                tvPackageTitle.text = getString(R.string.wallet_limits_buy_packages_real_estate_zone_1_header)
                                tvPackageDuration.text = getString(R.string.wallet_limits_buy_packages_zone_1_title)

                                llWrapper.addView(tvPackageTitle)
                                llWrapper.addView(tvPackageDuration)

                                // Two decimals with Locale.US keep a dot as the separator on any
                                // device: a price of 12.5 shows as 12.50 followed by the short
                                // currency sign.
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                // The label inside the switch's own layout gets the styled
                                // spannable.
                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_1_10))
                                // The switch comes first and the price second in the row, and the
                                // row goes into the wrapper after any header.
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            // Later tiers add only a row, with no header of their own.
                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_1_30) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_1_30))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_1_50) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_1_50))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_1_100) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_1_100))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }


                            // Zone 2 starts with its own header and duration lines.
                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_2_10) -> {
                                tvPackageTitle.text = getString(R.string.wallet_limits_buy_packages_real_estate_zone_2_header)
                                tvPackageDuration.text = getString(R.string.wallet_limits_buy_packages_zone_2_title)

                                llWrapper.addView(tvPackageTitle)
                                llWrapper.addView(tvPackageDuration)

                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_2_10))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_2_30) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_2_30))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_2_50) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_2_50))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_2_100) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_2_100))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }


                            // Zone 3 starts with its own header and duration lines.
                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_3_10) -> {
                                tvPackageTitle.text = getString(R.string.wallet_limits_buy_packages_real_estate_zone_3_header)
                                tvPackageDuration.text = getString(R.string.wallet_limits_buy_packages_zone_3_title)

                                llWrapper.addView(tvPackageTitle)
                                llWrapper.addView(tvPackageDuration)

                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_3_10))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_3_30) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_3_30))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_3_50) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_3_50))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }

                            BuyLimitsPackagesTypeEnum.getString(BuyLimitsPackagesTypeEnum.ZONE_3_100) -> {
                                tvFinalPrice.text = "%.2f".format(Locale.US, packagesItem.price.toDouble()) + getString(R.string.currency_shorthand)
                                table.addView(tvFinalPrice)

                                switchCompat.findViewById<TextView>(R.id.tv_switch_compat_label).text =
                                    buildSpannableStringBuilder(getString(R.string.wallet_limits_buy_packages_zone_3_100))
                                llTmp.addView(switchCompat)
                                llTmp.addView(table)

                                llWrapper.addView(llTmp)
                            }


                            else -> return@forEach
                        }

                    }

                    // endregion

                    keyToPriceMap[packagesItem.index] = packagesItem.price.toDouble()

                    // Links the switch id to its package index for calculateTotalPrice.
                    xmlIdToKeyMap[switchCompat.id] = packagesItem.index

                    // Finds the switch that was just added and observes its checked state; every
                    // toggle passes the mapped index on. The observer follows the activity's
                    // lifecycle.
                    findViewById<BazaarSwitchCompatCheckboxView>(switchCompat.id).communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(this) { isPackageSelected ->
                        calculateTotalPrice(isPackageSelected, xmlIdToKeyMap[switchCompat.id])
                    }

                }

            }

        }

        // first carries the balance, or null when it could not be read.
        userViewModel.walletAmountResponseMutableData.observe(this) {

            if (null != it.first) {

                // The buy click listener captures this local, so a click made before it arrives
                // compares against 0.0.
                walletAmount = it.first!!

                val tvWalletAmount = findViewById<TextView>(R.id.tv_buy_packages_wallet_amount)

                // A zero balance is drawn in red with a red border.
                if (0.0 == walletAmount) {
                    tvWalletAmount.setTextColor(ContextCompat.getColor(this, R.color.red_1))
                    tvWalletAmount.background = ContextCompat.getDrawable(this, R.drawable.background_border_squircle_red)
                }

                // region set currency style

                val walletAmountString = it.first.toString() + getString(R.string.currency_longhand)
                // Doubles the text size from the start up to four characters before the end; in a
                // 10-character string, characters 0 to 5 are enlarged.
                val spannable = SpannableString(walletAmountString)
                spannable.setSpan(
                    RelativeSizeSpan(2F),
                    0, walletAmountString.length - 4, 0
                )
                tvWalletAmount.text = spannable

                // endregion

            }

        }

        // The loader is shown before both requests and is hidden only by a successful pricing
        // response.
        stubLoaderFragmentCommunicatorViewModel.triggerDisplay(status = true)

        // The balance only affects the buy button, so it can arrive before or after the pricing.
        userViewModel.walletAmount()
        // The callback does the same work as the tree observer above: it finds the real-estate id
        // and then requests pricing.
        categoryViewModel.getCategoryTree {
            realEstateCategoryId = it.findIdBySlug(getString(R.string.categories_real_estate_slug))!!

            packagesViewModel.packagesPricing(null, realEstateCategoryId)
        }

    }


    // endregion

    // region main methods

    private fun calculateTotalPrice(isChecked: Boolean, chosenKey: String?) {

        // A null key (a switch missing from the map) leaves the selection unchanged, but the total
        // is still recomputed.
        if (null != chosenKey) {

            if (isChecked) {
                chosenKeys.add(chosenKey)
            } else {
                // remove drops only the first matching entry.
                chosenKeys.remove(chosenKey)
            }

        }

        // Recomputing over the whole list, instead of adding or subtracting one price, keeps the
        // total consistent with chosenKeys and keyToPriceMap.
        totalPrice = 0.0

        for (i in 0 until chosenKeys.size) {
            // Keys with no recorded price add nothing.
            val price = keyToPriceMap[chosenKeys[i]]

            if (null != price) {
                totalPrice += keyToPriceMap[chosenKeys[i]]!!
            }

        }

        // Hidden when the sum is zero.
        tvBuyPackagesFinalPrice.visibility = if (0.0 == totalPrice) View.GONE else View.VISIBLE
        // Whole totals drop the decimals: 15.0 % 1 is 0, so it shows as (15 plus the currency
        // sign); 15.5 shows as (15.50 plus the sign).
        tvBuyPackagesFinalPrice.text =
            getString(R.string.left_parenthesis) +
                    (if (0.0 == totalPrice % 1) totalPrice.toInt() else "%.2f".format(Locale.US, totalPrice)) +
                    getString(R.string.currency_shorthand) +
                    getString(R.string.right_parenthesis)

    }

    /**
     * Puts a ClickableSpan from index 7 to the end of the label, used only for bold gray styling
     * because its click does nothing; a label must be at least seven characters long for that
     * range to be valid.
     */
    private fun buildSpannableStringBuilder(localLabel: String): SpannableStringBuilder {
        val firstPart = localLabel
        val spannable = SpannableStringBuilder(firstPart)
        spannable.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // super applies the link colour and underline first, and the lines below
                    // override them.
                    super.updateDrawState(ds)

                    ds.typeface = ResourcesCompat.getFont(this@LimitsBuyPackagesActivity, R.font.opensans700)
                    ds.color = ContextCompat.getColor(this@LimitsBuyPackagesActivity, R.color.gray_2)
                    // TextPaint.textSize is in pixels, unlike the sp values set on the TextViews
                    // above.
                    ds.textSize = 50F

                    // Removes the underline that super adds.
                    ds.isUnderlineText = false
                }

                // Left empty, so tapping the label does nothing through this span.
                override fun onClick(view: View) {
                }
            }, 7 /* skip first 7 chars*/, firstPart.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    // endregion

}
