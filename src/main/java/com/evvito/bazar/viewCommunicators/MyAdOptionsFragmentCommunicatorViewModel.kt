package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Relays the action chosen in the own-ad options menu to the screen that opened it. setValue
 * requires the main thread.
 */
class MyAdOptionsFragmentCommunicatorViewModel : ViewModel() {

    val hideMutableLiveData = MutableLiveData<Boolean>()
    fun hide() {
        this.hideMutableLiveData.value = true
    }

    val viewMutableLiveData = MutableLiveData<Int>()
    fun view(adId: Int) {
        this.viewMutableLiveData.value = adId
    }

    /**
     * Holds (ad id, ad type).
     */
    val editMutableLiveData = MutableLiveData<Pair<Int, String?>>()
    fun edit(adId: Int, adType: String?) {
        this.editMutableLiveData.value = Pair(adId, adType)
    }

    val renewMutableLiveData = MutableLiveData<Int>()
    fun renew(adId: Int) {
        this.renewMutableLiveData.value = adId
    }

    /**
     * Holds (ad id, position in the list).
     */
    val deleteMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    fun delete(adId: Int, position: Int) {
        this.deleteMutableLiveData.value = Pair(adId, position)
    }

    /**
     * Holds (ad id, ad type).
     */
    val promoteMutableLiveData = MutableLiveData<Pair<Int, String?>>()
    fun promote(adId: Int, adType: String?) {
        this.promoteMutableLiveData.value = Pair(adId, adType)
    }

    /**
     * Holds (ad id, position in the list).
     */
    val archiveMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    fun archive(adId: Int, position: Int) {
        this.archiveMutableLiveData.value = Pair(adId, position)
    }

    /**
     * Holds (title, ad URL).
     */
    val shareMutableLiveData = MutableLiveData<Pair<String, String>>()
    fun share(title: String, adUrl: String) {
        this.shareMutableLiveData.value = Pair(title, adUrl)
    }

    val togglePremiumBlockMutableLiveData = MutableLiveData<Int>()
    fun togglePremiumBlock(adId: Int) {
        this.togglePremiumBlockMutableLiveData.value = adId
    }
}
