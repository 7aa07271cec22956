package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Relays the index of the attachment removed in the adapter, so the owner drops the same entry.
 */
class FileAttachmentsListAdapterCommunicatorViewModel : ViewModel() {

    val removeByIndexMutableLiveData = MutableLiveData<Int>()
    fun removeByIndex(index: Int) {
        this.removeByIndexMutableLiveData.value = index
    }
}
