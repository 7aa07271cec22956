/*
 * Passes a close request and a filter selection to observers through two LiveData fields; both
 * setters need the main thread.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FilterOptionsFragmentCommunicatorViewModel : ViewModel() {

    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClose() {
        // Always true; LiveData still notifies observers on a repeated close.
        this.triggerCloseMutableLiveData.value = true
    }

    /**
     * Holds (key, (chosen values, their labels), watch).
     */
    val triggerSelectionMutableLiveData = MutableLiveData<Triple<String, Pair<ArrayList<Any>, ArrayList<String>>, Boolean>>()
    fun triggerSelection(key: String, value: ArrayList<Any>, labels: ArrayList<String>, watch: Boolean) {
        // The lists are kept by reference, not copied.
        this.triggerSelectionMutableLiveData.value = Triple(key, Pair(value, labels), watch)
    }
}
