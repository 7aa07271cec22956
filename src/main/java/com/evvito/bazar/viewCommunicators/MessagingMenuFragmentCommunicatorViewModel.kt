/*
 * Carries two signals through LiveData: a close request that is set to true on every call, and the
 * send outcome as a pair of flags. Both use setValue, so calls need the main thread.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MessagingMenuFragmentCommunicatorViewModel : ViewModel() {

    val closeMessagingMenuMutableLiveData = MutableLiveData<Boolean>()
    fun closeMessagingMenu() {
        this.closeMessagingMenuMutableLiveData.value = true
    }

    /**
     * Holds (the message was sent, delivery data went with it).
     */
    val finalizeMessageMutableLiveData = MutableLiveData<Pair<Boolean, Boolean>>()
    fun finalizeMessage(isSent: Boolean, hasSentDeliveryData: Boolean) {
        this.finalizeMessageMutableLiveData.value = Pair(isSent, hasSentDeliveryData)
    }
}
