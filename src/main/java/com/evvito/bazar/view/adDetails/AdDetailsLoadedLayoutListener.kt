/*
 * Runs once, on the pager's first global layout after the adapter is filled, to start the
 * follow-up view model calls for the ad at adIdPosition in loadedAds. AdDetailsPageChangeCallback
 * runs the same sequence for pages reached later, but this path uses activity.adId rather than the
 * stored ad's own id.
 */
package com.evvito.bazar.view.adDetails

import android.view.ViewTreeObserver
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.adDetails.AdDataSerializable

class AdDetailsLoadedLayoutListener(
    private val activity: AdDetailsActivity,
    private val loadedAds: LinkedHashMap<Int, AdDataSerializable>,
    private val adIdPosition: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        activity.firebaseUtilities.logGoogleAnalyticsEventViaFirebase(
            "DEBUG_DETAILS_ADAPTER_FULLY_LOADED", null)

        // Only needed for the first layout pass after the adapter is filled
        activity.vp2AdDetails.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // The !! throws if adIdPosition is not a key of loadedAds.
        val currentAd = loadedAds[adIdPosition]!!

        // Refused ads skip every follow-up call, while an archived ad still gets them plus the
        // archived event below.
        if (currentAd.status != AdDataStatusEnum.REFUSED) {
            activity.adsViewModel.getSecondaryInformation(activity.adId, adIdPosition)
            activity.adsViewModel.getSimilarAdsById(activity.adId, adIdPosition)
            activity.adsViewModel.incrementViews(activity.adId)

            currentAd.userId?.let {
                activity.adsViewModel.getAdsByUserId(
                    it, null, null, null,
                    null, null, adIdPosition, activity.adId)
            }
        }

        if (currentAd.status == AdDataStatusEnum.ARCHIVED)
            activity.archivedAdDisplayedGoogleAnalyticsEvent()
    }
}
