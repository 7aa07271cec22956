/*
 * Lets the user pick one paid extra for a newly created or updated ad: either a single additional
 * ad or a package of ads within one of up to three zones. Data arrives in a chain. The
 * activity-scoped communicator emits the zone count and the ad's response data, which triggers a
 * category-tree request; the tree triggers a pricing request; the pricing response builds the
 * package elements and preselects the single-ad option. The zone switches show or hide package
 * elements by tag. Clicks on the single ad or on a package share four nullable view-ID fields plus
 * finalPrice and finalService, which the payment button reads to choose between the wallet path
 * and the other payment path.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.adUpsert.AdLimitData
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.viewCommunicators.adUpsert.AdLimitsFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.CategoryViewModel
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.PaymentViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.util.Locale

/**
 * Each selectable option is a pair of stacked background images (selected and unselected) plus a
 * header and a price text. "Selected" means the IDs of those four views are held in
 * currentlySelectedBackgroundId, currentlyUnselectedBackgroundId, currentHeaderId and
 * currentPriceId.
 */
class AdLimitsFragment : Fragment(R.layout.fragment_ad_limits) {

    /**
     * Scoped to the host activity through activityViewModels, so it is shared with whatever else
     * in that activity emits the zone count and ad data this fragment waits for.
     */
    private val adLimitsFragmentCommunicatorViewModel: AdLimitsFragmentCommunicatorViewModel by activityViewModels()
    /**
     * Maps a zone index to the tags of the package elements generated for that zone.
     * generateZoneLimitElement fills it and reevaluateLimitElements reads it to toggle visibility.
     * Elements are found by tag, so each zone and ads-count pair is expected to be unique.
     */
    private val packagesZonesToViewTagsMap = HashMap<Int, ArrayList<String>>()
    /**
     * Assigned from requireContext in onViewCreated and used by the price-bubble animations, which
     * run later inside click handlers.
     */
    lateinit var currentContext: Context
    lateinit var tvCategoryLimitsPaymentFinalPrice: TextView

    /**
     * Together with currentlyUnselectedBackgroundId, currentHeaderId and currentPriceId, this
     * field is set and cleared as a group by every selection path in this class. All four are null
     * when nothing is selected.
     */
    var currentlySelectedBackgroundId: Int? = null
    var currentlyUnselectedBackgroundId: Int? = null
    /**
     * Holds the index string of the chosen limit entry, which is sent as the single item in the
     * payment request. It is empty when nothing is chosen.
     */
    var finalService = ""
    /**
     * A value of 0.0 means no option is chosen, and the payment button checks exactly this value.
     * Otherwise it holds the chosen option's price as a Double.
     */
    var finalPrice = 0.0
    /**
     * Set by the zone observer before the category tree is requested. categoryTreeLogic reads its
     * categoryId and the payment calls read its id, so both must run after that emission.
     */
    lateinit var adUpsertResponseData: AdUpsertResponseData
    private val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    /**
     * The index and price of the "limit_single_ad" pricing entry, kept apart from the package
     * entries. It is only assigned when pricing arrives, so reads before that throw unless guarded
     * by isInitialized.
     */
    private lateinit var additionalAdContent: Pair<String, Double>

    private var currentHeaderId: Int? = null
    private var currentPriceId: Int? = null

    /**
     * Wires everything in a fixed order: the switch labels and their observers, the single-ad
     * click handler, the pricing and category observers, and the zone observer that starts the
     * request chain. After that come the wallet request and the payment and skip buttons. The
     * pricing observer relies on the single-ad click handler already being registered, because it
     * ends by calling clAdditionalAd.callOnClick().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These view models are constructed directly with the view's context rather than through a
        // provider, so they live only as long as the observers and listeners that capture them
        // here.
        val categoryViewModel = CategoryViewModel(view.context)
        val packagesViewModel = PackagesViewModel(view.context)
        val userViewModel = UserViewModel(view.context)
        val paymentViewModel = PaymentViewModel(view.context)

        currentContext = requireContext()
        // A local variable captured by the wallet observer and the payment click listener. Until
        // the wallet response arrives it stays 0.0, so any positive price takes the non-wallet
        // branch.
        var walletAmount = 0.0
        tvCategoryLimitsPaymentFinalPrice =
            view.findViewById<TextView>(R.id.tv_category_limits_payment_final_price)

        //region Setting the SpannableStringBuilder for ZoneOne's SwitchCompat label
        val cbvZoneOne = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_zone_one)
        // Zones two and three are looked up early because each switch's observer needs the other
        // two switches.
        val cbvZoneTwo = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_zone_two)
        val cbvZoneThree = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_zone_three)
        // The label is the zone title followed directly by its description in one string, so the
        // bold span below applies to a leading slice of that combined text.
        val longZoneOneSwitchCompatText = view.context.getString(R.string.ad_limits_zone_one) +
                view.context.getString(R.string.ad_limits_zone_one_description)
        val longZoneOneSwitchCompatTextSpannable =
            SpannableStringBuilder(longZoneOneSwitchCompatText)
        // Bolds the first six characters of the combined label. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // span from growing if text is later inserted at either edge.
        longZoneOneSwitchCompatTextSpannable.setSpan(
            ZoneOneLabelBoldSpan(view),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cbvZoneOne.findViewById<TextView>(R.id.tv_switch_compat_label).text =
            longZoneOneSwitchCompatTextSpannable
        // Casting context to LifecycleOwner uses the host activity's lifecycle, so this observer
        // is tied to the activity rather than to the fragment's view. The same cast is used for
        // the later observers except the zone-count one.
        cbvZoneOne.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
            .observe(context as LifecycleOwner, onZoneOneChecked(cbvZoneTwo, cbvZoneThree, this, view))
        //endregion

        //region Setting the SpannableStringBuilder for ZoneTwo's SwitchCompat label
        val longZoneTwoSwitchCompatText = view.context.getString(R.string.ad_limits_zone_two) +
                view.context.getString(R.string.ad_limits_zone_two_description)
        // Built the same way as zone one's label, but bolded with ZoneTwoLabelBoldSpan.
        val longZoneTwoSwitchCompatTextSpannable =
            SpannableStringBuilder(longZoneTwoSwitchCompatText)
        longZoneTwoSwitchCompatTextSpannable.setSpan(
            ZoneTwoLabelBoldSpan(view),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cbvZoneTwo.findViewById<TextView>(R.id.tv_switch_compat_label).text =
            longZoneTwoSwitchCompatTextSpannable
        cbvZoneTwo.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
            .observe(context as LifecycleOwner, onZoneTwoChecked(cbvZoneOne, cbvZoneThree, this, view))
        //endregion

        //region Setting the SpannableStringBuilder for ZoneThree's SwitchCompat label
        val longZoneThreeSwitchCompatText = view.context.getString(R.string.ad_limits_zone_three) +
                view.context.getString(R.string.ad_limits_zone_three_description)
        // Zone three's label is bolded with AdLimitsFragmentBoldSpan, the same span class used for
        // the single-ad price.
        val longZoneThreeSwitchCompatTextSpannable =
            SpannableStringBuilder(longZoneThreeSwitchCompatText)
        longZoneThreeSwitchCompatTextSpannable.setSpan(
            AdLimitsFragmentBoldSpan(view),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cbvZoneThree.findViewById<TextView>(R.id.tv_switch_compat_label).text =
            longZoneThreeSwitchCompatTextSpannable
        cbvZoneThree.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
            .observe(context as LifecycleOwner, onZoneThreeChecked(cbvZoneTwo, cbvZoneOne, this, view))
        //endregion

        //region Setting the onClickListener logic for the additional ad.
        val clAdditionalAd = view.findViewById<ConstraintLayout>(R.id.cl_additional_ad)
        val clAdditionalAdPrice = view.findViewById<ConstraintLayout>(R.id.cl_additional_ad_price)
        val llAdditionalAdPrice = view.findViewById<LinearLayout>(R.id.ll_additional_ad_price)

        val ivAdditionalAdSelected = view.findViewById<ImageView>(R.id.iv_additional_ad_selected)
        val ivAdditionalAdUnselected =
            view.findViewById<ImageView>(R.id.iv_additional_ad_unselected)

        // Acts as a toggle. The first block clears the visuals of whatever is currently selected;
        // the second then either clears the selection state, if the single ad was the one
        // selected, or selects the single ad.
        clAdditionalAd.setOnClickListener {
            genericViewAnimations.animatePriceBubble(
                currentContext,
                clAdditionalAdPrice,
                llAdditionalAdPrice
            )

            // Only the header ID is checked besides the two background IDs, which relies on
            // currentPriceId always being set together with them.
            if (currentlySelectedBackgroundId != null && currentlyUnselectedBackgroundId != null && currentHeaderId != null) {

                //region Deselect the currently selected element
                val ivCurrentlySelected = view.findViewById<ImageView>(currentlySelectedBackgroundId!!)
                val ivCurrentlyUnselected = view.findViewById<ImageView>(currentlyUnselectedBackgroundId!!)

                genericViewAnimations.changeBackground(
                    ivCurrentlySelected,
                    ivCurrentlyUnselected,
                    false
                )

                val tvHeader = view.findViewById<TextView>(currentHeaderId!!)
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )

                val tvPrice = view.findViewById<TextView>(currentPriceId!!)
                tvPrice.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )
                //endregion
            }

            // True when the single ad itself is the current selection. Its visuals were already
            // reset by the block above, so this branch only clears state and shows 0.00 in the
            // total.
            if (currentlySelectedBackgroundId != null && currentlySelectedBackgroundId == ivAdditionalAdSelected.id ||
                currentlyUnselectedBackgroundId != null && currentlyUnselectedBackgroundId == ivAdditionalAdUnselected.id
            ) {

                currentlySelectedBackgroundId = null
                currentlyUnselectedBackgroundId = null
                currentHeaderId = null
                currentPriceId = null
                finalPrice = 0.0
                finalService = ""
                // Locale.US forces a dot as the decimal separator whatever the device locale, so
                // 0.0 shows as "0.00" followed by the currency shorthand.
                tvCategoryLimitsPaymentFinalPrice.text =
                    String.format(Locale.US, "%.2f", 0.0) +
                            view.context.getString(R.string.currency_shorthand)

            } else {
                //region Selecting the additional ad element
                currentlySelectedBackgroundId = ivAdditionalAdSelected.id
                currentlyUnselectedBackgroundId = ivAdditionalAdUnselected.id
                // The header and price IDs come from fixed layout resources here, while package
                // elements use IDs generated at runtime.
                currentHeaderId = R.id.tv_additional_ad_header
                currentPriceId = R.id.tv_additional_ad_price

                genericViewAnimations.changeBackground(
                    ivAdditionalAdSelected,
                    ivAdditionalAdUnselected,
                    true
                )

                // White header and orange price mark the selected state; deselection paths set
                // both back to gray_1.
                val tvHeader = view.findViewById<TextView>(currentHeaderId!!)
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.white
                    )
                )

                val tvPrice = view.findViewById<TextView>(currentPriceId!!)
                tvPrice.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.orange_1
                    )
                )
                //endregion

                if (::additionalAdContent.isInitialized) {
                    // When pricing has not loaded yet, the element is highlighted but finalPrice
                    // and finalService keep whatever they held before. For a price of 7.5, the
                    // total reads "7.50" plus the currency shorthand.
                    finalPrice = additionalAdContent.second
                    finalService = additionalAdContent.first
                    tvCategoryLimitsPaymentFinalPrice.text =
                        String.format(Locale.US, "%.2f", additionalAdContent.second) +
                                view.context.getString(R.string.currency_shorthand)
                }
            }

        }
        //endregion

        //region OnSuccess
        // - Setting the price of the additional ad & generating the selectable ads packages
        val llPackageOptionsWrapper = view.findViewById<LinearLayout>(R.id.ll_package_options_wrapper)
        // Splits the pricing list into the single-ad entry and the package entries, renders the
        // single-ad price, builds one element per package, and finally preselects the single ad
        // through callOnClick. Nothing happens when the first value of the emitted pair is null.
        packagesViewModel.packagesPricingResponseMutableData.observe(context as LifecycleOwner) {
            if (it.first != null) {
                val listOfPackageLimits = ArrayList<AdLimitData>()

                // The pricing entries are taken from the third value of the response triple.
                val listOfZoneData = it.first!!.third

                val listOfZoneDataSize = listOfZoneData.size
                for (i in 0 until listOfZoneDataSize) {
                    val limitData = listOfZoneData[i]
                    // Entries are matched by their index string. If several entries carry
                    // "limit_single_ad", the last one wins, since each match overwrites
                    // additionalAdContent.
                    if (limitData.index == "limit_single_ad") {
                        additionalAdContent = Pair(limitData.index, limitData.price.toDouble())
                    } else {
                        listOfPackageLimits.add(
                            AdLimitData(
                                limitData.index,
                                limitData.price,
                                limitData.zone,
                                limitData.adsCount,
                                limitData.category
                            )
                        )
                    }
                }

                // Read without an isInitialized check, so the pricing list must contain a
                // "limit_single_ad" entry; otherwise this line throws
                // UninitializedPropertyAccessException.
                val singleAdPrice = String.format(Locale.US, "%.2f", additionalAdContent.second)
                // This length marks where the number ends inside the combined string. For "12.50"
                // it is 5, so the number spans cover indices 0 to 4.
                val singleAdPriceLength = singleAdPrice.length
                val singleAdPriceWithCurrencySpannableString =
                    SpannableStringBuilder("$singleAdPrice${view.context.getString(R.string.currency_shorthand)}")
                // One less than the full length, so the currency spans stop before the last
                // character. They start at singleAdPriceLength + 1, one past the end of the
                // number.
                val singleAdPriceWithCurrencySpannableStringLength =
                    singleAdPriceWithCurrencySpannableString.length - 1
                // The true flag makes the size density-independent, so the number is drawn at 20dp
                // and the currency part at 16dp.
                val adPriceSpan = AbsoluteSizeSpan(20, true)
                singleAdPriceWithCurrencySpannableString.setSpan(
                    adPriceSpan,
                    0,
                    singleAdPriceLength,
                    0
                )
                singleAdPriceWithCurrencySpannableString.setSpan(
                    AdLimitsFragmentBoldSpan(view),
                    0,
                    singleAdPriceLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                val adCurrencySpan = AbsoluteSizeSpan(16, true)
                singleAdPriceWithCurrencySpannableString.setSpan(
                    adCurrencySpan,
                    singleAdPriceLength + 1,
                    singleAdPriceWithCurrencySpannableStringLength,
                    0
                )
                singleAdPriceWithCurrencySpannableString.setSpan(
                    AdLimitsFragmentSemiBoldSpan(view),
                    singleAdPriceLength + 1,
                    singleAdPriceWithCurrencySpannableStringLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // After this text is set, the block builds the package elements and then fires
                // clAdditionalAd.callOnClick(). That runs the click handler above, so the single
                // ad starts out selected with its price in the total; if the single ad is already
                // selected, the same call deselects it instead.
                view.findViewById<TextView>(R.id.tv_additional_ad_price).text =
                    singleAdPriceWithCurrencySpannableString

                //region Generating the limit element for the category in case the user wants to buy ads bundle instead of a single ad.
                generateZoneLimitElement(view, llPackageOptionsWrapper, listOfPackageLimits)
                //endregion

                clAdditionalAd.callOnClick()
            }
        }

        //endregion

        //region OnSuccess
        categoryViewModel.categoryTreeSerializableMutableList.observe(context as LifecycleOwner) {
            // A null tree in the emitted pair is ignored, so neither pricing nor the headers are
            // requested.
            if (it.first != null){
                //region Setting the limits' and the packages' header based on the category of the ad.
                val packageCategoryIndex = it.first!!.findIdBySlug(getString(R.string.categories_real_estate_slug))
                // Pricing is always requested for the category whose slug matches the real estate
                // slug string, not for adUpsertResponseData.categoryId. The !! throws if no
                // category has that slug.
                packagesViewModel.packagesPricing(null, packageCategoryIndex!!)
                // Reads adUpsertResponseData, which has already been set because the tree request
                // is only made from the zone observer below.
                categoryTreeLogic(view, it.first!!)
                //endregion
            }

        }
        //endregion

        //region Setting the zones that will be displayed based on the zone index.
        //region OnSuccess
        adLimitsFragmentCommunicatorViewModel.setAdLimitZoneMutableLiveData.observe(viewLifecycleOwner) {
            // Stored before anything else so the category and payment code that runs later can
            // read the ad's id and categoryId.
            adUpsertResponseData = it.second
            // The first value is the number of zones on offer. For example, 1 hides zones two and
            // three, 2 hides only zone three, and 3 or more shows all three switches.
            if (it.first < 2) {
                cbvZoneTwo.visibility = View.GONE
            }

            if (it.first < 3) {
                cbvZoneThree.visibility = View.GONE
            }

            // Starts the request chain. The callback object is built by categoryTreeCallback; the
            // tree observer above is what requests pricing.
            categoryViewModel.getCategoryTree(
                categoryTreeCallback(this, packagesViewModel, view)
            )
        }
        //endregion
        //endregion


        //region User wallet amount
        userViewModel.walletAmountResponseMutableData.observe(view.context as LifecycleOwner) {
            // A null amount leaves walletAmount at its previous value.
            it.first?.let { amount -> walletAmount = amount }
        }

        // Requested after the observer is attached, so the response cannot arrive unobserved.
        userViewModel.walletAmount()
        //endregion

        // - Logic behind the buttons in case the user can or cannot afford the chosen service(s).
        //region OnSuccess
        paymentViewModel.buySingularAdServicesResponseMutableData.observe(
            context as LifecycleOwner,
            onBuySingularAdServices(paymentViewModel, this, view)
        )
        //endregion

        view.findViewById<LinearLayout>(R.id.ll_category_limits_payment).setOnClickListener {
            // Exact comparison with 0.0 works because finalPrice is only ever assigned the literal
            // 0.0 or a parsed price; nothing is computed. In that case an error message is added
            // to the bottom navigation container instead of paying.
            if (0.0 == finalPrice) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(getString(R.string.ad_promote_no_promo_option_chosen_error))
                    )
                    .commit()
            } else if (finalPrice < walletAmount) {
                // The comparison is strict: with a price of 10.0 and a wallet of 10.0, the else
                // branch pays through "other". The backdrop dims while the confirmation popup is
                // shown.
                genericViewAnimations.triggerBackgroundAnimation(
                    R.color.transparent_45_pct_black,
                    requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                )
                // The popup view is inflated with a null parent, so it takes no layout params from
                // any container before PopupWindow wraps it.
                val popupWindowLayout = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.popup_window_buy_ad_services_via_wallet_confirmation_checkup,
                    null
                )
                // finalPrice is concatenated as a Double, so 12.5 appears as "12.5" here, not in
                // the two-decimal form used for the total.
                popupWindowLayout.findViewById<TextView>(R.id.tv_buy_packages_wallet_confirmation_content).text =
                    getString(R.string.ad_promote_popup_window_fragment_wallet_buy_via_wallet_confirmation_checkup_message) +
                            finalPrice +
                            getString(R.string.currency_longhand)

                val width = LinearLayout.LayoutParams.WRAP_CONTENT
                val height = LinearLayout.LayoutParams.WRAP_CONTENT
                val focusable = true
                // Passing focusable as true lets the popup take focus, so touches outside and the
                // back key dismiss it, which also runs the dismiss listener below.
                val popupWindow = PopupWindow(popupWindowLayout, width, height, focusable)
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

                // Every way of closing the popup, whether decline, confirm or outside touch, goes
                // through dismiss, so the backdrop is always restored here.
                popupWindow.setOnDismissListener {
                    genericViewAnimations.triggerBackgroundAnimation(
                        R.color.transparent_100_pct_white,
                        requireActivity().findViewById<ConstraintLayout>(R.id.cl_generic)
                    )
                }
                popupWindowLayout.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_decline)
                    .setOnClickListener {
                        popupWindow.dismiss()
                    }

                // The popup is dismissed before the payment request, and the result is handled by
                // the observer built in onBuySingularAdServices.
                popupWindowLayout.findViewById<Button>(R.id.b_buy_packages_wallet_confirmation_confirm)
                    .setOnClickListener {
                        popupWindow.dismiss()
                        // Only the single selected service is sent, wrapped in a one-item list.
                        paymentViewModel.buySingularAdServices(
                            adUpsertResponseData.id,
                            "wallet",
                            arrayListOf(finalService)
                        )
                    }
            } else {
                // Reached when the wallet does not strictly exceed the price, including the case
                // where the wallet amount has not loaded yet and is still 0.0.
                paymentViewModel.buySingularAdServices(
                    adUpsertResponseData.id,
                    "other",
                    arrayListOf(finalService)
                )
            }
        }

        //region Skip button
        view.findViewById<LinearLayout>(R.id.ll_category_limits_skip).setOnClickListener {
            // Opens the ads list activity directly and buys nothing; this fragment stays in place.
            val myIntent = Intent(view.context, MyAdsActivity::class.java)
            view.context.startActivity(myIntent)
        }
        //endregion
    }

    /**
     * Sets both section headers to a fixed prefix, then the ad's category name, then a fixed
     * suffix. If the ad's categoryId is not found in the tree, both headers keep their layout
     * text.
     */
    fun categoryTreeLogic(view: View, categoryTreeSerializable: CategoryTreeSerializable) {

        // Depends on adUpsertResponseData having been set by the zone observer; calling it earlier
        // throws UninitializedPropertyAccessException.
        val adCategory = categoryTreeSerializable.findById(adUpsertResponseData.categoryId)
        if (adCategory != null) {
            val headerText = view.context.getString(R.string.ad_limits_header_part_1) +
                    adCategory.name +
                    view.context.getString(R.string.ad_limits_header_part_2)
            view.findViewById<TextView>(R.id.tv_ad_category_limits_header).text = headerText

            view.findViewById<TextView>(R.id.tv_ad_category_packages_header).text =
                view.context.getString(R.string.ad_limits_category_packages_header_part_1) +
                        adCategory.name +
                        view.context.getString(R.string.ad_limits_category_packages_header_part_2)
        }
    }

    /**
     * Builds one hidden, tagged ConstraintLayout per package entry and appends it to the wrapper.
     * Each holds two stacked backgrounds, a header label and a circular price badge, and gets a
     * click listener that forwards to handleLimitElementClick. The elements stay GONE until a zone
     * switch calls reevaluateLimitElements for their zone.
     */
    private fun generateZoneLimitElement(
        view: View,
        llPackageOptionsWrapper: LinearLayout,
        list: ArrayList<AdLimitData>,
    ) {
        // Converts dp to pixels for the current density and truncates. On a density of 2.0, 125dp
        // becomes 250px; on 2.625, 5dp becomes 13px.
        val packageOptionSpacing =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
        val packageOptionMarginHorizontal =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        val packageOptionMarginRight =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()
        val packageOptionInnerPadding =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        val circleWidth =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 100f, resources.displayMetrics).toInt()
        val circleContainerWidth =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 110f, resources.displayMetrics).toInt()
        val packageOptionHeight =
            TypedValue.applyDimension(COMPLEX_UNIT_DIP, 125f, resources.displayMetrics).toInt()
        // Starts at 0 and is never changed, so the loop covers the whole list.
        var currentLimitIndex = 0

        for (i in currentLimitIndex until list.size) {
            val adLimitData = list[i]
            val packageIndex = adLimitData.zone
            // The tag joins the zone and ads count with an underscore, so zone 2 with 10 ads gives
            // "2_10". reevaluateLimitElements finds the element by this string.
            val viewTag = packageIndex.toString() + "_" + adLimitData.adsCount
            // Creates the zone's tag list on first use. The !! on the next line then requires
            // every entry to carry a non-null zone.
            if (packagesZonesToViewTagsMap[packageIndex] == null && packageIndex != null) {
                packagesZonesToViewTagsMap[packageIndex] = arrayListOf<String>()
            }
            packagesZonesToViewTagsMap[packageIndex]!!.add(viewTag)

            val llEntireElement = ConstraintLayout(view.context)
            // Every child that takes part in a ConstraintSet needs an ID, which is why each view
            // here gets View.generateViewId().
            llEntireElement.id = View.generateViewId()
            llEntireElement.tag = viewTag
            // Starts hidden so that no package shows until its zone switch is turned on.
            llEntireElement.visibility = View.GONE

            val lParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            llEntireElement.layoutParams = lParams

            val ivHighlightedElement = ImageView(view.context)
            ivHighlightedElement.id = View.generateViewId()
            val clpHighlightedElement = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                packageOptionHeight
            )
            ivHighlightedElement.layoutParams = clpHighlightedElement
            ivHighlightedElement.setImageResource(R.drawable.background_squircle_blue_4)
            // The highlighted background starts fully transparent behind the gray one.
            // changeBackground receives both images and the selection flag to switch between them.
            ivHighlightedElement.alpha = 0f
            // The uneven horizontal padding (10dp left, 15dp right) and the 5dp top gap are
            // applied identically to both backgrounds so they stay aligned when swapped.
            ivHighlightedElement.setPadding(
                packageOptionMarginHorizontal,
                packageOptionSpacing,
                packageOptionMarginRight,
                0
            )
            llEntireElement.addView(ivHighlightedElement)

            val ivUnhighlightedElement = ImageView(view.context)
            ivUnhighlightedElement.id = View.generateViewId()
            val clpUnhighlightedElement = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                packageOptionHeight
            )
            ivUnhighlightedElement.layoutParams = clpUnhighlightedElement
            ivUnhighlightedElement.setImageResource(R.drawable.background_squircle_gray)
            ivUnhighlightedElement.setPadding(
                packageOptionMarginHorizontal,
                packageOptionSpacing,
                packageOptionMarginRight,
                0
            )
            llEntireElement.addView(ivUnhighlightedElement)

            val llPackageOptionLabel = ConstraintLayout(view.context)
            llPackageOptionLabel.id = View.generateViewId()
            val llPackageOptionLabelLayoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                packageOptionHeight
            )
            // The 30dp top margin shifts the label down inside the element, below where the price
            // badge is pinned at the top right.
            llPackageOptionLabelLayoutParams.topMargin =
                TypedValue.applyDimension(COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()
            llPackageOptionLabel.layoutParams = llPackageOptionLabelLayoutParams
            llPackageOptionLabel.setPadding(
                packageOptionInnerPadding,
                packageOptionInnerPadding,
                packageOptionInnerPadding,
                packageOptionInnerPadding
            )

            val tvPackageOptionHeader = TextView(view.context)
            // The header reads as a fixed prefix, the ads count, then a fixed suffix.
            tvPackageOptionHeader.text =
                view.context.getString(R.string.ad_limits_package) + adLimitData.adsCount + view.context.getString(
                    R.string.ad_limits_ads
                )
            tvPackageOptionHeader.id = View.generateViewId()
            tvPackageOptionHeader.setTypeface(
                ResourcesCompat.getFont(view.context, R.font.opensans700),
                Typeface.NORMAL
            )
            tvPackageOptionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            val packageOptionHeaderLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                packageOptionHeight
            )
            tvPackageOptionHeader.layoutParams = packageOptionHeaderLayoutParams
            tvPackageOptionHeader.setPadding(packageOptionInnerPadding, 0, 0, 0)
            llPackageOptionLabel.addView(tvPackageOptionHeader)
            llEntireElement.addView(llPackageOptionLabel)

            // The 110dp outer box holds the 100dp circle. With the circle pinned on all four sides
            // it stays centered, leaving 5dp on each side for the bubble animation.
            val llPackageOptionPriceOuterContainer = ConstraintLayout(view.context)
            llPackageOptionPriceOuterContainer.id = View.generateViewId()
            val llPackageOptionPriceOuterContainerLayoutParams =
                ConstraintLayout.LayoutParams(
                    circleContainerWidth,
                    circleContainerWidth
                )
            llPackageOptionPriceOuterContainer.layoutParams =
                llPackageOptionPriceOuterContainerLayoutParams

            val llAdditionalAdPriceInnerContainer = LinearLayout(view.context)
            llAdditionalAdPriceInnerContainer.id = View.generateViewId()
            val llPackageOptionPriceInnerContainerLayoutParams =
                LinearLayout.LayoutParams(
                    circleWidth,
                    circleWidth
                )
            llAdditionalAdPriceInnerContainer.layoutParams =
                llPackageOptionPriceInnerContainerLayoutParams
            // The circle's look comes from a drawable background, while the inner layout's gravity
            // centers the price text inside it.
            llAdditionalAdPriceInnerContainer.background =
                ContextCompat.getDrawable(
                    view.context,
                    R.drawable.background_circle_gray_border_gray_shadow_gray
                )
            llAdditionalAdPriceInnerContainer.gravity = Gravity.CENTER

            val tvAdditionalAdPrice = TextView(view.context)
            tvAdditionalAdPrice.id = View.generateViewId()
            // Shown as the raw string, not reformatted, so "49.9" stays "49.9". The span
            // arithmetic below uses the same layout as the single-ad price: 20dp bold for the
            // number, 16dp semibold from one past the number to one before the end.
            val packagePrice = adLimitData.price
            val packagePriceLength = packagePrice.length
            val packagePriceWithCurrencySpannableString =
                SpannableStringBuilder("$packagePrice${view.context.getString(R.string.currency_shorthand)}")
            val packagePriceWithCurrencySpannableStringLength =
                packagePriceWithCurrencySpannableString.length - 1
            val packagePriceSpan = AbsoluteSizeSpan(20, true)
            packagePriceWithCurrencySpannableString.setSpan(
                packagePriceSpan,
                0,
                packagePriceLength,
                0
            )
            packagePriceWithCurrencySpannableString.setSpan(
                ZoneLimitBoldSpan(view),
                0,
                packagePriceLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val packageCurrencySpan = AbsoluteSizeSpan(16, true)
            packagePriceWithCurrencySpannableString.setSpan(
                packageCurrencySpan,
                packagePriceLength + 1,
                packagePriceWithCurrencySpannableStringLength,
                0
            )
            packagePriceWithCurrencySpannableString.setSpan(
                ZoneLimitSemiBoldSpan(view),
                packagePriceLength + 1,
                packagePriceWithCurrencySpannableStringLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvAdditionalAdPrice.text = packagePriceWithCurrencySpannableString
            llAdditionalAdPriceInnerContainer.addView(tvAdditionalAdPrice)
            llPackageOptionPriceOuterContainer.addView(llAdditionalAdPriceInnerContainer)
            llEntireElement.addView(llPackageOptionPriceOuterContainer)

            // The element is added to the wrapper before the constraint sets are cloned and
            // applied, and the sets only refer to children that already exist.
            llPackageOptionsWrapper.addView(llEntireElement)

            // Both backgrounds and the label are pinned on all four sides so they fill the element
            // and overlap. The price badge is pinned only to the top and right.
            val parentConstraintSet = ConstraintSet()
            parentConstraintSet.clone(llEntireElement)
            parentConstraintSet.connect(
                ivHighlightedElement.id,
                ConstraintSet.TOP,
                llEntireElement.id,
                ConstraintSet.TOP
            )
            parentConstraintSet.connect(
                ivHighlightedElement.id,
                ConstraintSet.LEFT,
                llEntireElement.id,
                ConstraintSet.LEFT
            )
            parentConstraintSet.connect(
                ivHighlightedElement.id,
                ConstraintSet.BOTTOM,
                llEntireElement.id,
                ConstraintSet.BOTTOM
            )
            parentConstraintSet.connect(
                ivHighlightedElement.id,
                ConstraintSet.RIGHT,
                llEntireElement.id,
                ConstraintSet.RIGHT
            )
            parentConstraintSet.connect(
                ivUnhighlightedElement.id,
                ConstraintSet.TOP,
                llEntireElement.id,
                ConstraintSet.TOP
            )
            parentConstraintSet.connect(
                ivUnhighlightedElement.id,
                ConstraintSet.LEFT,
                llEntireElement.id,
                ConstraintSet.LEFT
            )
            parentConstraintSet.connect(
                ivUnhighlightedElement.id,
                ConstraintSet.BOTTOM,
                llEntireElement.id,
                ConstraintSet.BOTTOM
            )
            parentConstraintSet.connect(
                ivUnhighlightedElement.id,
                ConstraintSet.RIGHT,
                llEntireElement.id,
                ConstraintSet.RIGHT
            )
            parentConstraintSet.connect(
                llPackageOptionLabel.id,
                ConstraintSet.TOP,
                llEntireElement.id,
                ConstraintSet.TOP
            )
            parentConstraintSet.connect(
                llPackageOptionLabel.id,
                ConstraintSet.LEFT,
                llEntireElement.id,
                ConstraintSet.LEFT
            )
            parentConstraintSet.connect(
                llPackageOptionLabel.id,
                ConstraintSet.BOTTOM,
                llEntireElement.id,
                ConstraintSet.BOTTOM
            )
            parentConstraintSet.connect(
                llPackageOptionLabel.id,
                ConstraintSet.RIGHT,
                llEntireElement.id,
                ConstraintSet.RIGHT
            )
            parentConstraintSet.connect(
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.TOP,
                llEntireElement.id,
                ConstraintSet.TOP
            )
            parentConstraintSet.connect(
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.RIGHT,
                llEntireElement.id,
                ConstraintSet.RIGHT
            )
            parentConstraintSet.applyTo(llEntireElement)

            // Places the header at the top-left corner of the label container.
            val headerConstraintSet = ConstraintSet()
            headerConstraintSet.clone(llPackageOptionLabel)
            headerConstraintSet.connect(
                tvPackageOptionHeader.id,
                ConstraintSet.TOP,
                llPackageOptionLabel.id,
                ConstraintSet.TOP
            )
            headerConstraintSet.connect(
                tvPackageOptionHeader.id,
                ConstraintSet.LEFT,
                llPackageOptionLabel.id,
                ConstraintSet.LEFT
            )
            headerConstraintSet.applyTo(llPackageOptionLabel)

            // Pinning all four sides of the inner circle to the outer box centers it.
            val priceConstraintSet = ConstraintSet()
            priceConstraintSet.clone(llPackageOptionPriceOuterContainer)
            priceConstraintSet.connect(
                llAdditionalAdPriceInnerContainer.id,
                ConstraintSet.TOP,
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.TOP
            )
            priceConstraintSet.connect(
                llAdditionalAdPriceInnerContainer.id,
                ConstraintSet.LEFT,
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.LEFT
            )
            priceConstraintSet.connect(
                llAdditionalAdPriceInnerContainer.id,
                ConstraintSet.BOTTOM,
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.BOTTOM
            )
            priceConstraintSet.connect(
                llAdditionalAdPriceInnerContainer.id,
                ConstraintSet.RIGHT,
                llPackageOptionPriceOuterContainer.id,
                ConstraintSet.RIGHT
            )
            priceConstraintSet.applyTo(llPackageOptionPriceOuterContainer)


            // The listener is given every view and the data entry of this element, so the click
            // handler can work without looking them up again.
            llEntireElement.setOnClickListener(
                LimitElementClickListener(
                    this,
                    llPackageOptionPriceOuterContainer,
                    llAdditionalAdPriceInnerContainer,
                    ivHighlightedElement,
                    ivUnhighlightedElement,
                    view,
                    tvPackageOptionHeader,
                    tvAdditionalAdPrice,
                    adLimitData
                )
            )

        }
    }

    /**
     * A click on a package element, forwarded by LimitElementClickListener with the views and data
     * of that element.
     */
    fun handleLimitElementClick(
        llPackageOptionPriceOuterContainer: ConstraintLayout,
        llAdditionalAdPriceInnerContainer: LinearLayout,
        ivHighlightedElement: ImageView,
        ivUnhighlightedElement: ImageView,
        view: View,
        tvPackageOptionHeader: TextView,
        tvAdditionalAdPrice: TextView,
        adLimitData: AdLimitData,
        clickedView: View
    ) {
            // The price bubble animates on every click, whether the click selects or deselects.
            genericViewAnimations.animatePriceBubble(
                currentContext,
                llPackageOptionPriceOuterContainer,
                llAdditionalAdPriceInnerContainer
            )

            // True when this element is already selected, which turns the click into a deselect.
            // Matching either background ID is enough.
            if (currentlySelectedBackgroundId != null && currentlySelectedBackgroundId == ivHighlightedElement.id ||
                currentlyUnselectedBackgroundId != null && currentlyUnselectedBackgroundId == ivUnhighlightedElement.id
            ) {
                // Price and service are cleared before the visual reset; deselectLimitElement only
                // touches views and the four ID fields, so the order does not change the result.
                finalPrice = 0.0
                finalService = ""
                deselectLimitElement(view)
                tvCategoryLimitsPaymentFinalPrice.text =
                    String.format(Locale.US, "%.2f", 0.0) +
                            view.context.getString(R.string.currency_shorthand)
            } else {
                // With false, the inner check in deselectLimitElement always passes, so whatever
                // is selected is reset, including the single ad. Only afterwards are this
                // element's IDs stored.
                deselectLimitElement(view, false)
                currentlySelectedBackgroundId = ivHighlightedElement.id
                currentlyUnselectedBackgroundId = ivUnhighlightedElement.id
                currentHeaderId = tvPackageOptionHeader.id
                currentPriceId = tvAdditionalAdPrice.id

                genericViewAnimations.changeBackground(
                    ivHighlightedElement,
                    ivUnhighlightedElement,
                    true
                )

                val tvHeader = view.findViewById<TextView>(currentHeaderId!!)
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.white
                    )
                )

                val tvPrice = view.findViewById<TextView>(currentPriceId!!)
                tvPrice.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.orange_1
                    )
                )

                finalPrice = adLimitData.price.toDouble()
                finalService = adLimitData.index

                tvCategoryLimitsPaymentFinalPrice.text =
                    String.format(Locale.US, "%.2f", finalPrice) +
                            view.context.getString(R.string.currency_shorthand)
            }
    }

    /**
     * Sets every element tagged under the given zone to VISIBLE or GONE. A zone with no entries in
     * the map does nothing, and the selection state is left as it is.
     */
    fun reevaluateLimitElements(view: View, zoneIndex: Int, toDisplay: Boolean) {
        packagesZonesToViewTagsMap[zoneIndex]?.forEach {
            // findViewWithTag searches the subtree of the given view, so that view must contain
            // the package wrapper.
            view.findViewWithTag<ConstraintLayout>(it).visibility = if (toDisplay) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Visually deselects the current option and clears the four ID fields. It does nothing unless
     * all four IDs are set. With the flag set to true it leaves the single-ad option alone, while
     * any package is still cleared. It does not touch finalPrice or finalService.
     */
    fun deselectLimitElement(view: View, doNotDeselectedDefaultOption: Boolean = false) {
        if (currentlySelectedBackgroundId != null && currentlyUnselectedBackgroundId != null && currentHeaderId != null && currentPriceId != null) {
            // The condition is false only when the flag is true and both background IDs are the
            // single ad's layout IDs; in every other case the reset runs.
            if (!doNotDeselectedDefaultOption || currentlySelectedBackgroundId != R.id.iv_additional_ad_selected || currentlyUnselectedBackgroundId != R.id.iv_additional_ad_unselected) {
                val ivCurrentlySelected = view.findViewById<ImageView>(currentlySelectedBackgroundId!!)
                val ivCurrentlyUnselected = view.findViewById<ImageView>(currentlyUnselectedBackgroundId!!)

                genericViewAnimations.changeBackground(
                    ivCurrentlySelected,
                    ivCurrentlyUnselected,
                    false
                )

                val tvHeader = view.findViewById<TextView>(currentHeaderId!!)
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )

                val tvPrice = view.findViewById<TextView>(currentPriceId!!)
                tvPrice.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )

                // Cleared only inside the branch, so when the single ad is kept selected its IDs
                // stay in place.
                currentlySelectedBackgroundId = null
                currentlyUnselectedBackgroundId = null
                currentHeaderId = null
                currentPriceId = null
            }
        }
    }

    /**
     * Zone one's switch: checking it unchecks zones two and three and shows zone 1's packages
     * (ZoneOneCheckedListener reevaluates zone 1).
     */
    private fun onZoneOneChecked(
        bsccvZoneTwo: BazaarSwitchCompatCheckboxView,
        bsccvZoneThree: BazaarSwitchCompatCheckboxView,
        fragment: AdLimitsFragment,
        view: View
    ): Observer<Boolean> =
        AdLimitsFragmentObserver(ZoneOneCheckedListener(bsccvZoneTwo, bsccvZoneThree, fragment, view))

    /**
     * Zone two's switch: checking it unchecks zones one and three and shows zone 2's packages
     * (ZoneTwoCheckedListener reevaluates zone 2).
     */
    private fun onZoneTwoChecked(
        bsccvZoneOne: BazaarSwitchCompatCheckboxView,
        bsccvZoneThree: BazaarSwitchCompatCheckboxView,
        fragment: AdLimitsFragment,
        view: View
    ): Observer<Boolean> =
        AdLimitsFragmentObserver(ZoneTwoCheckedListener(bsccvZoneOne, bsccvZoneThree, fragment, view))

    /**
     * Same wrapping as the zone one and two builders, but the other switches are handed over as
     * zone two first and zone one second.
     */
    private fun onZoneThreeChecked(
        bsccvZoneTwo: BazaarSwitchCompatCheckboxView,
        bsccvZoneOne: BazaarSwitchCompatCheckboxView,
        fragment: AdLimitsFragment,
        view: View
    ): Observer<Boolean> =
        AdLimitsFragmentObserver(AdLimitsFragmentZoneThreeListener(bsccvZoneTwo, bsccvZoneOne, fragment, view))

    /**
     * Returns a RealEstateCategorySelectedHandler object typed as a function, which
     * getCategoryTree receives as its callback.
     */
    private fun categoryTreeCallback(
        fragment: AdLimitsFragment,
        packagesViewModel: PackagesViewModel,
        view: View
    ): (CategoryTreeSerializable) -> Unit = RealEstateCategorySelectedHandler(fragment, packagesViewModel, view)

    /**
     * The observed pair holds a nullable string and a nullable pair of a boolean and a string.
     * PaymentResultHandler gets the view model, this fragment and the root view to act on the
     * purchase result.
     */
    private fun onBuySingularAdServices(
        paymentViewModel: PaymentViewModel,
        fragment: AdLimitsFragment,
        view: View
    ): Observer<Pair<String?, Pair<Boolean, String>?>> =
        AdLimitsFragmentObserver(PaymentResultHandler(paymentViewModel, fragment, view))

    /**
     * newInstance takes no arguments; the zone count and ad data arrive later through the
     * activity-scoped communicator view model.
     */
    companion object {
        @JvmStatic
        fun newInstance() = AdLimitsFragment()
    }
}
