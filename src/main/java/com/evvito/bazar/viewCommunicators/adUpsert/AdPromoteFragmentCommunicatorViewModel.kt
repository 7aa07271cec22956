/*
 * Carries an ad id and an upsert-success signal between screens as two independent LiveData
 * streams, and each setter must run on the main thread.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdPromoteFragmentCommunicatorViewModel : ViewModel() {


    val setIdMutableLiveData = MutableLiveData<Int>()
    fun setAdId(adId: Int) {
        setIdMutableLiveData.value = adId
    }


    val triggerUpsertSuccessMutableLiveData = MutableLiveData<Boolean>()
    fun triggerUpsertSuccess() {
        triggerUpsertSuccessMutableLiveData.value = true
    }
}
