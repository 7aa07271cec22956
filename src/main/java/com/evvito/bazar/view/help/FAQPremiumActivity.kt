/*
 * Builds a premium-account screen inside a generic activity shell: it inflates its own layout into
 * a ViewStub, adds a top navigation fragment, then asks UserViewModel for premium status and
 * premium texts and reacts to each LiveData result. The status observer decides which of the
 * free-trial, activate, auto-renew toggle and deactivate rows are shown and fills the expiry text.
 * The texts observer builds the descriptive content in code and stores the price used in the
 * paid-activation popup. Click handlers call activatePremium or togglePremiumAutoRenew, and the
 * result observers either close the screen, open the wallet or show a bottom feedback fragment.
 * Two local variables, hasUsedUpFreePremium and premiumPrice, are captured by the lambdas and
 * shared between observers and click handlers.
 */
package com.evvito.bazar.view.help

import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewModel.UserViewModel

class FAQPremiumActivity : GenericActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, because vs_generic is looked up next and must already be
        // in the activity's view hierarchy; if it were missing, setting layoutResource on the
        // result would throw.
        super.onCreate(savedInstanceState)

        //Set content view
        val genericViewStub = findViewById<ViewStub>(R.id.vs_generic)
        // layoutResource has to be set before inflate(), which replaces the stub with the layout
        // and returns its root; a ViewStub can be inflated only once, so onCreate must not run
        // this twice on the same hierarchy.
        genericViewStub.layoutResource = R.layout.activity_faq_premium
        val view = genericViewStub.inflate()

        //Set top navigation
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fcv_top_navigation,
                TopNavigationGenericFragment.newInstance(getString(R.string.premium_account_header))
            )
            .commit()

        //Declare variables
        val userViewModel = UserViewModel(this)
        val genericViewAnimations = GenericViewAnimations()
        // Starts as true, so a tap on ll_activate_premium before the status arrives goes through
        // the confirmation popup; the status observer overwrites it and the click listener reads
        // the current value at tap time.
        var hasUsedUpFreePremium = true
        // Looked up on the activity rather than on the inflated root; both lookups work because
        // the inflated layout is now part of the activity's views.
        val buttonActivatePremiumFree = findViewById<LinearLayout>(R.id.ll_try_premium_for_free)
        val textViewPremiumActiveDuration = view.findViewById<TextView>(R.id.tv_premium_active_duration)

        // The payload's first is the status response. A null payload is ignored entirely, while a
        // null first is handled as an unknown status in the else branch below.
        userViewModel.premiumStatusResponseMutableData.observe(this) { premiumStatusResponseMutableData ->
            if (premiumStatusResponseMutableData != null) {
                val premiumStatusResponse = premiumStatusResponseMutableData.first
                if (premiumStatusResponse != null) {
                    hasUsedUpFreePremium = premiumStatusResponse.hasUsedUpFreePremium
                    // For non-premium users the expiry text is hidden and the paid activation row
                    // is shown; the free-trial row is added only when free premium is unused and
                    // allowed, e.g. hasUsedUpFreePremium=false and canUseFreePremium=true shows
                    // both rows.
                    if (!premiumStatusResponse.isUserPremium) {
                        textViewPremiumActiveDuration.visibility = View.GONE

                        if (!premiumStatusResponse.hasUsedUpFreePremium && premiumStatusResponse.canUseFreePremium) {
                            buttonActivatePremiumFree.visibility = View.VISIBLE
                            textViewPremiumActiveDuration.visibility = View.GONE
                        }

                        view.findViewById<LinearLayout>(R.id.ll_activate_premium).visibility = View.VISIBLE
                    } else {
                        val dateExpire = premiumStatusResponse.dateExpire
                        // With auto-renew on, the deactivate row is shown and a third string is
                        // appended after a line break; with it off, the toggle row is shown and
                        // the text stops after part 2, so the result is part1 + dateExpire + part2
                        // either way.
                        if (premiumStatusResponse.isAutoRenew) {
                            view.findViewById<LinearLayout>(R.id.ll_deactivate_premium).visibility = View.VISIBLE
                            textViewPremiumActiveDuration.text =
                                getString(R.string.faq_premium_account_active_duration_part_1) +
                                        dateExpire +
                                        getString(R.string.faq_premium_account_active_duration_part_2) + "\n" +
                                        getString(R.string.faq_premium_account_active_duration_part_3)
                        } else {
                            view.findViewById<LinearLayout>(R.id.ll_toggle_auto_renew).visibility = View.VISIBLE
                            textViewPremiumActiveDuration.text =
                                getString(R.string.faq_premium_account_active_duration_part_1) +
                                        dateExpire +
                                        getString(R.string.faq_premium_account_active_duration_part_2)
                        }

                        textViewPremiumActiveDuration.visibility = View.VISIBLE
                    }
                } else {
                    // Without a status response only the free-trial row is made visible;
                    // hasUsedUpFreePremium keeps whatever value it held before.
                    buttonActivatePremiumFree.visibility = View.VISIBLE
                    textViewPremiumActiveDuration.visibility = View.GONE
                }
            }
        }
        // The request is sent after the observer is registered; its result arrives through
        // premiumStatusResponseMutableData.
        userViewModel.getPremiumStatus()

        //Declare variables
        var premiumPrice = 0

        val linearLayoutActivatePremium = findViewById<LinearLayout>(R.id.ll_activate_premium)
        linearLayoutActivatePremium.setOnClickListener {
            // The confirmation popup is shown only when free premium is already used up; otherwise
            // a tap calls activatePremium at once, like the free-trial button.
            if (hasUsedUpFreePremium) {
                //Create and display a popup window asking to confirm the paid premium activation
                val inflatedPopupView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.popup_window_premium_account, null)
                val popupWindow = PopupWindow(
                    inflatedPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false
                )
                val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
                // Centred over cl_generic with zero offsets.
                popupWindow.showAtLocation(clGeneric, Gravity.CENTER, 0, 0)

                //Handle background action
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
                popupWindow.setOnDismissListener {
                    genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
                }

//              Fill in data
                inflatedPopupView.findViewById<TextView>(R.id.tv_premium_account_message).text =
                    getString(R.string.faq_premium_question_text) + premiumPrice + getString(R.string.currency_longhand)

                //Button listeners
                inflatedPopupView.findViewById<Button>(R.id.b_premium_decline).setOnClickListener {
                    popupWindow.dismiss()
                }
                inflatedPopupView.findViewById<Button>(R.id.b_premium_confirm).setOnClickListener {
                    // Dismissing first restores the background through the dismiss listener before
                    // the request goes out; the outcome is handled by the
                    // activatePremiumResponseMutableData observer below.
                    popupWindow.dismiss()
                    userViewModel.activatePremium()
                }
            } else {
                userViewModel.activatePremium()
            }
        }

        // Free premium activation is requested directly, without a confirmation popup
        buttonActivatePremiumFree.setOnClickListener {
            userViewModel.activatePremium()
        }

        val linearLayoutTogglePremium = findViewById<LinearLayout>(R.id.ll_toggle_auto_renew)
        linearLayoutTogglePremium.setOnClickListener {
            // The toggle and deactivate rows send the same request; which of the two is visible
            // depends on isAutoRenew in the status observer.
            userViewModel.togglePremiumAutoRenew()
        }
        val linearLayoutDeactivatePremium = findViewById<LinearLayout>(R.id.ll_deactivate_premium)
        linearLayoutDeactivatePremium.setOnClickListener {
            userViewModel.togglePremiumAutoRenew()
        }

        userViewModel.currentUserResponseMutableSerializable.observe(this) {

        }

        //Set texts
        val linearLayoutWrapper = view.findViewById<LinearLayout>(R.id.ll_faq_premium_wrapper)
        // The payload is nested: first.first is the list of text entries and first.second the
        // price.
        userViewModel.premiumTextsResponseMutableData.observe(this) { premiumTextsResponseMutableData ->
            if (premiumTextsResponseMutableData != null) {
                val premiumTexts = premiumTextsResponseMutableData.first.first
                if (premiumTexts != null) {
                    // The price must be non-null whenever the text list is, because the !! throws
                    // otherwise.
                    premiumPrice = premiumTextsResponseMutableData.first.second!!
                    // Each entry appends, in order, an optional title (24sp, 20dp bottom margin),
                    // an optional header (30sp, gray_12) and a content column to
                    // ll_faq_premium_wrapper. Views are only added, never cleared, so every
                    // emission of this LiveData appends another full set.
                    premiumTexts.forEachIndexed { _, premiumText ->
                        if (premiumText.title != null && premiumText.title.isNotEmpty()) {
                            val textViewTitle = TextView(this)
                            val linearLayoutParamsTitle = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // dp values are converted with the system display metrics rather than
                            // the activity's resources, and toInt truncates, e.g. 20dp at density
                            // 2.0 gives 40px.
                            linearLayoutParamsTitle.bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20f,
                                Resources.getSystem().displayMetrics
                            ).toInt()
                            textViewTitle.layoutParams = linearLayoutParamsTitle
                            textViewTitle.text = premiumText.title
                            textViewTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            textViewTitle.gravity = Gravity.CENTER
                            textViewTitle.setTextSize(COMPLEX_UNIT_SP, 24f)
                            textViewTitle.typeface = Typeface.create(
                                ResourcesCompat.getFont(
                                    this@FAQPremiumActivity,
                                    R.font.opensans300condensed
                                ), Typeface.NORMAL
                            )
                            linearLayoutWrapper.addView(textViewTitle)
                        }

                        if (premiumText.header != null && premiumText.header.isNotEmpty()) {
                            val textViewHeader = TextView(this)
                            textViewHeader.text = premiumText.header
                            textViewHeader.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            textViewHeader.gravity = Gravity.CENTER
                            textViewHeader.setTextSize(COMPLEX_UNIT_SP, 30f)
                            textViewHeader.typeface = Typeface.create(
                                ResourcesCompat.getFont(
                                    this@FAQPremiumActivity,
                                    R.font.opensans600condensed
                                ), Typeface.NORMAL
                            )
                            textViewHeader.setTextColor(ContextCompat.getColor(this@FAQPremiumActivity, R.color.gray_12))
                            linearLayoutWrapper.addView(textViewHeader)
                        }

                        // The content column always receives both horizontal row wrappers, even
                        // when an entry has no sub-headers or container items, leaving an empty
                        // row in that case.
                        val linearLayoutContent = LinearLayout(this)
                        linearLayoutContent.orientation = LinearLayout.VERTICAL
                        val linearLayoutSubHeaderWrapper = LinearLayout(this)
                        linearLayoutSubHeaderWrapper.orientation = LinearLayout.HORIZONTAL
                        val linearLayoutContainerWrapper = LinearLayout(this)
                        linearLayoutContainerWrapper.orientation = LinearLayout.HORIZONTAL

                        if (premiumText.subHeader != null && premiumText.subHeader.isNotEmpty()) {
                            // All sub-headers of one entry share one horizontal row as icon and
                            // text pairs, e.g. two sub-headers give tick, text, tick, text side by
                            // side; each text is 20sp with a 5dp start and 15dp bottom margin.
                            premiumText.subHeader.forEachIndexed { _, subHeader ->
                                val imageViewPlus = ImageView(this)
                                imageViewPlus.setImageResource(R.drawable.ic_tick_yellow)
                                linearLayoutSubHeaderWrapper.addView(imageViewPlus)

                                val textViewSubHeader = TextView(this)
                                textViewSubHeader.setTextSize(COMPLEX_UNIT_SP, 20f)
                                textViewSubHeader.typeface = Typeface.create(
                                    ResourcesCompat.getFont(
                                        this@FAQPremiumActivity,
                                        R.font.opensans500condensed
                                    ), Typeface.NORMAL
                                )
                                val linearLayoutParamsSubHeader = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                val linearLayoutParamsSubHeaderWrapper = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )

                                // The row's 10dp top margin is set again on every iteration with
                                // equal values, so the last assignment wins without changing the
                                // result.
                                linearLayoutParamsSubHeaderWrapper.topMargin = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    Resources.getSystem().displayMetrics
                                ).toInt()
                                linearLayoutParamsSubHeader.bottomMargin = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    15f,
                                    Resources.getSystem().displayMetrics
                                ).toInt()
                                linearLayoutParamsSubHeader.marginStart = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5f,
                                    Resources.getSystem().displayMetrics
                                ).toInt()
                                textViewSubHeader.layoutParams = linearLayoutParamsSubHeader
                                linearLayoutSubHeaderWrapper.layoutParams = linearLayoutParamsSubHeaderWrapper
                                textViewSubHeader.text = subHeader
                                linearLayoutSubHeaderWrapper.addView(textViewSubHeader)
                            }
                        }
                        linearLayoutContent.addView(linearLayoutSubHeaderWrapper)

                        if (premiumText.container != null && premiumText.container.isNotEmpty()) {
                            // Container items follow the same pattern with a plus icon and 16sp
                            // regular text; their row is indented 35dp from the start.
                            premiumText.container.forEachIndexed { _, container ->
                                val imageViewPlus = ImageView(this)
                                imageViewPlus.setImageResource(R.drawable.ic_plus_yellow)
                                linearLayoutContainerWrapper.addView(imageViewPlus)

                                val textViewContainer = TextView(this)
                                textViewContainer.setTextSize(COMPLEX_UNIT_SP, 16f)
                                textViewContainer.typeface = Typeface.create(
                                    ResourcesCompat.getFont(
                                        this@FAQPremiumActivity,
                                        R.font.opensansregular
                                    ), Typeface.NORMAL
                                )
                                textViewContainer.text = container
                                linearLayoutContainerWrapper.addView(textViewContainer)

                                val linearLayoutParamsContainer = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                linearLayoutParamsContainer.marginStart = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    35f,
                                    Resources.getSystem().displayMetrics
                                ).toInt()
                                linearLayoutContainerWrapper.layoutParams = linearLayoutParamsContainer
                            }
                        }
                        linearLayoutContent.addView(linearLayoutContainerWrapper)

                        // The info text is italic 14sp with the same 35dp indent as the container
                        // row and a 20dp bottom margin, added last in the content column.
                        if (premiumText.info != null && premiumText.info.isNotEmpty()) {
                            val textViewInfo = TextView(this)
                            textViewInfo.setTextSize(COMPLEX_UNIT_SP, 14f)
                            textViewInfo.typeface = Typeface.create(
                                ResourcesCompat.getFont(
                                    this@FAQPremiumActivity,
                                    R.font.opensansregular
                                ), Typeface.ITALIC
                            )
                            val linearLayoutParamsInfo = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            linearLayoutParamsInfo.bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20f,
                                Resources.getSystem().displayMetrics
                            ).toInt()
                            linearLayoutParamsInfo.marginStart = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                35f,
                                Resources.getSystem().displayMetrics
                            ).toInt()
                            textViewInfo.layoutParams = linearLayoutParamsInfo
                            textViewInfo.text = premiumText.info
                            linearLayoutContent.addView(textViewInfo)
                        }

                        // Added after the title and header, so each entry reads title, header,
                        // sub-header row, container row, info.
                        linearLayoutWrapper.addView(linearLayoutContent)
                    }
                }
            }
        }
        // The texts request is sent after its observer is registered.
        userViewModel.premiumTexts()

        userViewModel.activatePremiumResponseMutableData.observe(this) { activatePremiumResponseMutableData ->
            if (activatePremiumResponseMutableData != null) {
                // When first is true the screen is popped through the back dispatcher and
                // currentUser() is requested; otherwise WalletActivity is started.
                if (activatePremiumResponseMutableData.first) {
                    onBackPressedDispatcher.onBackPressed()
                    userViewModel.currentUser()
                } else {
                    val intent = Intent(this@FAQPremiumActivity, WalletActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        userViewModel.togglePremiumAutoRenewResponseMutableData.observe(this) { togglePremiumAutoRenewResponseMutableData ->
            if (togglePremiumAutoRenewResponseMutableData != null) {
                // When first is true the screen is popped; otherwise a BottomFeedbackFragment is
                // added with second as its argument, which must then be non-null for the !! to
                // pass.
                if (togglePremiumAutoRenewResponseMutableData.first) {
                    onBackPressedDispatcher.onBackPressed()
                } else {
                    // add rather than replace is used, so each repeated failure places another
                    // feedback fragment in fcv_bottom_navigation.
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(togglePremiumAutoRenewResponseMutableData.second!!)
                        )
                        .commit()
                }
            }
        }
        val genericViewFunctionalities = GenericViewFunctionalities()
        // The callback can only show the unread-message indicator; nothing here hides it again
        // when hasUnreadMessages is false.
        genericViewFunctionalities.newMessageNotify(this) { hasUnreadMessages ->
            if (hasUnreadMessages) {
                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
            }
        }
    }
}
