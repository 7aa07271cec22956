/*
 * Emits true on openMutableLiveData each time open() is called; the value never varies.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchImagesGalleryListAdapterCommunicatorViewModel: ViewModel() {

    val openMutableLiveData = MutableLiveData<Boolean?>()

    fun open() {
        openMutableLiveData.value = true
    }
}
