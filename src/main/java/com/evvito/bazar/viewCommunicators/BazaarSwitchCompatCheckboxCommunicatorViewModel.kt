package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Relays the checked state of a BazaarSwitchCompatCheckboxView. setValue requires the main thread.
 */
class BazaarSwitchCompatCheckboxCommunicatorViewModel : ViewModel() {

    val isSwitchCompatCheckedMutableLiveData = MutableLiveData<Boolean>()
    /**
     * The same LiveData as the property, for the callers that ask for it with a call.
     */
    @JvmName("isSwitchCompatCheckedMutableLiveDataCall")
    fun isSwitchCompatCheckedMutableLiveData(): MutableLiveData<Boolean> {
        return this.isSwitchCompatCheckedMutableLiveData
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isSwitchCompatCheckedMutableLiveData.value = isChecked
    }
}
