/*
 * Runs the ad-creation flow. Users with no stored login token are sent to the login screen;
 * everyone else gets the create layout inflated into the generic stub, with a ViewPager2 of step
 * fragments that cannot be swiped. Communicator ViewModels carry events between the step fragments
 * and this activity, which reacts by switching pages, changing the top header and passing on data
 * such as the ad limit zone or the ad id. Launch extras holding a zone, an ad id and a category id
 * jump straight to page 2. Back presses close an open side or bottom sub-fragment, ask before
 * discarding on page 0, and open MainActivity from later pages.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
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
import com.evvito.bazar.viewModel.DictionaryViewModel

class AdCreateActivity : GenericActivity() {

    /**
     * Each communicator comes from viewModels(), so it is scoped to this activity and outlives
     * configuration changes; the observers in onCreate listen on these instances.
     */
    private val adUpsertSubmissionFragmentCommunicatorViewModel:
            AdUpsertSubmissionFragmentCommunicatorViewModel by viewModels()
    private val adPromoteFragmentCommunicatorViewModel: AdPromoteFragmentCommunicatorViewModel by viewModels()
    private val topNavigationAdUpsertFragmentCommunicatorViewModel:
            TopNavigationAdUpsertFragmentCommunicatorViewModel by viewModels()
    private val stubLoaderFragmentCommunicatorViewModel: StubLoaderFragmentCommunicatorViewModel by viewModels()
    private val adUpsertSuccessFragmentCommunicatorViewModel:
            AdUpsertSuccessFragmentCommunicatorViewModel by viewModels()
    private val adLimitsFragmentCommunicatorViewModel: AdLimitsFragmentCommunicatorViewModel by viewModels()

    /**
     * These six tags go to every pager adapter built here and are looked up again with
     * findFragmentByTag in the back handler. The strings must match in both places or the open
     * sub-fragment is never found.
     */
    private val adUpsertCategoriesFragmentTag = "adUpsertCategoriesFragmentTag"
    private val locationFragmentTag = "locationFragmentTag"
    private val adUpsertImageSourceSelectionFragmentTag = "adUpsertImageSourceSelectionFragmentTag"
    private val adUpsertImageSettingsFragmentTag = "adUpsertImageSettingsFragmentTag"
    private val filterOptionsFragmentTag = "filterOptionsFragmentTag"
    private val adUpsertExactLocationFragmentTag = "adUpsertExactLocationFragmentTag"
    /**
     * Set only by the submission observer. The promote observer checks isInitialized before
     * reading it, because the promote trigger can fire in an instance that has not received a
     * submission result.
     */
    private lateinit var adUpsertResponseData: AdUpsertResponseData

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate so the value is already in place while the base
        // class's onCreate runs.
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)

        //If the User is not logged in - proceed to the LoginActivity
        if (LoginTokenIO(filesDir).read().isEmpty()) {
            // This replaces the activity's own intent before starting the login screen. The
            // activity then finishes and onCreate stops here.
            this.intent = Intent(this@AdCreateActivity, LoginActivity::class.java)
            this.intent.putExtra("type", "adCreate")
            startActivity(this.intent)
            finish()
            return
        }

        //Show the hidden middle container and add the StubLoaderFragment to it
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE
        // A new loader is created on every create but added only on the first. After recreation
        // the FragmentManager restores the earlier instance into the container, and adding it
        // again would give two copies.
        val stubLoaderFragment = StubLoaderFragment.newInstance()
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.fcv_hidden_middle_container, stubLoaderFragment)
            .commit()

        //Add the activity main layout inside the view stub
        val viewStubGeneric= findViewById<ViewStub>(R.id.vs_generic)
        // The layout must be set before inflate(). Inflating removes the stub from the hierarchy,
        // so inflate() can only succeed once per view tree.
        viewStubGeneric.layoutResource = R.layout.activity_ad_create
        val viewSubGenericInflated = viewStubGeneric.inflate()

        // The same first-create guard as for the loader keeps the restored top navigation fragment
        // from being duplicated after recreation.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.fcv_top_navigation,
            TopNavigationAdUpsertFragment.newInstance(getString(R.string.ad_creation_header))
        ).commit()
        
        val dictionaryViewModel = DictionaryViewModel(this)
        val storageIO = StorageIO(this)
        // These three stored values are removed at the start of each create, including recreation,
        // so none of them carries over into this flow.
        storageIO.deleteSinglePref("com.evvito.bazar.internalTempType")
        storageIO.deleteSinglePref("com.evvito.bazar.internalTempTime")
        storageIO.deleteSinglePref("com.evvito.bazar.internalTempAdId")

        // Declared var because the parameters-extraction observer swaps in a new pager. The
        // observers and the back callback capture the variable, not the first object, so after the
        // swap they act on the newest pager.
        var viewPager2 = ViewPager2(this)
        // Every create, including recreation, attaches the pager and gives it an adapter.
        viewPager2.isUserInputEnabled = false
        // This first adapter gets null for its three data slots and the label "create-1". The
        // observer further down builds a replacement that fills those slots.
        viewPager2.adapter = AdUpsertStepsPagerAdapter(
            this,
            this.adUpsertCategoriesFragmentTag,
            this.locationFragmentTag,
            this.adUpsertImageSourceSelectionFragmentTag,
            this.adUpsertImageSettingsFragmentTag,
            this.filterOptionsFragmentTag,
            this.adUpsertExactLocationFragmentTag,
            null,
            null,
            null,
            "create-1"
        )
        viewSubGenericInflated.findViewById<FrameLayout>(R.id.fl_ad_create).addView(viewPager2)

        // Each emission is a pair: the response data and a success flag. On success, the zone is
        // worked out from the city and the pager goes to page 2. Otherwise the pager goes to page
        // 1 and the ad id is sent on for promotion.
        adUpsertSubmissionFragmentCommunicatorViewModel
            .getAdUpsertResponseDataMutableLiveData.observe(this) {
                adUpsertResponseData = it.first
                val submissionSuccessful = it.second

                if (submissionSuccessful) {
                    //Sofia is zone 1, Burgas, Varna and Plovdiv are zone 2, every other city is zone 3
                    val sofiaIdentifier = dictionaryViewModel.SOFIA_CITY_IDENTIFIER
                    // The zone defaults to 3. For example, a cityId equal to SOFIA_CITY_IDENTIFIER
                    // gives 1, one equal to VARNA_IDENTIFIER gives 2, and any other id, or null,
                    // keeps 3. The explicit null check means Sofia can only match a real id.
                    var adLimitZone = 3
                    if (adUpsertResponseData.cityId != null && sofiaIdentifier == adUpsertResponseData.cityId) {
                        adLimitZone = 1
                    } else if (listOf(
                            dictionaryViewModel.BURGAS_IDENTIFIER,
                            dictionaryViewModel.VARNA_IDENTIFIER,
                            dictionaryViewModel.PLOVDIV_IDENTIFIER
                        ).contains(adUpsertResponseData.cityId)) {
                        adLimitZone = 2
                    }
                    // The zone is sent together with the whole response, so whatever reads it also
                    // receives the ad's data.
                    adLimitsFragmentCommunicatorViewModel.setAdLimitZone(adLimitZone, adUpsertResponseData)

                    topNavigationAdUpsertFragmentCommunicatorViewModel
                        .setHeader(getString(R.string.ad_upsert_header))

                    viewPager2.currentItem = 2
                } else {
                    topNavigationAdUpsertFragmentCommunicatorViewModel
                        .setHeader(getString(R.string.promote_text))

                    viewPager2.currentItem = 1
                    // The ad id is sent after the page switch, taken from the response just
                    // stored.
                    adPromoteFragmentCommunicatorViewModel.setAdId(adUpsertResponseData.id)
                }
            }

        // The success page (index 3) is only reached when response data exists. Its fragment
        // receives that data through its own communicator before the switch.
        adPromoteFragmentCommunicatorViewModel.triggerUpsertSuccessMutableLiveData.observe(this) {
            if (this::adUpsertResponseData.isInitialized) {
                topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                    getString(
                        R.string.ad_upsert_success_upper_header
                    )
                )
                adUpsertSuccessFragmentCommunicatorViewModel.getAdUpsertResponseData(adUpsertResponseData)
                viewPager2.currentItem = 3
            } else {
                // This goes through the dispatcher, so the back callback registered below handles
                // it rather than the default finish.
                onBackPressedDispatcher.onBackPressed()
            }
        }

        // The whole pager is thrown away and rebuilt with the three values of the emitted triple.
        // A fresh ViewPager2 starts at page 0, so any earlier position is lost.
        adUpsertSubmissionFragmentCommunicatorViewModel.triggerParametersDataExtractionMutableLiveData.observe(this) {
            viewSubGenericInflated.findViewById<FrameLayout>(R.id.fl_ad_create).removeAllViews()

            viewPager2 = ViewPager2(this)
            viewPager2.isUserInputEnabled = false
            viewPager2.adapter = AdUpsertStepsPagerAdapter(
                this,
                this.adUpsertCategoriesFragmentTag,
                this.locationFragmentTag,
                this.adUpsertImageSourceSelectionFragmentTag,
                this.adUpsertImageSettingsFragmentTag,
                this.filterOptionsFragmentTag,
                this.adUpsertExactLocationFragmentTag,
                it.first,
                it.second,
                it.third,
                "create-2"
            )
            viewSubGenericInflated.findViewById<FrameLayout>(R.id.fl_ad_create).addView(viewPager2)
        }

        // Display requests from the submission side are passed straight on to the loader fragment
        // in the hidden middle container.
        adUpsertSubmissionFragmentCommunicatorViewModel.triggerDisplayMutableLiveData.observe(this) {
            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(it)
        }

        // getInt returns 0 for a missing key, so each id counts as present only when it is greater
        // than 0 and becomes null otherwise.
        if (intent.extras != null) {

            val adLimitZone = if (intent.extras!!.getInt("adLimitZone") > 0) {
                intent.extras!!.getInt("adLimitZone")
            } else {
                null
            }

            val adId = if (intent.extras!!.getInt("adId") > 0) {
                intent.extras!!.getInt("adId")
            } else {
                null
            }

            val adCategoryId = if (intent.extras!!.getInt("adCategoryId") > 0) {
                intent.extras!!.getInt("adCategoryId")
            } else {
                null
            }

            // All three values must be present. For example, adLimitZone=2, adId=15 and
            // adCategoryId=7 set the header, move to page 2 and send zone 2 with
            // AdUpsertResponseData(15, null, 7, …). If any value is 0 or missing, the flow starts
            // on page 0.
            if (adLimitZone != null && adId != null && adCategoryId != null) {
                topNavigationAdUpsertFragmentCommunicatorViewModel.setHeader(
                    getString(R.string.ad_upsert_header)
                )

                // This is the pager attached earlier in this onCreate.
                viewPager2.currentItem = 2
                adLimitsFragmentCommunicatorViewModel.setAdLimitZone(
                    adLimitZone,
                    AdUpsertResponseData(adId, null, adCategoryId, null, null, null,
                        null, null, null, null)
                )
            }
        }

        // These views are looked up once here and used by the close helpers and the discard popup
        // inside the back callback.
        val clGeneric = findViewById<ConstraintLayout>(R.id.cl_generic)
        val fcvSideNavigation = findViewById<FragmentContainerView>(R.id.fcv_side_navigation)
        val fcvBottomNavigation = findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

        val genericViewAnimations = GenericViewAnimations()
        // The callback is enabled from the start and bound to this activity's lifecycle, so it
        // handles every back press while the activity is at least started.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Only page 0 closes sub-fragments or offers to discard. Every later page
                    // starts MainActivity instead.
                    if (viewPager2.currentItem == 0) {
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

                        // The checks run in a fixed order and the first fragment found wins. If,
                        // say, both the categories and filter fragments exist, only categories is
                        // closed on this press. Side fragments go through the side-navigation
                        // close, and the two bottom ones through the bottom close.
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
                                // If no sub-fragment is open, a discard confirmation is inflated
                                // without a parent and shown centred over the create layout.
                                val popupWindowView = (getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE
                                ) as LayoutInflater).inflate(
                                    R.layout.popup_window_discard,
                                    null
                                )
                                popupWindowView.findViewById<TextView>(R.id.tv_discard_text).text =
                                    getString(R.string.popup_window_discard_create_question)
                                // Passing true makes the popup focusable. That lets it take key
                                // and outside-touch events, so it can be closed without the
                                // buttons, and the dismiss listener still restores the background.
                                val popupWindow = PopupWindow(
                                    popupWindowView,
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                    true
                                )
                                popupWindow.showAtLocation(viewSubGenericInflated, Gravity.CENTER, 0, 0)
                                // Every way of closing the popup runs this listener, which returns
                                // the background to transparent white and undoes the darkening
                                // done after showing.
                                popupWindow.setOnDismissListener {
                                    genericViewAnimations.triggerBackgroundAnimation(
                                        R.color.transparent_100_pct_white,
                                        clGeneric
                                    )
                                }
                                val declineButton = popupWindowView.findViewById<Button>(R.id.b_discard_decline)
                                declineButton.setOnClickListener {
                                    popupWindow.dismiss()
                                }
                                val confirmButton = popupWindowView.findViewById<Button>(R.id.b_discard_confirm)
                                confirmButton.setOnClickListener {
                                    // The popup is dismissed before the activity finishes.
                                    popupWindow.dismiss()
                                    finish()
                                }

                                // The background is darkened only after the popup is shown and its
                                // listeners are set.
                                genericViewAnimations.triggerBackgroundAnimation(
                                    R.color.transparent_45_pct_black,
                                    clGeneric
                                )
                            }
                        }
                    } else {
                        // A new MainActivity is started. This activity is not finished here.
                        val mainActivityIntent = Intent(this@AdCreateActivity, MainActivity::class.java)
                        startActivity(mainActivityIntent)
                    }
                }
            }
        )
    }

    /**
     * Hides the side container through the animation helper. The fragment removal and the flag
     * reset are both inside the block handed to that helper, so they always happen together. The
     * background reset is not in that block; it is requested straight away.
     */
    private fun closeSideSubFragmentAndInformSubmissionFragment(
        fragmentToClose: Fragment,
        genericViewAnimations: GenericViewAnimations,
        clGeneric: ConstraintLayout,
        fcvSideNavigation: FragmentContainerView
    ) {
        genericViewAnimations.animateSideNavigation(
            false,
            fcvSideNavigation
        ) {
            supportFragmentManager.beginTransaction().remove(fragmentToClose).commit()
            // Tells the submission side that no side-navigation fragment is attached any more, so
            // its flag matches the removal just committed.
            adUpsertSubmissionFragmentCommunicatorViewModel.changeIsSideNavigationFragmentAddedBoolean(false)
        }

        genericViewAnimations.triggerBackgroundAnimation(
            R.color.transparent_100_pct_white,
            clGeneric
        )
    }

    private fun closeBottomSubFragment(
        fragmentToClose: Fragment,
        genericViewAnimations: GenericViewAnimations,
        clGeneric: ConstraintLayout,
        fcvBottomNavigation: FragmentContainerView
    ) {
        // requireView() throws IllegalStateException if the fragment has no view, so this may only
        // be called while the fragment's view exists.
        val fcvAttachedFragment = fragmentToClose.requireView()
        // Unlike the side close, the background reset and the removal both sit in the block handed
        // to the animation helper, together with the fragment's own view.
        genericViewAnimations.animateBottomNavigation(
            false,
            fcvBottomNavigation,
            fcvAttachedFragment
        ) {
            genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_100_pct_white,
                clGeneric
            )
            supportFragmentManager.beginTransaction().remove(fragmentToClose).commit()
        }
    }
}
