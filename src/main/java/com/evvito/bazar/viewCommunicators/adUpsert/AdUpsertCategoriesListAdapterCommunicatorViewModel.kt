/*
 * Lets the category list adapter report the tapped category and a level, each on its own LiveData
 * stream.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvito.bazar.entity.CategoryTreeSerializable

class AdUpsertCategoriesListAdapterCommunicatorViewModel : ViewModel() {

    val setChosenCategoryMutableLiveData = MutableLiveData<CategoryTreeSerializable>()
    fun setChosenCategory(categoryTreeSerializable: CategoryTreeSerializable) {
        setChosenCategoryMutableLiveData.value = categoryTreeSerializable
    }

    /**
     * A new observer at once receives the last level passed, not only levels passed after it
     * subscribes.
     */
    val passCategoryLevelMutableLiveData = MutableLiveData<Int>()
    fun passCategoryLevel(level: Int) {
        passCategoryLevelMutableLiveData.value = level
    }
}
