/*
 * Tracks the user's movement through the ad details pager. onPageSelected logs a swipe event for
 * every selection after the first. Once the pager rests on a page not yet handled, onPageScrolled
 * runs the follow-up view model calls for that ad, requests the next page of results at the last
 * item, and broadcasts the position with a trimmed copy of the ad. Both Ref holders belong to the
 * caller, so the initial-load flag and the last handled position persist between callbacks.
 */
package com.evvito.bazar.view.adDetails

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.SealedAdValueData.AdIntValueData
import kotlin.jvm.internal.Ref

class AdDetailsPageChangeCallback(
    private val isInitialLoad: Ref.BooleanRef,
    private val activity: AdDetailsActivity,
    private val currentlyAcceptedViewPager2Position: Ref.IntRef
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // While isInitialLoad is true the selection is not logged as a swipe; clearing it below
        // makes every later selection count.
        if (!isInitialLoad.element) {
            activity.firebaseUtilities.logGoogleAnalyticsEventViaFirebase(GoogleAnalyticsEventEnum.DETAILS_SWIPE_EVENT)
        }

        isInitialLoad.element = false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // React only once the pager has settled on a newly selected page
        if (activity.vp2AdDetails.currentItem == position && positionOffset == 0f
            && position != currentlyAcceptedViewPager2Position.element
        ) {
            // Storing the position before doing the work makes later zero-offset callbacks on the
            // same page fail the check, so each newly settled page is handled once.
            currentlyAcceptedViewPager2Position.element = position

            val currentItem = activity.adDetailsAdapter.getItemAtPosition(currentlyAcceptedViewPager2Position.element)

            // These are the same follow-up calls as in the layout listener, but keyed by the
            // adapter item's own id, and refused ads get none of them.
            if (currentItem.status != AdDataStatusEnum.REFUSED) {
                activity.adsViewModel.getSecondaryInformation(currentItem.id, currentlyAcceptedViewPager2Position.element)
                activity.adsViewModel.getSimilarAdsById(currentItem.id, currentlyAcceptedViewPager2Position.element)
                activity.adsViewModel.incrementViews(currentItem.id)
                currentItem.userId?.let {
                    activity.adsViewModel.getAdsByUserId(
                        it, null, null, null,
                        null, null, currentlyAcceptedViewPager2Position.element, currentItem.id)
                }
            }

            if (currentItem.status == AdDataStatusEnum.ARCHIVED)
                activity.archivedAdDisplayedGoogleAnalyticsEvent()

            // Reaching the last page loads the next page of results
            if (activity.vp2AdDetails.adapter != null) {
                // With 20 items, only position 19 triggers loading more.
                if (position == activity.vp2AdDetails.adapter!!.itemCount - 1) {
                    if ("search" == activity.sourceType) {
                        // Search advances page only after the current page has loaded, so page 3
                        // becomes 4 and a missing or non-AdIntValueData page becomes 2; otherwise
                        // the same page is searched again.
                        if (activity.hasFinishedUpLoadingTheCurrentPage) {
                            activity.parametersHashMap["page"] =
                                AdIntValueData(
                                    if (activity.parametersHashMap["page"] != null &&
                                        activity.parametersHashMap["page"] is AdIntValueData
                                    ) ((activity.parametersHashMap["page"] as AdIntValueData).value + 1).toInt() else 2
                                )
                        }

                        activity.adsViewModel.search(activity.parametersHashMap)
                    } else if ("favourite-ads" == activity.sourceType) {
                        // Favourites advance page on every arrival at the last item, without the
                        // loading check used for search.
                        activity.parametersHashMap["page"] =
                            AdIntValueData(
                                if (activity.parametersHashMap["page"] != null &&
                                    activity.parametersHashMap["page"] is AdIntValueData
                                ) ((activity.parametersHashMap["page"] as AdIntValueData).value + 1).toInt() else 2
                            )

                        // The cast cannot fail, since page was set to an AdIntValueData just
                        // above.
                        activity.favouritesViewModel.getFavouriteAds(
                            (activity.parametersHashMap["page"] as AdIntValueData).value)
                    }
                }
            }

            // Strip the heavy nested lists before broadcasting the current item
            val currentItemToPass = currentItem.copy()
            currentItemToPass.secondaryContent = null
            currentItemToPass.similarAds = null
            currentItemToPass.userAds = null

            val intent = Intent("com.evvito.com.bazarbg.ACTION_POSITION")
            // setPackage keeps delivery of the broadcast within this app's package.
            intent.setPackage(activity.packageName)
            intent.putExtra("com.evvito.com.bazarbg.ACTION_POSITION", currentlyAcceptedViewPager2Position.element)
            intent.putExtra("com.evvito.com.bazarbg.CURRENT_ITEM", currentItemToPass)
            activity.sendBroadcast(intent)
        }

        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }
}
