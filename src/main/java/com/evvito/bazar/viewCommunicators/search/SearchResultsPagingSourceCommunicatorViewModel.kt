/*
 * Reports paging-source state to observers through two Boolean LiveData fields: one for content
 * display and one for emptiness.
 */
package com.evvito.bazar.viewCommunicators.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchResultsPagingSourceCommunicatorViewModel: ViewModel() {

    val showContentMutableLiveData = MutableLiveData<Boolean?>()
    val isEmptyContentMutableLiveData = MutableLiveData<Boolean>()

    /**
     * The argument is posted unchanged, so observers read the premium-error flag as the value of
     * showContentMutableLiveData.
     */
    fun showContent(showPremiumErrorMessage: Boolean) {
        showContentMutableLiveData.value = showPremiumErrorMessage
    }

    fun isEmptyContent(isEmpty: Boolean) {
        isEmptyContentMutableLiveData.value = isEmpty
    }
}
