package com.evvito.bazar.view.myAds

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.myAds.MyAdsListAdapter
import com.evvito.bazar.view.MyAdOptionsFragment
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.viewModel.AdsViewModel
import kotlin.jvm.JvmStatic

/**
 * Lists the user's ads for one AdDataStatusEnum and turns events from MyAdsListAdapter into
 * AdsViewModel calls, popups and side navigation.
 */
class MyAdsFragment : Fragment() {

    /**
     * Must be assigned before any observer fires, since the observers look up cl_generic and
     * fcv_side_navigation through it.
     */
    lateinit var currentActivity: FragmentActivity
    private lateinit var clGeneric: ConstraintLayout
    lateinit var myAdsListAdapter: MyAdsListAdapter
    private val genericViewFunctionalities: GenericViewFunctionalities = GenericViewFunctionalities()
    val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()
    private lateinit var adDataStatusEnum: AdDataStatusEnum
    private lateinit var localInflater: LayoutInflater
    private var adId: Int? = null
    private var adTitle: String? = null
    private var isPremium: Boolean = false
    /**
     * At the default of 0 the package-limit branch for pending-payment real estate ads is skipped,
     * so activation goes straight to the check-up until this reaches 3.
     */
    private var freeAdsInRealEstate: Int = 0
    lateinit var adsViewModel: AdsViewModel
    /**
     * Read only when a pending-payment ad is activated; it must be initialized by then or the
     * lateinit access throws.
     */
    private lateinit var packagesCounters: PackagesCountersData
    /**
     * Replaced with a new instance on every options request, so it only refers to the most
     * recently opened options fragment.
     */
    private lateinit var myAdOptionsFragment: MyAdOptionsFragment

    //Factory method to create instances of the MyAdsFragment class
    companion object {
        /**
         * The status is written straight onto the new instance and is lateinit, so it must be set
         * before the observers read it.
         */
        @JvmStatic
        fun newInstance(adDataStatusEnum: AdDataStatusEnum): MyAdsFragment {
            //Return a new instance of the fragment
            return MyAdsFragment().apply {
                //Set the adDataStatusEnum for this instance of the fragment
                this.adDataStatusEnum = adDataStatusEnum
            }
        }
    }

    // Method that loads observers for the `myAdsListAdapter` communicator ViewModel
    private fun loadUserAdsListAdapterObservers(view: View) {
        // Retrieve the `communicatorViewModel` of the `myAdsListAdapter` adapter
        val myAdsListAdapterCommunicatorViewModel = myAdsListAdapter.communicatorViewModel
        // Every observer casts view.context to LifecycleOwner, so this view must sit in a
        // lifecycle-aware context such as the activity, or the cast throws.
        myAdsListAdapterCommunicatorViewModel.showFridayBazaarUpsertWindowMutableLiveData.observe(view.context as LifecycleOwner) {
            // Open the Friday Bazaar upsert fragment using the provided data
            openFridayBazaarUpsertFragment(it)
        }
        // Set up an observer for the `triggerMakeSaleBackgroundMutableLiveData` property,
        // which listens for changes to the boolean value indicating whether the background
        // of the "make sale" screen should be changed.
        myAdsListAdapterCommunicatorViewModel.triggerMakeSaleBackgroundMutableLiveData.observe(view.context as LifecycleOwner)
        {
            // Initialize a variable `backgroundColorPropertyId` with the color property ID
            // that corresponds to the selected background color. The default color is "transparent_100_pct_white".
            var backgroundColorPropertyId = R.color.transparent_100_pct_white
            // If the boolean value of `it` is true, set `backgroundColorPropertyId` to "transparent_45_pct_black".
            if (it)
                // False brings the background back to transparent white, so each true event needs
                // a later false to undo it.
                backgroundColorPropertyId = R.color.transparent_45_pct_black
            // Find a view with the id "cl_generic" in the currentActivity and cast it to a ConstraintLayout.
            // Then, trigger a background animation on the ConstraintLayout with the new background color property ID.
            genericViewAnimations.triggerBackgroundAnimation(backgroundColorPropertyId, currentActivity.findViewById(
                R.id.cl_generic) as ConstraintLayout)
        }
        // Observe the `triggerRenewAdCheckupMutableLiveData` property of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerRenewAdCheckupMutableLiveData.observe(view.context as LifecycleOwner) {
            // Call the `renewAdCheckup` method of the `adsViewModel`, passing in the ad ID to renew
            adsViewModel.renewAdCheckup(it)
        }

        // Observe the `triggerGetRefusedReasonMutableLiveData` property of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerGetRefusedReasonMutableLiveData.observe(view.context as LifecycleOwner) {
            // Call the `getRefusedAdReasons` method of the `adsViewModel`, passing in the ad ID to get the reasons
            adsViewModel.getRefusedAdReasons(it.first)
            // Store the ad ID and title in instance variables for use elsewhere in the code
            adId = it.first
            // Each request overwrites these, so they always hold the last ad whose refusal reasons
            // were asked for.
            adTitle = it.second
        }

        // Observe the ad deletion trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdDeletionProcedureMutableLiveData.observe(view.context as LifecycleOwner) {
            // Trigger display of user ads
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            // Delete the ad with the provided ID using `adsViewModel`
            adsViewModel.deleteAd(it.first)
        }

        // Observe the ad activation trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdActivateProcedureMutableLiveData.observe(view.context as LifecycleOwner) {
            // If this fragment lists archived ads
            if (adDataStatusEnum == AdDataStatusEnum.ARCHIVED) {
                // Run the activation check-up for the provided ad ID
                adsViewModel.activateAdCheckup(it.first)
                // If this fragment lists ads that are pending payment
            } else if (adDataStatusEnum == AdDataStatusEnum.PENDING_PAYMENT) {
                // Store the provided ad limit zone in a variable
                var adLimitZone = it.second
                // Store whether the provided ad is a real estate ad
                val isRealEstate = it.third.first
                // The counters are cumulative: a zone counts as covered by a package of that zone
                // or any lower one, e.g. zone 2 with limit3Zone1 = 0 and limit3Zone2 = 1 is
                // covered.
                var countersAdLimitZone1 = false
                // Check if the ad limit zone is 1 and there are any counters with a limit of 3 zone 1 packages
                if (adLimitZone == 1)
                    // Only the flag matching adLimitZone can become true; a zone outside 1..3
                    // leaves all three false and leads to AdCreateActivity in the limit branch.
                    countersAdLimitZone1 = packagesCounters.limit3Zone1 > 0
                // Check if the ad limit zone is 2 and there are any counters with a limit of 3 zone 1 or zone 2 packages
                var countersAdLimitZone2 = false
                if (adLimitZone == 2)
                    countersAdLimitZone2 = (packagesCounters.limit3Zone1 > 0 || packagesCounters.limit3Zone2 > 0)
                // Check if the ad limit zone is 3 and there are any counters with a limit of 3 zone 1, zone 2, or zone 3 packages
                var countersAdLimitZone3 = false
                if (adLimitZone == 3)
                    countersAdLimitZone3 = packagesCounters.limit3Zone1 > 0 || packagesCounters.limit3Zone2 > 0 || packagesCounters.limit3Zone3 > 0
                // With at least 3 free real estate ads and a real estate ad, apply the package limits; otherwise activate the ad normally
                if (freeAdsInRealEstate >= 3 && isRealEstate) {
                    // If there are no counters with a limit of 3 zone 1, zone 2, or zone 3 packages, then open the ad create activity.
                    if (!countersAdLimitZone1 && !countersAdLimitZone2 && !countersAdLimitZone3) {
                        // Create an intent to start the AdCreateActivity class.
                        val intent = Intent(view.context, AdCreateActivity::class.java)
                        // Pass the provided ad limit zone, ad ID, and category ID as extras in the intent.
                        intent.putExtra("adLimitZone", adLimitZone)
                        // These extras are read by key, so the names must stay in step with what
                        // AdCreateActivity reads.
                        intent.putExtra("adId", it.first)
                        intent.putExtra("adCategoryId", it.third.second)
                        // Start the AdCreateActivity class.
                        view.context.startActivity(intent)
                    }
                    // If there are counters with a limit of 3 zone 1, zone 2, or zone 3 packages, then display a popup window to warn the user.
                    else {
                        // Adjust the ad limit zone to the lowest zone that still has counters.
                        when (adLimitZone) {
                            // For zone 2, fall back to zone 1 if it has counters.
                            2 -> {
                                // In this branch zone 2 is covered, so if zone 1 is empty the zone
                                // stays 2.
                                if (packagesCounters.limit3Zone1 > 0)
                                    adLimitZone = 1
                            }
                            // For zone 3, fall back to zone 2 or zone 1 if they have counters.
                            3 -> {
                                // The zone 1 check runs after the zone 2 check so that zone 1 wins
                                // when both have counters, e.g. zone 3 with limit3Zone2 = 2 and
                                // limit3Zone1 = 1 ends as zone 1.
                                if (packagesCounters.limit3Zone2 > 0)
                                    adLimitZone = 2
                                if (packagesCounters.limit3Zone1 > 0)
                                    adLimitZone = 1
                            }
                        }
                        // Show a popup window with the user ads limit response message.
                        genericViewFunctionalities.setLimitsResponsePopupWindow(
                            view.context,
                            currentActivity.findViewById(R.id.cl_generic),
                            view,
                            localInflater.inflate(R.layout.popup_window_user_ads_limit, null),
                            adLimitZone,
                            it.first
                        )
                    }
                } else {
                    // Ads that are not real estate, or users under 3 free real estate ads, skip
                    // the package counters and the adjusted zone entirely.
                    adsViewModel.activateAdCheckup(it.first)
                }
            }
        }


        // Observe the ad promotion check-up trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerPromoteAdCheckupMutableLiveData.observe(view.context as LifecycleOwner) {
            // Proceed to perform an ad promote check-up operation
            promoteAdCheckup(it.first, it.second, view)
        }

        // Observe the ad archive trigger of the communicator ViewModel
        myAdsListAdapterCommunicatorViewModel.triggerAdArchiveProcedureMutableLiveData.observe(view.context as LifecycleOwner) {
            // Trigger display of user ads
            myAdsCommunicatorViewModel.triggerDisplay(adDataStatusEnum, true)
            // Archive the ad with the provided ID using `adsViewModel`
            adsViewModel.archiveAd(it.first, it.third)
        }

        // Observe the request to show the ad options fragment
        myAdsListAdapterCommunicatorViewModel.showAdOptionsFragmentMutableLiveData.observe(view.context as LifecycleOwner) {
            // Create a new instance of the `MyAdOptionsFragment` using the provided data
            myAdOptionsFragment = MyAdOptionsFragment.newInstance(
                // Pass the ad status listed by this fragment
                adDataStatusEnum,
                // isPremiumUser
                isPremium,
                // isPremiumAd
                it.first.isPremium,
                // adId
                it.first.id,
                // adTitle
                it.first.title,
                // adPicture
                it.first.picture,
                // adType
                it.first.type,
                it.second,
                // adUrl
                it.first.adUrl
            )
            // Add the `myAdOptionsFragment` to the `fcv_side_navigation` FragmentContainerView of the `currentActivity`
            currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_side_navigation,
                    myAdOptionsFragment
                )
                .commit()
            // Trigger an animation to display the `fcv_side_navigation` FragmentContainerView
            genericViewAnimations.animateSideNavigation(
                true, currentActivity.findViewById(
                    R.id.fcv_side_navigation))
            { loadAdOptionsFragmentObservers(view) }
            // Trigger an animation to set a black-transparent background to the `clGeneric`
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
        }
    }
}
