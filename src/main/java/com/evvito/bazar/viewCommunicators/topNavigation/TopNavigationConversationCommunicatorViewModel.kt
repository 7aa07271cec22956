package com.evvito.bazar.viewCommunicators.topNavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel to signal TopNavigationConversationFragment an event on ConversationFragment.
 */
class TopNavigationConversationCommunicatorViewModel : ViewModel() {
    /**
     *  Provides ConversationFragment with a LiveData for communicating with TopNavigationConversationFragment.
     */
    val openMoreOptionsMenuToggleMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val backButtonLogicMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val recreateConversationsListMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     *  Signal the parent fragment to toggle the More Options menu.
     */
    fun openMoreOptionsMenuToggle(isAdmin: Boolean = false) {
        // The flag carries isAdmin, not an open or closed state; each call notifies observers even
        // when the value repeats.
        openMoreOptionsMenuToggleMutableLiveData.setValue(isAdmin)
    }

    /**
     *  Signal the parent fragment to do something meaningful on back button press.
     */
    fun backButtonLogic(recreateConversationsBackButton: Boolean = false) {
        // False by default; the flag only tells the observer whether this back press should
        // recreate conversations.
        backButtonLogicMutableLiveData.setValue(recreateConversationsBackButton)
    }

    /**
     *  Signal the parent fragment to destroy and re-create the Conversations list.
     */
    fun recreateConversationsList() {
        // Always true; only the arrival of the event matters, and setting true again still
        // notifies.
        recreateConversationsListMutableLiveData.setValue(true)
    }
}
