package com.evvito.bazar.viewCommunicators.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.settings.SettingsMenuEnum

/**
 *  A dummy ViewModel to signal an event on Settings' fragments.
 */
class SettingsFragmentsCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val triggerDisplayMutableLiveData: MutableLiveData<Pair<SettingsMenuEnum, Boolean>> = MutableLiveData()

    /**
     *  A function that signals the SettingsMenu that a SettingsFragment is displayed or hidden
     */
    fun triggerDisplay(settingsMenuEnum: SettingsMenuEnum, status: Boolean) {
        // Must run on the main thread, as setValue throws elsewhere; an observer that subscribes
        // later still receives this last pair.
        triggerDisplayMutableLiveData.setValue(Pair(settingsMenuEnum, status))
    }
}
