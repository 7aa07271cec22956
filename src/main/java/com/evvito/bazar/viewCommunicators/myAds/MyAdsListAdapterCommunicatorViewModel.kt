/*
 * Lets an ads list adapter hand item actions to observers. Each method packs its arguments into a
 * Pair, a Triple or a nested Triple and sets a dedicated MutableLiveData on the main thread.
 * Observers must unpack the tuples by position. The element order differs between streams, so
 * swapping arguments would go unnoticed by the compiler wherever the types match.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.entity.myAds.MyAdsMakeSaleEnum
import java.util.ArrayList

class MyAdsListAdapterCommunicatorViewModel : ViewModel() {

    val showFridayBazaarUpsertWindowMutableLiveData = MutableLiveData<MyAdsListData>()
    val showAdOptionsFragmentMutableLiveData = MutableLiveData<Pair<MyAdsListData, Int>>()
    /**
     * Holds adId, then position, then makeSale. makeSale is null when the caller omits it.
     */
    val triggerAdArchiveProcedureMutableLiveData = MutableLiveData<Triple<Int, Int, MyAdsMakeSaleEnum?>>()
    /**
     * The first element is the list position, not an ad id. The inner Triple holds
     * isRealEstateParent, categoryId and type, in that order.
     */
    val triggerAdActivateProcedureMutableLiveData = MutableLiveData<Triple<Int, Int, Triple<Boolean, Int, String?>>>()
    /**
     * Holds adId first and position second, the same order as the archive stream.
     */
    val triggerAdDeletionProcedureMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    /**
     * The caller's list is stored by reference, so any later change the caller makes to it is
     * visible to observers.
     */
    val mutableAdsIdsListLiveData = MutableLiveData<ArrayList<Int>>()
    val mutableCountLiveData = MutableLiveData<Int>()
    val triggerRenewAdCheckupMutableLiveData = MutableLiveData<Int>()
    /**
     * Holds the adId and a type that may be null.
     */
    val triggerPromoteAdCheckupMutableLiveData = MutableLiveData<Pair<Int, String?>>()
    val triggerGetRefusedReasonMutableLiveData = MutableLiveData<Pair<Int, String>>()
    val triggerMakeSaleBackgroundMutableLiveData = MutableLiveData<Boolean>()

    fun showFridayBazaarUpsertWindow(content: MyAdsListData) {
        showFridayBazaarUpsertWindowMutableLiveData.value = content
    }

    fun showAdOptionsFragment(content: MyAdsListData, position: Int) {
        showAdOptionsFragmentMutableLiveData.value = Pair(content, position)
    }

    fun triggerAdArchiveProcedure(adId: Int, position: Int, makeSale: MyAdsMakeSaleEnum? = null) {
        triggerAdArchiveProcedureMutableLiveData.value = Triple(adId, position, makeSale)
    }

    fun triggerAdActivateProcedure(position: Int, adZone: Int, isRealEstateParent: Boolean, categoryId: Int, type: String?) {
        triggerAdActivateProcedureMutableLiveData.value = Triple(position, adZone, Triple(isRealEstateParent, categoryId, type))
    }

    fun triggerAdDeletionProcedure(adId: Int, position: Int) {
        triggerAdDeletionProcedureMutableLiveData.value = Pair(adId, position)
    }

    fun getAdsIdsList(list: ArrayList<Int>) {
        mutableAdsIdsListLiveData.value = list
    }

    fun getCount(count: Int) {
        // Publishes the count to observers and returns nothing.
        mutableCountLiveData.value = count
    }

    fun triggerRenewAdCheckup(adId: Int) {
        triggerRenewAdCheckupMutableLiveData.value = adId
    }

    fun triggerPromoteAdCheckup(adId: Int, type: String?) {
        triggerPromoteAdCheckupMutableLiveData.value = Pair(adId, type)
    }

    fun triggerGetRefusedReason(adId: Int, title: String) {
        triggerGetRefusedReasonMutableLiveData.value = Pair(adId, title)
    }

    fun triggerMakeSalePopupBackground(response: Boolean) {
        triggerMakeSaleBackgroundMutableLiveData.value = response
    }
}
