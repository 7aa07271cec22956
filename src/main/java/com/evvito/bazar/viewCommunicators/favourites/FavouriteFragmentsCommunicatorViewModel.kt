/*
 * Coordinates the favourites screens through one shared ViewModel. Each method writes a single
 * value or pair to its LiveData, and observers act on it on the main thread.
 */
package com.evvito.bazar.viewCommunicators.favourites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum

class FavouriteFragmentsCommunicatorViewModel: ViewModel()
{
    val triggerPaginationRefreshMutableLiveData = MutableLiveData<Boolean>()
    fun triggerPaginationRefresh()
    {
        triggerPaginationRefreshMutableLiveData.value = true
    }

    /**
     * Pairs the menu option with a page number, so one observer can route the page change to the
     * matching list.
     */
    val triggerPageChangeMutableLiveData = MutableLiveData<Pair<FavouritesMenuEnum, Int>>()
    fun triggerPageChange(favouritesMenuEnum: FavouritesMenuEnum, page: Int)
    {
        triggerPageChangeMutableLiveData.value = Pair(favouritesMenuEnum, page)
    }

    val triggerDisplayMutableLiveData = MutableLiveData<Pair<FavouritesMenuEnum, Boolean>>()
    fun triggerDisplay(favouritesMenuEnum: FavouritesMenuEnum, status: Boolean)
    {
        triggerDisplayMutableLiveData.value = Pair(favouritesMenuEnum, status)
    }
}
