package com.evvito.bazar.viewCommunicators.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.settings.SettingsMenuEnum

/**
 *  A dummy ViewModel to signal Fragments an event on SettingsMenuFragment.
 */
class SettingsMenuFragmentCommunicatorViewModel : ViewModel() {

    /**
     *  Provide observers for our MutableLiveData.
     */
    val optionTriggerMutableLiveData: MutableLiveData<SettingsMenuEnum> = MutableLiveData()
    /**
     * Kept apart from the option stream, so a click and a slide change each hold their own last
     * value.
     */
    val slideTriggerMutableLiveData: MutableLiveData<SettingsMenuEnum> = MutableLiveData()

    /**
     *  A function that signals the option triggered by an onClick event.
     */
    fun optionTrigger(settingsMenuEnum: SettingsMenuEnum) {
        // Main thread only. Repeating the same option still notifies observers, since LiveData
        // does not compare values.
        optionTriggerMutableLiveData.setValue(settingsMenuEnum)
    }

    /**
     *  A function that signals the slide that should be displayed.
     */
    fun slideTrigger(settingsMenuEnum: SettingsMenuEnum) {
        // Same main-thread rule; an observer attaching later receives the last slide requested.
        slideTriggerMutableLiveData.setValue(settingsMenuEnum)
    }
}
