/*
 * Signals more-options actions to observers through LiveData. The toggle and close methods store
 * true, so their Boolean carries no state, while triggerCommand passes a string type. Each call
 * notifies again even when the value is unchanged.
 */
package com.evvito.bazar.viewCommunicators.conversations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ConversationsMoreOptionsCommunicatorViewModel : ViewModel() {
    val triggerToggleBlockUserMutableLiveData = MutableLiveData<Boolean>()
    val triggerCloseMutableLiveData = MutableLiveData<Boolean>()
    val triggerToggleImportantMutableLiveData = MutableLiveData<Boolean>()
    val triggerCommandMutableLiveData = MutableLiveData<String>()

    fun triggerToggleBlockUser() {
        triggerToggleBlockUserMutableLiveData.value = true
    }

    fun triggerClose() {
        triggerCloseMutableLiveData.value = true
    }

    fun triggerToggleImportant() {
        triggerToggleImportantMutableLiveData.value = true
    }

    fun triggerCommand(type: String) {
        triggerCommandMutableLiveData.value = type
    }
}
