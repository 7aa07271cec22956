/*
 * Sends a layout refresh, with optional category id, category key and search query, or a reverse
 * signal to observers.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MyAdsMarkAndFiltersFragmentCommunicatorViewModel : ViewModel() {

    val mutableRefreshLayout = MutableLiveData<Triple<Int?, String?, String?>>()
    val mutableReverseRefreshLayout = MutableLiveData<Boolean>()

    fun reverseRefreshLayout() {
        mutableReverseRefreshLayout.value = true
    }

    /**
     * Any argument left out is sent as null inside the Triple.
     */
    fun refreshLayout(categoryId: Int?=null, categoryKey: String?=null, searchQuery: String?=null) {
        mutableRefreshLayout.value = Triple(categoryId, categoryKey, searchQuery)
    }
}
