/*
 * Relays search-panel events between fragments through LiveData fields, each paired with a method
 * that writes one value into it, and observers of a field react to every write. Boolean fields act
 * as signals and only ever receive true, except the category flag. setValue must run on the main
 * thread, and an observer that subscribes later still receives the last stored value.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.SealedAdValueData

class SearchBarFragmentCommunicatorViewModel : ViewModel() {

    /**
     * Repeated calls still notify observers, because setValue dispatches even when the new value
     * equals the stored true.
     */
    val triggerSearchPanelMutableLiveData = MutableLiveData<Boolean>()
    fun triggerSearchPanel() {
        this.triggerSearchPanelMutableLiveData.value = true
    }

    val closeSearchPanelMutableLiveData = MutableLiveData<Boolean>()
    fun closeSearchPanel() {
        this.closeSearchPanelMutableLiveData.value = true
    }

    val searchPanelTriggeredMutableLiveData = MutableLiveData<Boolean>()
    fun searchPanelTriggered() {
        this.searchPanelTriggeredMutableLiveData.value = true
    }

    val searchPanelClosedMutableLiveData = MutableLiveData<Boolean>()
    fun searchPanelClosed() {
        this.searchPanelClosedMutableLiveData.value = true
    }

    val triggerRequestForAlreadyExistingSearchParametersMutableLiveData = MutableLiveData<Boolean>()
    fun triggerRequestForAlreadyExistingSearchParameters() {
        this.triggerRequestForAlreadyExistingSearchParametersMutableLiveData.value = true
    }

    /**
     * Stores the caller's map reference without copying it, so later edits to that map are seen by
     * anyone reading this value.
     */
    val getAlreadyExistingSearchParametersMutableLiveData = MutableLiveData<LinkedHashMap<String, SealedAdValueData<*>>>()
    fun getAlreadyExistingSearchParameters(content: LinkedHashMap<String, SealedAdValueData<*>>) {
        this.getAlreadyExistingSearchParametersMutableLiveData.value = content
    }

    val getIsSearchingInCurrentCategoryMutableLiveData = MutableLiveData<Boolean>()
    /**
     * Defaults to true, so a call with no argument marks searching within the current category,
     * while passing false clears it.
     */
    fun getIsSearchingInCurrentCategory(isSearchingInCurrentCategory: Boolean = true) {
        this.getIsSearchingInCurrentCategoryMutableLiveData.value = isSearchingInCurrentCategory
    }

    val redefineInitialCategoryIdMutableLiveData = MutableLiveData<Int>()
    fun redefineInitialCategoryId(categoryId: Int) {
        this.redefineInitialCategoryIdMutableLiveData.value = categoryId
    }

    val setQueryStringMutableLiveData = MutableLiveData<String>()
    fun setQueryString(query: String) {
        this.setQueryStringMutableLiveData.value = query
    }
}
