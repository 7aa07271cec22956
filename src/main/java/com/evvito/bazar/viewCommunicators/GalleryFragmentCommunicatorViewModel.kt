/*
 * triggerClose sets one shared Boolean LiveData to true through setValue, which must run on the
 * main thread.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryFragmentCommunicatorViewModel : ViewModel() {

    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClose() {
        this.triggerCloseMutableLiveData.value = true
    }
}
