/*
 * Passes an ad limit zone together with the upsert response from one screen to another, packed as
 * one pair in a single LiveData.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData

import kotlin.Pair

class AdLimitsFragmentCommunicatorViewModel : ViewModel() {


    val setAdLimitZoneMutableLiveData = MutableLiveData<Pair<Int, AdUpsertResponseData>>()

    fun setAdLimitZone(adLimitZone: Int, adUpsertResponseData: AdUpsertResponseData) {

        setAdLimitZoneMutableLiveData.value = Pair(adLimitZone, adUpsertResponseData)
    }
}
