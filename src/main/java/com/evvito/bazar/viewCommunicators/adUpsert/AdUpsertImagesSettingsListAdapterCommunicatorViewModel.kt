/*
 * Lets the image settings list adapter report a rotation request and its completion, each as a
 * position and degrees pair.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.Pair

class AdUpsertImagesSettingsListAdapterCommunicatorViewModel : ViewModel() {


    val rotateMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    fun rotate(position: Int, degrees: Int) {
        rotateMutableLiveData.value = Pair(position, degrees)
    }


    /**
     * Uses the same position-then-degrees order as rotate.
     */
    val rotationFinishedMutableLiveData = MutableLiveData<Pair<Int, Int>>()
    fun rotationFinished(position: Int, degrees: Int) {
        rotationFinishedMutableLiveData.value = Pair(position, degrees)
    }

}
