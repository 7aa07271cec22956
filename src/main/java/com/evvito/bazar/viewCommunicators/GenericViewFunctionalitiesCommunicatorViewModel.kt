package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.PackagesEnum

/**
 * Relays the choices made in GenericViewFunctionalities' category bar and popups to the screen
 * that shows them. setValue requires the main thread.
 */
class GenericViewFunctionalitiesCommunicatorViewModel : ViewModel() {

    val searchNavigationSelectionMutableLiveData = MutableLiveData<NavigationData>()
    fun searchNavigationSelection(navigationData: NavigationData) {
        this.searchNavigationSelectionMutableLiveData.value = navigationData
    }

    /**
     * Holds (ad id, chosen package).
     */
    val promoAdOptionSelectionMutableLiveData = MutableLiveData<Pair<Int, PackagesEnum>>()
    fun promoAdOptionSelected(adId: Int, packageType: PackagesEnum) {
        this.promoAdOptionSelectionMutableLiveData.value = Pair(adId, packageType)
    }

    /**
     * Holds (ad id, chosen package).
     */
    val promoAdCheckupOptionSelectionMutableLiveData = MutableLiveData<Pair<Int, PackagesEnum>>()
    fun promoAdCheckupOptionSelected(adId: Int, packageType: PackagesEnum) {
        this.promoAdCheckupOptionSelectionMutableLiveData.value = Pair(adId, packageType)
    }

    val triggerAdPromotionErrorMutableLiveData = MutableLiveData<Boolean>()
    fun triggerAdPromotionError() {
        this.triggerAdPromotionErrorMutableLiveData.value = true
    }

    val triggerDefaultAdPromotionLogicMutableLiveData = MutableLiveData<Int>()
    fun triggerDefaultAdPromotionLogic(adId: Int) {
        this.triggerDefaultAdPromotionLogicMutableLiveData.value = adId
    }

    val renewAdCheckupConfirmationMutableLiveData = MutableLiveData<Int>()
    fun renewAdCheckupConfirmation(adId: Int) {
        this.renewAdCheckupConfirmationMutableLiveData.value = adId
    }

    val activateAdCheckupConfirmationMutableLiveData = MutableLiveData<Int>()
    fun activateAdCheckupConfirmation(adId: Int) {
        this.activateAdCheckupConfirmationMutableLiveData.value = adId
    }

    /**
     * true when the user goes on with the category limits package, false when declined.
     */
    val adUpsertCategoryLimitsEvaluationResponseMutableLiveData = MutableLiveData<Boolean>()
    fun adUpsertCategoryLimitsEvaluationResponse(isAccepted: Boolean) {
        this.adUpsertCategoryLimitsEvaluationResponseMutableLiveData.value = isAccepted
    }
}
