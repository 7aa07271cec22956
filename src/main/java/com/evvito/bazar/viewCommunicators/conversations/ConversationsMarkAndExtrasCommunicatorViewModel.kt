/*
 * Carries refresh, extra-menu and empty-trash signals to observers through LiveData. Each call
 * overwrites a field's value and notifies its active observers, and it must run on the main
 * thread.
 */
package com.evvito.bazar.viewCommunicators.conversations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum

class ConversationsMarkAndExtrasCommunicatorViewModel : ViewModel() {
    /**
     * The Boolean fields are only set to true, so their observers act on each arrival rather than
     * on the stored value.
     */
    val refreshLayoutMutableLiveData = MutableLiveData<Boolean>()
    val selectExtraMenuMutableLiveData = MutableLiveData<ConversationsMenuEnum>()
    val emptyTrashMutableLiveData = MutableLiveData<Boolean>()
    val reverseRefreshLayoutMutableLiveData = MutableLiveData<Boolean>()

    fun refreshLayout() {
        refreshLayoutMutableLiveData.value = true
    }

    fun selectExtraMenu(conversationsMenuEnum: ConversationsMenuEnum) {
        selectExtraMenuMutableLiveData.value = conversationsMenuEnum
    }

    fun triggerEmptyTrash() {
        emptyTrashMutableLiveData.value = true
    }

    fun reverseRefreshLayout() {
        reverseRefreshLayoutMutableLiveData.value = true
    }
}
