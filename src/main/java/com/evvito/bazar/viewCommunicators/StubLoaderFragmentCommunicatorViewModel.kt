/*
 * triggerDisplay posts the given status, true or false, so observers of
 * triggerDisplayMutableLiveData can show or hide the stub loader.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StubLoaderFragmentCommunicatorViewModel : ViewModel() {

    val triggerDisplayMutableLiveData = MutableLiveData<Boolean>()
    fun triggerDisplay(status: Boolean) {
        this.triggerDisplayMutableLiveData.value = status
    }
}
