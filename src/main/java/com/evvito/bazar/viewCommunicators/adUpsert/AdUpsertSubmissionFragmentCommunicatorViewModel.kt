/*
 * Carries between the submission screen and its hosts the upsert response with a flag for showing
 * category limits, a parameter extraction request, a display trigger and the side navigation added
 * state, each in its own LiveData set on the main thread.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData

import java.util.HashMap

import kotlin.Pair
import kotlin.Triple

class AdUpsertSubmissionFragmentCommunicatorViewModel : ViewModel() {


    val getAdUpsertResponseDataMutableLiveData = MutableLiveData<Pair<AdUpsertResponseData, Boolean>>()
    fun getAdUpsertResponseData(data: AdUpsertResponseData, displayCategoryLimitsFragmentAfterCreation: Boolean) {
        getAdUpsertResponseDataMutableLiveData.value = Pair(data, displayCategoryLimitsFragmentAfterCreation)
    }


    val triggerParametersDataExtractionMutableLiveData =
        MutableLiveData<Triple<Int, String?, HashMap<String, SealedAdValueData<*>>>>()

    /**
     * adType defaults to null and sits between two required parameters, so callers omitting it
     * must name currentAdParameters.
     */
    fun triggerParametersDataExtraction(
        adId: Int,
        adType: String? = null,
        currentAdParameters: HashMap<String, SealedAdValueData<*>>
    ) {
        triggerParametersDataExtractionMutableLiveData.value = Triple(adId, adType, currentAdParameters)
    }


    val triggerDisplayMutableLiveData = MutableLiveData<Boolean>()
    fun triggerDisplay() {
        // Emits false on every call, and observers are notified each time regardless of the value.
        triggerDisplayMutableLiveData.value = false
    }


    val changeIsSideNavigationFragmentAddedBooleanMutableLiveData = MutableLiveData<Boolean>()
    fun changeIsSideNavigationFragmentAddedBoolean(status: Boolean) {
        changeIsSideNavigationFragmentAddedBooleanMutableLiveData.value = status
    }

}
