/*
 * Relays a chosen category tree, a suggested category id and a close request from the category
 * screen, and each setter must run on the main thread.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvito.bazar.entity.CategoryTreeSerializable

class AdUpsertCategoriesFragmentCommunicatorViewModel : ViewModel() {


    val setChosenCategoryMutableLiveData = MutableLiveData<CategoryTreeSerializable>()

    fun setChosenCategory(categoryTreeSerializable : CategoryTreeSerializable) {
        setChosenCategoryMutableLiveData.value = categoryTreeSerializable
    }


    val setSuggestedCategoryMutableLiveData = MutableLiveData<Int>()

    fun setSuggestedCategory(categoryId: Int) {
        setSuggestedCategoryMutableLiveData.value = categoryId
    }


    val triggerClosingMutableLiveData = MutableLiveData<Boolean>()

    fun triggerClosing() {
        // Always true, so each call notifies observers again even though the value never changes.
        triggerClosingMutableLiveData.value = true
    }
}
