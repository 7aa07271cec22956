package com.evvito.bazar.viewCommunicators.userProfile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel for communicating a subscription presets change to a list from a Dialog Fragment.
 */
class UserProfileMoreInformationCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val refreshSubscriptionMutableLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     *  A function that signals the ViewPagerFragment with an item identifier to update the headers of the list.
     */
    fun refreshSubscription(subscriptionId: Int) {
        // Same as setValue: main thread only. Two calls before the observer is active deliver just
        // the latter id.
        refreshSubscriptionMutableLiveData.value = subscriptionId
    }
}
