/*
 * Carries a category id to observers; as a plain class rather than a ViewModel, its creator owns
 * its lifetime.
 */
package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData

class SearchesListAdapterCommunicatorViewModel {

    val redefineCategoryIdMutableLiveData = MutableLiveData<Int>()
    fun redefineCategoryId(id: Int) {
        this.redefineCategoryIdMutableLiveData.value = id
    }
}
