/*
 * Hands the upsert response to the success screen through one LiveData; an observer that
 * subscribes late still gets the last response set.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData

class AdUpsertSuccessFragmentCommunicatorViewModel : ViewModel() {


    val getAdUpsertResponseDataMutableLiveData = MutableLiveData<AdUpsertResponseData>()
    fun getAdUpsertResponseData(data: AdUpsertResponseData) {
        getAdUpsertResponseDataMutableLiveData.value = data
    }

}
