package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Relays the option ids chosen or dropped in the adapter. setValue requires the main thread.
 */
class FilterOptionsListAdapterCommunicatorViewModel : ViewModel() {

    val addElementMutableLiveData = MutableLiveData<Any>()
    fun addElement(elementItem: Any) {
        this.addElementMutableLiveData.value = elementItem
    }

    val removeElementMutableLiveData = MutableLiveData<Any>()
    fun removeElement(elementItem: Any) {
        this.removeElementMutableLiveData.value = elementItem
    }

    /**
     * Holds (removed id, added id); either side may be null.
     */
    val changeElementMutableLiveData = MutableLiveData<Pair<Any?, Any?>>()
    fun changeElement(elementRemovedItem: Any?, elementAddedItem: Any?) {
        this.changeElementMutableLiveData.value = Pair(elementRemovedItem, elementAddedItem)
    }
}
