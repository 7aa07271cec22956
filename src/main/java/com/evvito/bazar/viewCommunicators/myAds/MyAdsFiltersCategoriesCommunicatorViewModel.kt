/*
 * Carries a chosen category, as a nullable id and key pair, and a close signal from a categories
 * filter to observers through two LiveData streams. Both are set on the main thread.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MyAdsFiltersCategoriesCommunicatorViewModel : ViewModel() {

    val mutableFiltersCategory = MutableLiveData<Pair<Int?, String?>>()
    val closeCategoriesFilterMutableLiveData = MutableLiveData<Boolean>()

    fun categoryFilter(categoryId: Int?, categoryKey: String?) {
        mutableFiltersCategory.value = Pair(categoryId, categoryKey)
    }

    fun closeCategoryFilter() {
        // Posts a constant true, which still notifies on each call because LiveData does not
        // compare values.
        closeCategoriesFilterMutableLiveData.value = true
    }
}
