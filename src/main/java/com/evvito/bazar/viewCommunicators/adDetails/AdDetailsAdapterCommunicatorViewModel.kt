/*
 * Relays the ad-details adapter's user actions, such as favouriting, reporting, dialling or
 * promoting an ad, to whatever observes its LiveData fields. Each method packs its arguments, as a
 * Pair or Triple when there are several, and sets them on its field, so observers must unpack them
 * in the same order. Setting runs through setValue and so must happen on the main thread. Fields
 * used only as signals always receive true.
 */
package com.evvito.bazar.viewCommunicators.adDetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.adDetails.AdDataSerializable

class AdDetailsAdapterCommunicatorViewModel : ViewModel() {

    val setAdsSwiperUserInputEnabledMutableLiveData = MutableLiveData<Boolean>()
    fun setAdsSwiperUserInputEnabled(status: Boolean) {
        this.setAdsSwiperUserInputEnabledMutableLiveData.value = status
    }

    /**
     * The Pair holds the ad first and the image index second; for example, displayGallery(ad, 2)
     * posts Pair(ad, 2).
     */
    val displayGalleryMutableLiveData = MutableLiveData<Pair<AdDataSerializable, Int>>()
    fun displayGallery(adDataSerializable: AdDataSerializable, imageIndex: Int) {
        this.displayGalleryMutableLiveData.value = Pair(adDataSerializable, imageIndex)
    }

    val triggerBackPressMutableLiveData = MutableLiveData<Boolean>()
    fun triggerBackPress() {
        this.triggerBackPressMutableLiveData.value = true
    }

    val addAdToFavouritesMutableLiveData = MutableLiveData<Int>()
    fun addAdToFavourites(adId: Int) {
        this.addAdToFavouritesMutableLiveData.value = adId
    }

    val removeAdFromFavouritesMutableLiveData = MutableLiveData<Int>()
    /**
     * Takes a favourite id rather than the ad id that addAdToFavourites takes, so adding and
     * removing are keyed differently.
     */
    fun removeAdFromFavourites(favouriteId: Int) {
        this.removeAdFromFavouritesMutableLiveData.value = favouriteId
    }

    val addUserToFavouritesMutableLiveData = MutableLiveData<Int>()
    fun addUserToFavourites(userId: Int) {
        this.addUserToFavouritesMutableLiveData.value = userId
    }

    /**
     * Unlike the other id fields this one accepts null, and a null is posted to observers like any
     * other value.
     */
    val removeUserFromFavouritesMutableLiveData = MutableLiveData<Int?>()
    fun removeUserFromFavourites(favouriteId: Int?) {
        this.removeUserFromFavouritesMutableLiveData.value = favouriteId
    }

    val displayReportMutableLiveData = MutableLiveData<Int>()
    fun displayReport(adId: Int) {
        this.displayReportMutableLiveData.value = adId
    }

    val displaySearchBarMutableLiveData = MutableLiveData<Boolean>()
    fun displaySearchBar() {
        this.displaySearchBarMutableLiveData.value = true
    }

    val displayMessagingMenuMutableLiveData = MutableLiveData<AdDataSerializable>()
    fun displayMessagingMenu(adDataSerializable: AdDataSerializable) {
        displayMessagingMenuMutableLiveData.value = adDataSerializable
    }

    /**
     * The Pair keeps the ad id first and the phone hash second.
     */
    val triggerDialIntentMutableLiveData = MutableLiveData<Pair<Int, String>>()
    fun triggerDialIntent(adId: Int, phoneHash: String) {
        triggerDialIntentMutableLiveData.value = Pair(adId, phoneHash)
    }

    /**
     * chosenService may be null, and the pair is posted either way.
     */
    val promoteAdCheckupMutableLiveData = MutableLiveData<Pair<Int, String?>>()
    fun promoteAdCheckup(adId: Int, chosenService: String?) {
        promoteAdCheckupMutableLiveData.value = Pair(adId, chosenService)
    }

    val renewAdCheckupMutableLiveData = MutableLiveData<Int>()
    fun renewAdCheckup(adId: Int) {
        renewAdCheckupMutableLiveData.value = adId
    }

    /**
     * The Triple holds the ad, then whether the user is premium, then the optional chosen service.
     */
    val displayOwnAdOptionsMutableLiveData = MutableLiveData<Triple<AdDataSerializable, Boolean, String?>>()
    fun displayOwnAdOptions(adDataSerializable: AdDataSerializable, isUserPremium: Boolean, chosenService: String?) {
        displayOwnAdOptionsMutableLiveData.value = Triple(adDataSerializable, isUserPremium, chosenService)
    }
}
