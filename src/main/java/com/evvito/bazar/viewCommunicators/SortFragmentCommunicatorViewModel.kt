/*
 * Carries sort-fragment events: a close signal that always holds true and the chosen SortEnum,
 * each written by its method and read by observers of the matching field.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.SortEnum

class SortFragmentCommunicatorViewModel : ViewModel() {

    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClose() {
        this.triggerCloseMutableLiveData.value = true
    }

    val triggerSelectionMutableLiveData = MutableLiveData<SortEnum>()
    fun triggerSelection(sortEnum: SortEnum) {
        this.triggerSelectionMutableLiveData.value = sortEnum
    }
}
