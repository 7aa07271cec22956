/*
 * Signals close, delete and finalize actions from the exact-location screen; finalize carries a
 * pair of doubles, while close and delete carry only an always-true flag.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.Pair

class AdUpsertExactLocationFragmentCommunicatorViewModel : ViewModel() {


    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClose() {
        triggerCloseMutableLiveData.value = true
    }


    val triggerDeleteMutableLiveData = MutableLiveData<Boolean>()
    fun triggerDelete() {
        triggerDeleteMutableLiveData.value = true
    }


    /**
     * The two doubles are forwarded unchanged and in the order given.
     */
    val triggerFinalizeMutableLiveData = MutableLiveData<Pair<Double, Double>>()
    fun triggerFinalize(location: Pair<Double, Double>) {
        triggerFinalizeMutableLiveData.value = location
    }
}
