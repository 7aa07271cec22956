/*
 * Applies a new set of my-ads filters. It asks the view model to recount the user's ads with those
 * filters, sets whether the pager can be swiped, and copies the filter values onto the activity's
 * fields.
 */
package com.evvito.bazar.view.myAds

import com.evvito.bazar.entity.myAds.MyAdsFiltersData
import com.evvito.bazar.viewModel.AdsViewModel

internal class MyAdsFiltersCallback(private val adsViewModel: AdsViewModel, private val activity: MyAdsActivity) : (MyAdsFiltersData) -> Unit {
    override fun invoke(filters: MyAdsFiltersData) {
        adsViewModel.userAdsCount(filters.categoryId, filters.search, filters.promoted, filters.messages,
            filters.bookmarks, filters.searchInDescription
        )
        // Swiping between pages is only allowed while no filter is active
        activity.vp2UserAds.isUserInputEnabled = (activity.search.isNullOrEmpty() && !activity.promotedPremiumFilter
                && !activity.messagesPremiumFilter && !activity.bookmarksPremiumFilter && !activity.searchInDescription && activity.categoryId == 1)
        activity.search = filters.search
        // A null category key or id keeps the activity's previous value. The other fields are
        // always overwritten, including with a null search.
        filters.categoryKey?.let { activity.categoryKey = it }
        filters.categoryId?.let { activity.categoryId = it }
        activity.promotedPremiumFilter = filters.promoted
        activity.messagesPremiumFilter = filters.messages
        activity.bookmarksPremiumFilter = filters.bookmarks
        activity.searchInDescription = filters.searchInDescription
    }
}
