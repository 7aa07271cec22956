/*
 * Announces deletion requests by element id through a shared LiveData; observers receive the id
 * and do the removal.
 */
package com.evvito.bazar.viewCommunicators.favourites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FavouriteAdaptersCommunicatorViewModel : ViewModel()
{
    val triggerDeletionMutableLiveData = MutableLiveData<Int>()
    fun triggerDeletion(elementId: Int)
    {
        triggerDeletionMutableLiveData.value = elementId
    }
}
