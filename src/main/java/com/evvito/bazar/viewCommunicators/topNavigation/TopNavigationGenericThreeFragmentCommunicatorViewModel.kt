package com.evvito.bazar.viewCommunicators.topNavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel to signal GenericThreeFragment an event on TopNavigationGenericThreeFragment.
 */
class TopNavigationGenericThreeFragmentCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val triggerSearchBarMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val triggerScrollMutableLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     *  Signal the fragment that it needs to perform the search query get call.
     */
    fun triggerSearchBar() {
        // Always true, so observers react to each notification rather than to the value.
        triggerSearchBarMutableLiveData.setValue(true)
    }

    /**
     *  Signal the fragment that it needs to scroll down/up.
     */
    fun triggerScroll(scrollY: Int) {
        // Passes scrollY through unchanged; the observer decides what the number means for
        // direction.
        triggerScrollMutableLiveData.setValue(scrollY)
    }
}
