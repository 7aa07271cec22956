package com.evvito.bazar.viewCommunicators.topNavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel to signal GenericTwoFragment an event on TopNavigationGenericTwoFragment.
 */
class TopNavigationGenericTwoFragmentCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val triggerForceBackPressMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Distinct from the forced press: this one lets the fragment apply its own back logic.
     */
    val triggerHeaderBackPressMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val changeHeaderTextMutableLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     *  Signal the fragment that it needs to trigger its container activity's onBackPress() event.
     */
    fun triggerForceBackPress() {
        // Always true; the value only marks the event. Main thread only, as setValue throws on
        // other threads.
        triggerForceBackPressMutableLiveData.setValue(true)
    }

    /**
     *  Signal the fragment to do its own onBackPress() logic which is decided by its own presentation logic.
     */
    fun triggerHeaderBackPress() {
        triggerHeaderBackPressMutableLiveData.setValue(true)
    }

    /**
     *  Signal the TopNavigationGenericTwoFragment to receive a header change.
     */
    fun changeHeaderText(newHeader: String) {
        // The text is stored, so an observer attached later still gets the most recent header.
        changeHeaderTextMutableLiveData.setValue(newHeader)
    }
}
