package com.evvito.bazar.viewCommunicators.topNavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel to signal fragments a back press event.
 */
class TopNavigationFridayBazaarFragmentCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val triggerBackPressMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     *  Signal the fragments within our container to handle a back press.
     */
    fun triggerBackPress() {
        // Always true; the value only marks an event. Being retained, it is redelivered to any
        // observer that subscribes afterwards.
        triggerBackPressMutableLiveData.setValue(true)
    }
}
