/*
 * Relays my-ads screen events between observers of one instance. Each method packs its arguments,
 * sometimes into a Pair or a MyAdsFiltersData, and assigns the result to its own MutableLiveData.
 * No method reads a field back, so the streams are independent and need no call order. Every
 * method sets value, so callers must be on the main thread. Each LiveData keeps its last value, so
 * an observer added later still gets the most recent event.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.entity.myAds.MyAdsFiltersData

class MyAdsCommunicatorViewModel : ViewModel() {

    val triggerBatchActionsMutableLiveData = MutableLiveData<AdDataStatusEnum>()
    val reverseTriggerBatchActionsMutableLiveData = MutableLiveData<AdDataStatusEnum>()
    val filtersItemMutableLiveData = MutableLiveData<MyAdsFiltersData>()
    val currentPageMutableLiveData = MutableLiveData<Int>()
    val slideRefreshLiveData = MutableLiveData<MyAdsFiltersData>()
    /**
     * Holds the current scroll offset first and the maximum offset second, in the order
     * triggerScroll receives them.
     */
    val triggerScrollMutableLiveData = MutableLiveData<Pair<Int,Int>>()
    val triggerDisplayMutableLiveData = MutableLiveData<Pair<AdDataStatusEnum, Boolean>>()
    val triggerUpdateTabsMutableLiveData = MutableLiveData<Boolean>()
    /**
     * Pairs the package counters with the real-estate ads count given to activePackagesCounters.
     */
    val activePackagesCountersMutableLiveData = MutableLiveData<Pair<PackagesCountersData, Int>>()
    val batchActionsReverseMutableLiveData = MutableLiveData<Boolean>()
    val triggerManualRenewMutableLiveData = MutableLiveData<Int>()

    fun triggerPageChange(currentPage: Int) {
        currentPageMutableLiveData.value = currentPage
    }

    fun chosenFilters(
        categoryId: Int?,
        categoryKey: String?,
        search: String?,
        promoted: Boolean,
        messages: Boolean,
        bookmarks: Boolean,
        searchInDescription: Boolean
    ) {

        // Builds the full filter set, including categoryKey, and notifies only observers of
        // filtersItemMutableLiveData.
        filtersItemMutableLiveData.value = MyAdsFiltersData(
            categoryId = categoryId,
            categoryKey = categoryKey,
            search = search,
            promoted = promoted,
            messages = messages,
            bookmarks = bookmarks,
            searchInDescription = searchInDescription
        )
    }

    fun triggerBatchActions(enumType: AdDataStatusEnum) {
        triggerBatchActionsMutableLiveData.value = enumType
    }

    fun reverseTriggerBatchActions(enumType: AdDataStatusEnum) {
        reverseTriggerBatchActionsMutableLiveData.value = enumType
    }

    fun slideRefresh(
        categoryId: Int?,
        search: String?,
        promoted: Boolean,
        messages: Boolean,
        bookmarks: Boolean,
        searchInDescription: Boolean
    ){
        // Unlike chosenFilters, this always sets categoryKey to null and posts to a separate
        // LiveData, so filtersItemMutableLiveData observers are not notified.
        slideRefreshLiveData.value = MyAdsFiltersData(
            categoryId = categoryId,
            categoryKey = null,
            search = search,
            promoted = promoted,
            messages = messages,
            bookmarks = bookmarks,
            searchInDescription = searchInDescription
        )
    }

    fun triggerScroll(scrollY: Int, maxYScroll: Int) {
        triggerScrollMutableLiveData.value = Pair(scrollY, maxYScroll)
    }

    fun triggerDisplay(enumType: AdDataStatusEnum, status: Boolean) {
        triggerDisplayMutableLiveData.value = Pair(enumType, status)
    }

    fun triggerUpdateTabs() {
        // The value is always true, but LiveData notifies on every assignment, even an equal one,
        // so each call still reaches observers.
        triggerUpdateTabsMutableLiveData.value = true
    }

    fun activePackagesCounters(counters: PackagesCountersData, realEstateAdsCount: Int) {
        activePackagesCountersMutableLiveData.value = Pair(counters, realEstateAdsCount)
    }

    fun batchActionsReverse() {
        // Like triggerUpdateTabs, this posts a constant true, so only the notification carries
        // meaning.
        batchActionsReverseMutableLiveData.value = true
    }

    fun triggerManualRenew(adId: Int) {
        triggerManualRenewMutableLiveData.value = adId
    }
}
