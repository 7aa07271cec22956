/*
 * Forwards menu choices to observers as ConversationsMenuEnum values. optionTrigger and
 * slideTrigger write to separate fields, so an observer of one field is not notified by the other.
 * Assignments must happen on the main thread.
 */
package com.evvito.bazar.viewCommunicators.conversations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum

class ConversationsMenuCommunicatorViewModel : ViewModel() {
    val optionTriggerMutableLiveData = MutableLiveData<ConversationsMenuEnum>()
    val slideTriggerMutableLiveData = MutableLiveData<ConversationsMenuEnum>()

    fun optionTrigger(conversationsMenuEnum: ConversationsMenuEnum) {
        optionTriggerMutableLiveData.value = conversationsMenuEnum
    }

    fun slideTrigger(conversationsMenuEnum: ConversationsMenuEnum) {
        slideTriggerMutableLiveData.value = conversationsMenuEnum
    }
}
