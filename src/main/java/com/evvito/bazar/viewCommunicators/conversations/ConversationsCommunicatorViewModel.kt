/*
 * Relays conversation-screen events between components through LiveData fields that observers
 * watch. Each method assigns its argument, or true, to one field, which notifies that field's
 * active observers. Because value is set directly, callers must be on the main thread. A newly
 * attached observer receives the last value stored.
 */
package com.evvito.bazar.viewCommunicators.conversations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum

class ConversationsCommunicatorViewModel : ViewModel() {
    val triggerBatchActionsMutableLiveData = MutableLiveData<ConversationsMenuEnum>()
    val reverseTriggerBatchActionsMutableLiveData = MutableLiveData<ConversationsMenuEnum>()
    val filtersItemMutableLiveData = MutableLiveData<String>()
    val currentPageMutableLiveData = MutableLiveData<Int>()
    val choiceMutableLiveData = MutableLiveData<ConversationsMenuEnum>()
    /**
     * This field is only ever set to true, so observers must treat each emission as an event
     * rather than read the Boolean. Repeated calls still notify again.
     */
    val emptyTrashMutableLiveData = MutableLiveData<Boolean>()
    val reverseRefreshFragmentsMutableLiveData = MutableLiveData<Boolean>()
    val triggerDisplayMutableLiveData = MutableLiveData<Boolean>()
    val carryFiltersMutableLiveData = MutableLiveData<String>()

    fun triggerPageChange(currentPage: Int) {
        currentPageMutableLiveData.value = currentPage
    }

    fun chosenFilters(search: String?) {
        filtersItemMutableLiveData.value = search
    }

    fun triggerBatchActions(enumType: ConversationsMenuEnum) {
        triggerBatchActionsMutableLiveData.value = enumType
    }

    fun reverseTriggerBatchActions(enumType: ConversationsMenuEnum) {
        reverseTriggerBatchActionsMutableLiveData.value = enumType
    }

    fun refreshChoice(enumType: ConversationsMenuEnum) {
        choiceMutableLiveData.value = enumType
    }

    fun triggerEmptyTrash() {
        emptyTrashMutableLiveData.value = true
    }

    fun reverseRefreshFragments() {
        reverseRefreshFragmentsMutableLiveData.value = true
    }

    fun triggerDisplay(status: Boolean) {
        triggerDisplayMutableLiveData.value = status
    }

    /**
     * The default is null, which is stored and delivered like any other value.
     */
    fun carryFilters(search: String? = null) {
        carryFiltersMutableLiveData.value = search
    }
}
