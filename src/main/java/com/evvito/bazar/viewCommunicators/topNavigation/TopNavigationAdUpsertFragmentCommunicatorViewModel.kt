package com.evvito.bazar.viewCommunicators.topNavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *  A dummy ViewModel to signal TopNavigationAdUpsertFragment an event on AdUpsertFragment.
 */
class TopNavigationAdUpsertFragmentCommunicatorViewModel : ViewModel() {
    /**
     *  Provides AdUpsertFragment with a LiveData for communicating with TopNavigationAdUpsertFragment.
     */
    val setHeaderMutableLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     *  Signal the parent fragment to change its header for when we reach a fragment
     *  not covered in a static header.
     */
    fun setHeader(header: String) {
        // Main thread only. The header stays stored, so an observer attached later also receives
        // the latest one.
        setHeaderMutableLiveData.setValue(header)
    }
}
