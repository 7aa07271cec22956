/*
 * Forwards tab events to observers: chosen and slid ad statuses, new tab counters and a
 * hide-actions signal. Each has its own LiveData, set on the main thread.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.myAds.MyAdsCountData

class MyAdsTabsFragmentCommunicatorViewModel : ViewModel() {

    val optionTriggerMutableLiveData = MutableLiveData<AdDataStatusEnum>()
    val slideTriggerMutableLiveData = MutableLiveData<AdDataStatusEnum>()
    val tabsListMutableLiveData = MutableLiveData<MyAdsCountData>()
    val hideActionsListMutableLiveData = MutableLiveData<Boolean>()

    fun optionTrigger(adDataStatusEnum: AdDataStatusEnum) {
        // The option and slide triggers carry the same enum type but use separate streams, so
        // observers can tell the source apart.
        optionTriggerMutableLiveData.value = adDataStatusEnum
    }

    fun slideTrigger(adDataStatusEnum: AdDataStatusEnum) {
        slideTriggerMutableLiveData.value = adDataStatusEnum
    }

    fun updateTabs(counters: MyAdsCountData) {
        tabsListMutableLiveData.value = counters
    }

    fun hideActions() {
        // Always posts true, so each call re-notifies observers even when the value is unchanged.
        hideActionsListMutableLiveData.value = true
    }
}
