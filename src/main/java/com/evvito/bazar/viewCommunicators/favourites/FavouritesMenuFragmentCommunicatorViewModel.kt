/*
 * Lets the favourites menu and the screens around it exchange selections and counter updates. Each
 * method stores its argument in a public LiveData on the main thread for observers to react to.
 */
package com.evvito.bazar.viewCommunicators.favourites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.favourites.FavouritesCountersSerializable
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum

class FavouritesMenuFragmentCommunicatorViewModel: ViewModel()
{
    /**
     * optionTrigger only ever stores non-null values.
     */
    val optionTriggerMutableLiveData =  MutableLiveData<FavouritesMenuEnum>()
    fun optionTrigger(favouritesMenuEnum: FavouritesMenuEnum)
    {
        optionTriggerMutableLiveData.value = favouritesMenuEnum
    }

    /**
     * Kept separate from optionTriggerMutableLiveData even though both carry the same enum, so
     * observers can tell a slide from a direct selection by which field fired.
     */
    val slideTriggerMutableLiveData = MutableLiveData<FavouritesMenuEnum>()
    fun slideTrigger(favouritesMenuEnum: FavouritesMenuEnum)
    {
        slideTriggerMutableLiveData.value = favouritesMenuEnum
    }

    /**
     * Each call replaces the whole counters object, and observers that attach later get the most
     * recent counters.
     */
    val refreshCountersMutableLiveData = MutableLiveData<FavouritesCountersSerializable>()
    fun refreshCounters(favouritesCountersSerializable: FavouritesCountersSerializable)
    {
        refreshCountersMutableLiveData.value = favouritesCountersSerializable
    }
}
