/*
 * Shows a panel summarising the stored current user's ads account: name and rating, wallet
 * balance, and counts of prepaid ad packages, zone limits and ups, with the numbers tinted red.
 * onViewCreated first registers three observers tied to the view lifecycle, and only then posts
 * the requests built from the stored user. The user-data observer wires the navigation taps and
 * asks PackagesViewModel for the active packages, and that observer fills the package lines
 * according to enumType, the status passed to newInstance. Tapping the transparent backdrop or the
 * close frame runs closeFragment, which animates the host activity's views and removes the
 * fragment once the slide animation ends.
 */
package com.evvito.bazar.view.myAds

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.help.FAQWebViewActivity
import com.evvito.bazar.view.userProfile.UserProfileActivity
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewModel.PackagesViewModel
import com.evvito.bazar.viewModel.UserViewModel

/**
 * The layout is passed to the Fragment constructor, so no onCreateView override is needed and
 * onViewCreated works on the already inflated view.
 */
class MyAdsInfoFragment : Fragment(R.layout.fragment_my_ads_info) {

    /**
     * Chooses the top info text in the packages observer; ARCHIVED and ACTIVE each get their own
     * text, and any other value leaves tv_user_ads_info_text untouched. It keeps the ACTIVE
     * default when the fragment is built without newInstance.
     */
    private var enumType: AdDataStatusEnum = AdDataStatusEnum.ACTIVE

    /**
     * Suppresses the lint warning about building display text by concatenating literals and
     * numbers, which every text below does.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Builds the view models and the file-backed current-user store locally from the view's
        // context, so each view creation gets fresh instances rather than ones shared with other
        // screens.
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val userViewModel = UserViewModel(context)
        val packagesViewModel = PackagesViewModel(context)
        val filesDir = context.filesDir
        val currentUserIO = CurrentUserIO(filesDir)
        // Captured here because closeFragment needs the hosting activity later, from inside click
        // listeners.
        val activity = requireActivity()
        val tvInfoText = view.findViewById<TextView>(R.id.tv_user_ads_info_text)

        //region USER DATA RESPONSE OBSERVE
        userViewModel.userDataResponseMutableDataSerializable.observe(viewLifecycleOwner) { result ->
            if (result.first != null) {
                // The non-null assertion is covered by the null check just above; result.second is
                // never read, so an emission whose first is null changes nothing on screen.
                val userData = result.first!!

                view.findViewById<TextView>(R.id.tv_user_ads_info_name).text = userData.name

                // A null or zero rating leaves the rating row at its layout default, so the row
                // only appears for a positive rating.
                if (userData.rating != null && userData.rating > 0) {
                    view.findViewById<LinearLayout>(R.id.ll_user_ads_info_rating).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_user_ads_info_ratings_count).text = userData.rating.toString()
                }

                // The click listeners are installed only after user data arrives, so until then
                // the profile, promo and balance views ignore taps; each new emission replaces the
                // previous listeners.
                view.findViewById<TextView>(R.id.tv_my_ads_info_profile).setOnClickListener {
                    // this.context is the fragment's own context, while the activity is started
                    // through the view context captured above.
                    val intent = Intent(this.context, UserProfileActivity::class.java)
                    intent.putExtra("userId", userData.id)
                    context.startActivity(intent)
                }

                view.findViewById<TextView>(R.id.tv_my_ads_info_promo_options).setOnClickListener {
                    val intent = Intent(context, FAQWebViewActivity::class.java)
                    // The slug picks which help page FAQWebViewActivity loads; this one points at
                    // the promo options page.
                    intent.putExtra("slug", "/promo/")
                    context.startActivity(intent)
                }

                view.findViewById<LinearLayout>(R.id.ll_balance).setOnClickListener {
                    val intent = Intent(context, WalletActivity::class.java)
                    context.startActivity(intent)
                }

                // Package data is requested only after user data has loaded, so the packages
                // observer below always runs after a user-data emission.
                packagesViewModel.currentlyActivePackages()
            }
        }
        //endregion

        //region WALLET AMOUNT RESPONSE FROM VIEWMODEL
        userViewModel.walletAmountResponseMutableData.observe(viewLifecycleOwner) { response ->

            if (response.first != null) {

                // Concatenates the balance label, the raw amount and the long currency name
                // without separators, so any spacing must come from the string resources
                // themselves.
                val walletAmountString = context.getString(R.string.my_ads_info_balance) + response.first + context.getString(R.string.currency_longhand)

                val spannableText = SpannableStringBuilder(
                    walletAmountString
                )

                // The cast to String? picks the family-name constructor; a bare null would match
                // more than one TypefaceSpan constructor and would not compile.
                val assetsSpan = object: TypefaceSpan(null as String?) {
                    override fun updateDrawState(ds: TextPaint) {
                        // Overriding updateDrawState replaces the span's own family lookup, so the
                        // text is drawn with the bundled opensans700 font instead of a named
                        // system family.
                        ds.typeface = Typeface.create(ResourcesCompat.getFont(view.context, R.font.opensans700) , Typeface.NORMAL)
                    }
                }
                // The span runs from index 10 to the end, so the first ten characters keep the
                // TextView's normal font and everything after them, meant to be the amount and
                // currency, is drawn bold.
                spannableText.setSpan(assetsSpan, 10, walletAmountString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                view.findViewById<TextView>(R.id.tv_balance_text).text = spannableText
            }
        }
        //endregion

        //region CURRENTLY ACTIVE PACKAGES OBSERVE
        packagesViewModel.currentlyActivePackagesResponseMutableData.observe(viewLifecycleOwner) { result ->
            if (result.first != null) {
                val packages = result.first!!
                // The response's first element is itself a pair, and its first part holds the
                // counters and limits read below.
                val listOfCurrentlyActivePackages = packages.first
                //region TOP SECTION
                if (enumType === AdDataStatusEnum.ARCHIVED) {
                    tvInfoText.visibility = View.VISIBLE
                    // Joins the archived notice, the activation limit and the number of free
                    // activations left into one plain, unstyled line.
                    tvInfoText.text =
                        context.getString(R.string.my_ads_info_archived) +
                        context.getString(R.string.my_ads_info_can_be_activated_for_free_until) +
                        listOfCurrentlyActivePackages.activatesLimit +
                        context.getString(R.string.my_ads_info_expired_ads_left) +
                        listOfCurrentlyActivePackages.freeActivates +
                        context.getString(R.string.my_ads_info_free_activates)
                } else if (enumType === AdDataStatusEnum.ACTIVE) {
                    tvInfoText.visibility = View.VISIBLE
                    tvInfoText.text = context.getString(R.string.my_ads_info_active)
                }

                // The branches go from all three package kinds, through each pair, to single
                // kinds, and only the first match runs, so only one of these layouts is shown per
                // emission. For example silver 2, gold 0, platinum 3 fails the first two tests
                // because gold is 0, and lands in the silver-and-platinum branch.
                if (listOfCurrentlyActivePackages.platinumCounter > 0 && listOfCurrentlyActivePackages.silverCounter > 0 && listOfCurrentlyActivePackages.goldCounter > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have_prepaid) +
                                listOfCurrentlyActivePackages.silverCounter +
                                context.getString(
                                    R.string.my_ads_info_silver_ads_comma
                                ) +
                                listOfCurrentlyActivePackages.goldCounter +
                                context.getString(
                                    R.string.my_ads_info_gold_ads_and
                                ) +
                                listOfCurrentlyActivePackages.platinumCounter +
                                context.getString(
                                    R.string.my_ads_info_platinum_ads
                                )
                    )
                    // Each red span uses fixed character offsets rather than the positions of the
                    // numbers, so the count is coloured only when the string resources and digit
                    // counts put it at those indexes. Here indexes 16 to 18 are red, which exactly
                    // covers a three-digit silver count only if my_ads_info_have_prepaid is
                    // sixteen characters long.
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        16,
                        19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Indexes 33 and 34 are meant for the gold count and 48 and 49 for the
                    // platinum count; a wider number or longer resource text shifts the digits
                    // away from the tint.
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        33,
                        35,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        48,
                        50,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The layout rows start hidden, and this branch reveals only the combined
                    // silver, gold and platinum row.
                    view.findViewById<LinearLayout>(R.id.ll_silver_gold_platinum).visibility =
                        View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_silver_gold_platinum_text).text =
                        tempSpannableString
                } else if (listOfCurrentlyActivePackages.silverCounter > 0 && listOfCurrentlyActivePackages.goldCounter > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have_prepaid) +
                                listOfCurrentlyActivePackages.silverCounter +
                                context.getString(
                                    R.string.my_ads_info_silver_ads_and
                                ) +
                                listOfCurrentlyActivePackages.goldCounter +
                                context.getString(
                                    R.string.my_ads_info_gold_ads
                                )
                    )
                    // Offsets are the same as the triple case for silver, but the second span
                    // spans 33 to 35, three characters, because the separator text differs.
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        16,
                        19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        33,
                        36,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_silver_gold).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_silver_gold_text).text =
                        tempSpannableString
                } else if (listOfCurrentlyActivePackages.silverCounter > 0 && listOfCurrentlyActivePackages.platinumCounter > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have_prepaid) +
                                listOfCurrentlyActivePackages.silverCounter +
                                context.getString(
                                    R.string.my_ads_info_silver_ads_and
                                ) +
                                listOfCurrentlyActivePackages.platinumCounter +
                                context.getString(
                                    R.string.my_ads_info_platinum_ads
                                )
                    )
                    // In the silver-and-platinum text the platinum count is tinted at indexes 34
                    // and 35.
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        16,
                        19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        34,
                        36,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_silver_platinum).visibility =
                        View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_silver_platinum_text).text =
                        tempSpannableString
                } else if (listOfCurrentlyActivePackages.platinumCounter > 0 && listOfCurrentlyActivePackages.goldCounter > 0) {
                    // In this branch gold comes first in the text even though the condition tests
                    // platinum first.
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have_prepaid) +
                                listOfCurrentlyActivePackages.goldCounter +
                                context.getString(
                                    R.string.my_ads_info_gold_ads_and
                                ) +
                                listOfCurrentlyActivePackages.platinumCounter +
                                context.getString(
                                    R.string.my_ads_info_platinum_ads
                                )
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        16,
                        19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        32,
                        34,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_platinum_gold).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_platinum_gold_text).text =
                        tempSpannableString
                } else if (listOfCurrentlyActivePackages.platinumCounter > 0) {
                    // Single-kind texts start with my_ads_info_have instead of the have-prepaid
                    // prefix, so the count sits right after it and is tinted at indexes 5 and 6.
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.platinumCounter +
                                context.getString(
                                    R.string.my_ads_info_prepaid
                                ) +
                                context.getString(
                                    R.string.my_ads_info_platinum_ads
                                )
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        5,
                        7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_platinum).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_platinum_text).text = tempSpannableString
                } else if (listOfCurrentlyActivePackages.silverCounter > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.silverCounter +
                                context.getString(
                                    R.string.my_ads_info_prepaid
                                ) +
                                context.getString(
                                    R.string.my_ads_info_silver_ads
                                )
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_silver).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_silver_text).text = tempSpannableString
                } else if (listOfCurrentlyActivePackages.goldCounter > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.goldCounter +
                                context.getString(
                                    R.string.my_ads_info_prepaid
                                ) +
                                context.getString(
                                    R.string.my_ads_info_gold_ads
                                )
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        5,
                        7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_gold).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_gold_text).text = tempSpannableString
                } else {
                    // Reached when silver, gold and platinum are all zero or negative; it offers
                    // packages through a link instead of showing counts.
                    val tempSpannableString: SpannableString =
                        SpannableString.valueOf(context.getString(R.string.my_ads_info_promo_packages))
                    // onClick opens the wallet with the page extra set to buyPackages, so the
                    // wallet can start on its package purchase page.
                    val clickableSpan: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val intent = Intent(context, WalletActivity::class.java)
                            intent.putExtra("page", "buyPackages")
                            context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Calling super first keeps the default link styling, and then the
                            // colour is set to orange and the underline is turned off.
                            super.updateDrawState(ds)
                            ds.color = ContextCompat.getColor(context, R.color.orange_1)
                            ds.isUnderlineText = false
                        }
                    }
                    // Only the last six characters of the promo text are clickable, so the wording
                    // of my_ads_info_promo_packages has to end with the link word.
                    tempSpannableString.setSpan(
                        clickableSpan,
                        tempSpannableString.length - 6,
                        tempSpannableString.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    val tvPromoPackages = view.findViewById<TextView>(R.id.tv_promo_packages_text)
                    // Both the row and the text view are looked up with null checks, so layouts
                    // without the promo row skip this part instead of throwing.
                    if (view.findViewById<LinearLayout?>(R.id.ll_promo_packages) != null) {
                        view.findViewById<LinearLayout>(R.id.ll_promo_packages).visibility =
                            View.VISIBLE
                    }
                    if (tvPromoPackages != null) {
                        // LinkMovementMethod is what delivers taps to the ClickableSpan; without
                        // it the orange text is drawn but does nothing.
                        tvPromoPackages.movementMethod = LinkMovementMethod()
                        tvPromoPackages.text = tempSpannableString
                    }
                }

                // Each of the three zone limits gets its own row, shown only when its count is
                // positive, and all three checks run independently of the package branches above.
                if (listOfCurrentlyActivePackages.limit3Zone1 > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.limit3Zone1 +
                                context.getString(R.string.my_ads_info_prepaid) +
                                context.getString(R.string.my_ads_info_zone_1_realEstate)
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_limit3Zone1).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_limit3Zone1_text).text = tempSpannableString
                }

                if (listOfCurrentlyActivePackages.limit3Zone2 > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.limit3Zone2 +
                                context.getString(R.string.my_ads_info_prepaid) +
                                context.getString(R.string.my_ads_info_zone_2_realEstate)
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_limit3Zone2).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_limit3Zone2_text).text = tempSpannableString
                }

                if (listOfCurrentlyActivePackages.limit3Zone3 > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.limit3Zone3 +
                                context.getString(R.string.my_ads_info_prepaid) +
                                context.getString(R.string.my_ads_info_zone_3_realEstate)
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_limit3Zone3).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_limit3Zone3_text).text = tempSpannableString
                }

                // The ups row is always made visible: with prepaid ups it shows both the free and
                // the prepaid count, otherwise only the free count, which can be zero.
                if (listOfCurrentlyActivePackages.up > 0) {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.freeUp +
                                context.getString(R.string.my_ads_info_bonus_and) +
                                listOfCurrentlyActivePackages.up +
                                context.getString(R.string.my_ads_info_prepaid_ups)
                    )
                    // Indexes 5 and 6 tint the free-up count and 14 to 16 the prepaid count; these
                    // line up only for particular lengths of my_ads_info_bonus_and and of the
                    // numbers.
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_ups).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_ups_text).text = tempSpannableString
                } else {
                    val tempSpannableString = SpannableString(
                        context.getString(R.string.my_ads_info_have) +
                                listOfCurrentlyActivePackages.freeUp +
                                context.getString(R.string.my_ads_info_bonus_up)
                    )
                    tempSpannableString.setSpan(
                        ForegroundColorSpan(
                            Color.RED
                        ), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view.findViewById<LinearLayout>(R.id.ll_ups).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_ups_text).text = tempSpannableString
                }

                //endregion
            }
        }
        //endregion

        //region CLOSE FRAGMENT
        val genericViewAnimations = GenericViewAnimations()
        // The backdrop and the close button share one GenericViewAnimations instance and both run
        // the same closing sequence.
        view.findViewById<LinearLayout>(R.id.ll_user_ads_info_transparent).setOnClickListener {
            closeFragment(activity, genericViewAnimations)
        }
        view.findViewById<FrameLayout>(R.id.fl_user_ads_info_top_navigation_close)
            .setOnClickListener {
                closeFragment(activity, genericViewAnimations)
            }
        //endregion

        if (currentUserIO.exists()) {
            // Posting defers the fetch until the view is attached, after all observers above are
            // registered. When no user file exists nothing is requested, so no observer fires and
            // the panel keeps its layout defaults.
            view.post {
                // The assertion relies on read returning a user whenever exists was true just
                // before.
                val userData = currentUserIO.read()!!
                userViewModel.getUserById(userData.id)
                // The wallet request is sent alongside the user request and does not wait for it;
                // its observer fills the balance on its own.
                userViewModel.walletAmount();
            }
        }
    }

    /**
     * Animates the host activity back and removes this fragment. It looks up cl_generic and
     * fcv_bottom_navigation in currentActivity, so it needs a host layout that has both ids, and
     * the cast fails if cl_generic is not a ConstraintLayout.
     */
    private fun closeFragment(
        currentActivity: FragmentActivity,
        genericViewAnimations: GenericViewAnimations
    ) {
        // Fades the generic root layout's background to the fully transparent white colour.
        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            currentActivity.findViewById<View>(R.id.cl_generic) as ConstraintLayout
        )
        val bottomNavigationContainerView = currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)
        // The slide-out animation is attached to the bottom navigation container, and its end
        // callback does the removal.
        val slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_top_to_bottom)
        bottomNavigationContainerView.animation = slideIn
        slideIn.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The fragment stays attached until the animation finishes; only then is a
                // transaction committed that removes it.
                currentActivity.supportFragmentManager.beginTransaction().remove(this@MyAdsInfoFragment).commit()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // The container is hidden right after the animation is set, without waiting for the
        // animation to finish.
        bottomNavigationContainerView.visibility = View.GONE
    }

    companion object {
        /**
         * JvmStatic exposes newInstance as a real static method to Java callers as well.
         */
        @JvmStatic
        fun newInstance(enumType: AdDataStatusEnum): MyAdsInfoFragment {
            val fragment = MyAdsInfoFragment()
            // enumType is set on the instance directly rather than through fragment arguments, so
            // it must be assigned before the view is created to affect the packages observer.
            fragment.enumType = enumType
            return fragment
        }
    }
}
