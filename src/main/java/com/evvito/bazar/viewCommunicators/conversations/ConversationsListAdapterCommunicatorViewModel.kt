/*
 * Lets a list adapter pass conversation events to observers by assigning to LiveData fields, which
 * must be done on the main thread.
 */
package com.evvito.bazar.viewCommunicators.conversations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.conversations.ConversationsListData

class ConversationsListAdapterCommunicatorViewModel : ViewModel() {
    val triggerDeletionProcedureMutableLiveData = MutableLiveData<Int>()
    /**
     * The list is stored by reference, so later changes made by the caller are seen by observers
     * holding it.
     */
    val mutableConversationsIdsListLiveData = MutableLiveData<ArrayList<Int>>()
    val mutableCountLiveData = MutableLiveData<Int>()
    val triggerImportantMutableLiveData = MutableLiveData<Pair<Int, ArrayList<ConversationsListData>>>()

    fun triggerConversationDeletionProcedure(position: Int) {
        triggerDeletionProcedureMutableLiveData.value = position
    }

    fun getConversationsIdsList(list: ArrayList<Int>) {
        mutableConversationsIdsListLiveData.value = list
    }

    fun getCount(count: Int) {
        mutableCountLiveData.value = count
    }

    /**
     * Packs both arguments into one Pair so that observers receive them in a single update.
     */
    fun triggerImportant(conversationId: Int, searchResultsList: ArrayList<ConversationsListData>) {
        triggerImportantMutableLiveData.value = Pair(conversationId, searchResultsList)
    }
}
