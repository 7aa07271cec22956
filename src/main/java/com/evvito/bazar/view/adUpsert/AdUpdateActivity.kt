/*
 * Hosts the multi-step flow for editing an existing ad, and for promoting it when opened from a
 * link or with a promote flag. onCreate works out the ad id, the ad type and the promote mode from
 * the intent extras or a deep-link URI, and records them in shared preferences. It then loads the
 * ad through AdsViewModel and, once the ad arrives, builds a ViewPager2 whose pages are moved
 * forward in code by observers on the communicator view models. The back-press callback first
 * closes any open side or bottom sub-fragment, found by tag, before offering to discard the edit.
 * Because currentItem is driven only from code, the pager's page index is the shared state that
 * both the observers and the back handler rely on.
 */
package com.evvito.bazar.view.adUpsert

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.adUpsert.AdUpsertStepsPagerAdapter
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationAdUpsertFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.adUpsert.AdLimitsFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.adUpsert.AdPromoteFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertSubmissionFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertSuccessFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationAdUpsertFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class AdUpdateActivity : GenericActivity() {

    /**
     * Each communicator is scoped to this activity through viewModels(), so the fragments hosted
     * here can share the same instance to pass events and data in both directions.
     */
    private val adUpsertSubmissionFragmentCommunicatorViewModel: AdUpsertSubmissionFragmentCommunicatorViewModel by viewModels()
    internal val adPromoteFragmentCommunicatorViewModel: AdPromoteFragmentCommunicatorViewModel by viewModels()
    internal val topNavigationAdUpsertFragmentCommunicatorViewModel: TopNavigationAdUpsertFragmentCommunicatorViewModel by viewModels()
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private val adUpsertSuccessFragmentCommunicatorViewModel: AdUpsertSuccessFragmentCommunicatorViewModel by viewModels()
    private val adLimitsFragmentCommunicatorViewModel: AdLimitsFragmentCommunicatorViewModel by viewModels()

    /**
     * Set only by the submission observer; the promote-success observer checks isInitialized
     * before reading it.
     */
    private lateinit var adUpsertResponseData: AdUpsertResponseData

    /**
     * Tags handed to the pager adapter and later used by the back handler to find an open
     * sub-fragment through findFragmentByTag.
     */
    internal val adUpsertCategoriesFragmentTag = "adUpsertCategoriesFragmentTag"
    internal val locationFragmentTag = "locationFragmentTag"
    internal val adUpsertImageSourceSelectionFragmentTag = "adUpsertImageSourceSelectionFragmentTag"
    internal val adUpsertImageSettingsFragmentTag = "adUpsertImageSettingsFragmentTag"
    internal val filterOptionsFragmentTag = "filterOptionsFragmentTag"
    internal val adUpsertExactLocationFragmentTag = "adUpsertExactLocationFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate so the value is already in place when GenericActivity's
        // onCreate runs.
        bottomNavigationVisibility = false

        super.onCreate(savedInstanceState)

        // The loader fragment lives in this hidden container, so the container is made visible
        // before the fragment is added.
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility =
            View.VISIBLE

        // Added only on first creation, because after recreation the fragment manager restores the
        // fragment itself and adding it again would create a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.fcv_hidden_middle_container,
                StubLoaderFragment.newInstance()
            )
            .commit()

        // The stub comes from the base layout, so it can only be found after super.onCreate; the
        // inflated view is kept for the pager frame and as the popup anchor.
        val vsGeneric: ViewStub = findViewById(R.id.vs_generic)
        vsGeneric.layoutResource = R.layout.activity_ad_update
        val inflated: View = vsGeneric.inflate()

        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.fcv_top_navigation,
                TopNavigationAdUpsertFragment.newInstance(getString(R.string.edit_text))
            )
            .commit()

        val dictionary = DictionaryViewModel(this)

        var viewPager2: ViewPager2? = null
        // Bundle.getInt returns 0 when the key is absent, so adId is null only when the intent has
        // no extras at all.
        var adId: Int? = this.intent.extras?.getInt("id")
        val adType: String? = this.intent.extras?.getString("adType")
        var isPromoting = this.intent.extras?.getBoolean("isPromoting")
        // The value is "no-extras" with no extras, "undefined" when the key is missing, and
        // becomes "mailjet-redirect" below when a numeric id is parsed from the URI.
        var internalTempType = when (this.intent.extras != null) {
            true -> {
                this.intent.extras!!.getString("internal-temp-type", "undefined")
            }

            else -> {
                "no-extras"
            }
        }

        // region Mailjet Redirect
        val uri: Uri? = intent?.data

        // A deep-link URI overrides the extras: "/ads/promo/" also turns on promote mode,
        // "/ads/save/" only changes the id, and any other URI goes to ad creation instead.
        if (uri != null) {
            val uriString = uri.toString()
            if (uriString.contains("/ads/promo/")) {
                val promo = "/ads/promo/"
                // Takes everything after the marker, so "…/ads/promo/42" gives "42" and then 42;
                // "…/ads/promo/42?x=1" does not parse, so adId keeps its extras value.
                val potentialUrlId = uriString.substringAfter(promo)
                if (potentialUrlId.isNotEmpty()) {
                    val potentialUrlIdInt = potentialUrlId.toIntOrNull()
                    when (potentialUrlIdInt != null) {
                        true -> {
                            // URL ID is Int
                            adId = potentialUrlIdInt
                            internalTempType = "mailjet-redirect"
                        }
                        false -> {}
                    }
                }
                // Set even when no numeric id was parsed, so a promo link always opens in promote
                // mode.
                isPromoting = true
            } else if (uriString.contains("/ads/save/")) {
                val save = "/ads/save/"
                val potentialUrlId = uriString.substringAfter(save)
                if (potentialUrlId.isNotEmpty()) {
                    val potentialUrlIdInt = potentialUrlId.toIntOrNull()
                    when (potentialUrlIdInt != null) {
                        true -> {
                            // URL ID is Int
                            adId = potentialUrlIdInt
                            internalTempType = "mailjet-redirect"
                        }
                        false -> {}
                    }
                }
            } else {
                // Returns at once, so no preferences are written and no observers are registered
                // for an unrecognised link.
                this.startActivity(Intent(this, AdCreateActivity::class.java))
                finish() // Prevent user from going back to this screen after pressing device's back button
                return
            }
        }
        // endregion

        val internalTempRepository = StorageIO(this)
        // Stores the type, the time the screen opened and the id, with -1 standing in for a null
        // id, so other code can read the context of this session from shared preferences.
        internalTempRepository.editSharedPreferencesString(
            "com.evvito.bazar.internalTempType",
            internalTempType
        )
        val internalTempTime: String =
            LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        internalTempRepository.editSharedPreferencesString(
            "com.evvito.bazar.internalTempTime",
            internalTempTime
        )
        internalTempRepository.editSharedPreferencesInt(
            "com.evvito.bazar.internalTempAdId",
            adId ?: -1
        )

        val adsViewModel = AdsViewModel(this)

        if (adId != null) {

            // The result pair holds the ad, or null together with an error value in second; an
            // observer that sees null in both slots does nothing.
            adsViewModel.myAdResponseMutableData.observe(this) { adEntityToBeManipulatedPair ->

                val adEntityToBeManipulated = adEntityToBeManipulatedPair.first

                if (adEntityToBeManipulated != null) {
                    // A valid, existing Ad is found, so prefill
                    viewPager2 = ViewPager2(this)
                    viewPager2?.apply {
                        // Swiping is turned off, so page changes happen only through currentItem
                        // assignments in this activity.
                        this.isUserInputEnabled =
                            false // Prevent showing next steps swipe capability
                        this.adapter = AdUpsertStepsPagerAdapter(
                            this@AdUpdateActivity,
                            adUpsertCategoriesFragmentTag,
                            locationFragmentTag,
                            adUpsertImageSourceSelectionFragmentTag,
                            adUpsertImageSettingsFragmentTag,
                            filterOptionsFragmentTag,
                            adUpsertExactLocationFragmentTag,
                            adId,
                            adType,
                            adEntityToBeManipulated,
                            internalTempType
                        )
                        // isPromoting is a nullable Boolean, so the comparison with true treats
                        // null as not promoting.
                        if (isPromoting == true) {
                            topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                                getString(R.string.promote_text)
                            )
                            this.currentItem = 1 // Move ViewPager to next slide
                            adPromoteFragmentCommunicatorViewModel.setAdId(adId)
                        }
                    }
                    inflated.findViewById<FrameLayout>(R.id.fl_ad_update).addView(viewPager2)
                } else if (adEntityToBeManipulatedPair.second != null) {
                    // Potential problem has occurred

                    when (LoginTokenIO(this.filesDir).read().isNullOrEmpty()) {
                        true -> {
                            // Replaces this activity's own intent property, so any later read of
                            // intent here sees the login intent.
                            this.intent = Intent(this, LoginActivity::class.java).apply {
                                this.putExtra("type", "adUpdate")
                                this.putExtra("adId", adId)
                                this.putExtra("isPromoting", isPromoting)
                            }
                            this.startActivity(intent)
                        }

                        else -> {
                            this.fallbackToMainActivity()
                        }
                    }
                }
            }

            // The fetch is requested only on first creation; on recreation the observer above is
            // registered but no new request is made here.
            if (savedInstanceState == null) {
                adsViewModel.viewMyAd(adId)
            }
        } else {
            // Runs when there are no intent extras and no numeric id came from the URI.
            fallbackToMainActivity()
        }

        // Receives the submission result as a pair of response data and a success flag, and
        // decides which page comes next.
        this.adUpsertSubmissionFragmentCommunicatorViewModel.getAdUpsertResponseDataMutableLiveData.observe(
            this
        ) { adUpsertResponseDataStatus ->

            this.adUpsertResponseData = adUpsertResponseDataStatus.first

            // A successful save whose status is not 1 goes to the limits page; every other case,
            // including a failed save, goes to the promote page.
            if (adUpsertResponseDataStatus.second && adUpsertResponseData.status != 1) {
                // Success, but the ad is not published yet

                val currentAdZoneIdentification: Int
                val adUpsertResponseDataCityId = adUpsertResponseData.cityId

                // Maps the ad's city to a zone: equal to SOFIA_CITY_IDENTIFIER gives 1, one of the
                // Burgas, Varna or Plovdiv identifiers gives 2, and any other city id gives 3.
                currentAdZoneIdentification = when {
                    dictionary.SOFIA_CITY_IDENTIFIER == adUpsertResponseDataCityId -> {
                        1
                    }

                    listOf(
                        dictionary.BURGAS_IDENTIFIER,
                        dictionary.VARNA_IDENTIFIER,
                        dictionary.PLOVDIV_IDENTIFIER
                    )
                        .contains(adUpsertResponseDataCityId) -> {
                        2
                    }

                    else -> {
                        3
                    }
                }

                // The zone and the full response are both handed to the limits fragment through
                // its communicator.
                adLimitsFragmentCommunicatorViewModel.setAdLimitZone(
                    currentAdZoneIdentification,
                    adUpsertResponseData
                )

                this.topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                    getString(R.string.ad_upsert_header)
                )
                viewPager2?.currentItem = 2 // Move ViewPager to next slide
            } else {
                // Published or denied
                this.topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                    getString(R.string.promote_text)
                )
                viewPager2?.currentItem = 1 // Move ViewPager to next slide
                // The promote fragment gets the id from the response, not the id taken from the
                // intent.
                this.adPromoteFragmentCommunicatorViewModel.setAdId(adUpsertResponseData.id)
            }
        }

        // Fired by the promote step to move on to the success page.
        this.adPromoteFragmentCommunicatorViewModel.triggerUpsertSuccessMutableLiveData.observe(
            this
        ) {

            // With no submission result in this session there is no data to show on the success
            // page, so the event acts as a back press and runs the callback registered below.
            if (!this::adUpsertResponseData.isInitialized) {
                this.onBackPressedDispatcher.onBackPressed()
            } else {
                this.topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                    getString(R.string.ad_upsert_success_upper_header)
                )
                this.adUpsertSuccessFragmentCommunicatorViewModel.getAdUpsertResponseData(
                    adUpsertResponseData
                )
                viewPager2?.currentItem = 3 // Move ViewPager to next slide
            }
        }

        // Rebuilds the pager from a triple of ad id, ad type and ad entity sent by the submission
        // fragment, replacing any pager already in the frame.
        this.adUpsertSubmissionFragmentCommunicatorViewModel.triggerParametersDataExtractionMutableLiveData.observe(
            this
        ) {

            inflated.findViewById<FrameLayout>(R.id.fl_ad_update)
                .removeAllViews() // Remove previously added views for cases in which user chooses to upsert another ad

            // Assigns the shared viewPager2 variable, so the other observers and the back handler
            // act on this new pager from now on.
            viewPager2 = ViewPager2(this).apply {
                this.isUserInputEnabled = false
                this.adapter = AdUpsertStepsPagerAdapter(
                    this@AdUpdateActivity,
                    adUpsertCategoriesFragmentTag,
                    locationFragmentTag,
                    adUpsertImageSourceSelectionFragmentTag,
                    adUpsertImageSettingsFragmentTag,
                    filterOptionsFragmentTag,
                    adUpsertExactLocationFragmentTag,
                    it.first,
                    it.second,
                    it.third,
                    internalTempType
                )
                if (isPromoting == true) {
                    topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                        getString(R.string.promote_text)
                    )
                    this.currentItem = 1 // Move ViewPager to next slide
                    adPromoteFragmentCommunicatorViewModel.setAdId(it.first)
                }
            }
            inflated.findViewById<FrameLayout>(R.id.fl_ad_update).addView(viewPager2)
        }

        // Forwards the submission fragment's show or hide request to the loader fragment's
        // communicator.
        this.adUpsertSubmissionFragmentCommunicatorViewModel.triggerDisplayMutableLiveData.observe(
            this
        ) {
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(it)
        }

        val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
        val fcvSideNavigation = findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
        val fcvBottomNavigation = findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

        val genericViewAnimations = GenericViewAnimations()

        // Registered with this activity as lifecycle owner, so it is active only while the
        // activity is at least started.
        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {

                @SuppressLint("InflateParams")
                override fun handleOnBackPressed() {

                    // Page 0 is the submission form; a null pager fails this check and falls to
                    // the else branch.
                    if (viewPager2?.currentItem == 0) {
                        // Submission Form is opened
                        val adUpsertCategoriesFragment =
                            supportFragmentManager.findFragmentByTag(adUpsertCategoriesFragmentTag)
                        val locationFragment =
                            supportFragmentManager.findFragmentByTag(locationFragmentTag)
                        val adUpsertImageSourceSelectionFragment =
                            supportFragmentManager.findFragmentByTag(adUpsertImageSourceSelectionFragmentTag)
                        val adUpsertImageSettingsFragment =
                            supportFragmentManager.findFragmentByTag(adUpsertImageSettingsFragmentTag)
                        val filterOptionsFragment =
                            supportFragmentManager.findFragmentByTag(filterOptionsFragmentTag)
                        val adUpsertExactLocationFragment =
                            supportFragmentManager.findFragmentByTag(adUpsertExactLocationFragmentTag)

                        // Checks the tags in a fixed order and closes only the first open
                        // sub-fragment found, so each back press closes at most one.
                        when {
                            adUpsertCategoriesFragment != null -> {
                                closeSideSubFragmentAndInformSubmissionFragment(
                                    adUpsertCategoriesFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvSideNavigation
                                )
                            }

                            locationFragment != null -> {
                                closeSideSubFragmentAndInformSubmissionFragment(
                                    locationFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvSideNavigation
                                )
                            }

                            adUpsertImageSourceSelectionFragment != null -> {
                                closeBottomSubFragment(
                                    adUpsertImageSourceSelectionFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvBottomNavigation
                                )
                            }

                            adUpsertImageSettingsFragment != null -> {
                                closeSideSubFragmentAndInformSubmissionFragment(
                                    adUpsertImageSettingsFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvSideNavigation
                                )
                            }

                            filterOptionsFragment != null -> {
                                closeSideSubFragmentAndInformSubmissionFragment(
                                    filterOptionsFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvSideNavigation
                                )
                            }

                            adUpsertExactLocationFragment != null -> {
                                closeBottomSubFragment(
                                    adUpsertExactLocationFragment,
                                    genericViewAnimations,
                                    clGeneric,
                                    fcvBottomNavigation
                                )
                            }

                            else -> {

                                // When no sub-fragment is open, a discard confirmation popup is
                                // shown over the form.
                                val layoutInflater =
                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val popupView =
                                    layoutInflater.inflate(R.layout.popup_window_discard, null)

                                popupView.findViewById<TextView>(R.id.tv_discard_text).text =
                                    getString(R.string.popup_window_discard_update_question)

                                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the
                                // last argument makes the popup focusable, so a touch outside it
                                // dismisses it.
                                val popupWindow = PopupWindow(popupView, -1, -2, true)
                                // The dim below is started right after showing, and the dismiss
                                // listener clears it again, so every way of closing restores the
                                // background.
                                popupWindow.showAtLocation(inflated, Gravity.CENTER, 0, 0)

                                popupWindow.setOnDismissListener {
                                    genericViewAnimations.triggerBackgroundAnimation(
                                        R.color.transparent_100_pct_white,
                                        clGeneric
                                    )
                                }

                                popupView.findViewById<Button>(R.id.b_discard_decline)
                                    .setOnClickListener {
                                        popupWindow.dismiss()
                                    }

                                popupView.findViewById<Button>(R.id.b_discard_confirm)
                                    .setOnClickListener {
                                        // Dismissing first runs the listener and clears the dim
                                        // before the activity finishes.
                                        popupWindow.dismiss()
                                        finish()
                                    }

                                genericViewAnimations.triggerBackgroundAnimation(
                                    R.color.transparent_45_pct_black,
                                    clGeneric
                                )
                            }
                        }
                    } else {
                        // When another activity sits below this one in the task it simply
                        // finishes; as task root it starts MainActivity instead.
                        if (!isTaskRoot) {
                            finish()
                        } else {
                            fallbackToMainActivity()
                        }
                    }
                }
            }
        )
    }

    /**
     * Starts MainActivity without finishing this activity, so this one stays in the back stack
     * under it.
     */
    private fun fallbackToMainActivity() {

        this.startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Slides the side container out and removes the fragment only in the animation's completion
     * callback, so the fragment stays visible while it animates.
     */
    private fun closeSideSubFragmentAndInformSubmissionFragment(
        fragmentToClose: Fragment,
        ga: GenericViewAnimations,
        clGeneric: ConstraintLayout,
        fcvSideNavigation: FragmentContainerView
    ) {
        ga.animateSideNavigation(
            false,
            fcvSideNavigation
        ) {
            supportFragmentManager.beginTransaction()
                .remove(fragmentToClose)
                .commit()
            // Tells the submission form that no side fragment is open once it has been removed.
            adUpsertSubmissionFragmentCommunicatorViewModel.changeIsSideNavigationFragmentAddedBoolean(
                false
            )
        }
        // Starts straight away, so the background clears while the side panel is still sliding
        // out.
        ga.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            clGeneric
        )
    }

    /**
     * Unlike the side variant, it does not notify the submission form, and it clears the
     * background only after the slide-out ends.
     */
    private fun closeBottomSubFragment(
        fragmentToClose: Fragment,
        ga: GenericViewAnimations,
        clGeneric: ConstraintLayout,
        fcvBottomNavigation: FragmentContainerView
    ) {
        // requireView throws IllegalStateException if the fragment's view has not been created or
        // has already been destroyed.
        val fragmentToCloseView: View = fragmentToClose.requireView()

        // The fragment's own view is passed along with the container, and both the background
        // reset and the removal run in the completion callback.
        ga.animateBottomNavigation(
            false,
            fcvBottomNavigation,
            fragmentToCloseView
        ) {
            ga.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
            supportFragmentManager
                .beginTransaction()
                .remove(fragmentToClose)
                .commit()
        }
    }
}
