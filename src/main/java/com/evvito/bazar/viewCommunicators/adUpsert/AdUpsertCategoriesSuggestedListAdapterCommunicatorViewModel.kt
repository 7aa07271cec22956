/*
 * Lets the suggested-categories list adapter report a tapped category id through one LiveData that
 * must be set on the main thread.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdUpsertCategoriesSuggestedListAdapterCommunicatorViewModel : ViewModel() {


    val setSuggestedCategoryMutableLiveData = MutableLiveData<Int>()
    fun setSuggestedCategory(categoryId: Int) {
        setSuggestedCategoryMutableLiveData.value = categoryId
    }
}
