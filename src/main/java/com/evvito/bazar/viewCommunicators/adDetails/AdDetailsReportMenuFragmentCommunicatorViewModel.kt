/*
 * Lets the report menu ask its host to close it; triggerCloseReport sets true, and every call
 * notifies active observers again.
 */
package com.evvito.bazar.viewCommunicators.adDetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdDetailsReportMenuFragmentCommunicatorViewModel : ViewModel()  {

    val triggerCloseReportMutableLiveData = MutableLiveData<Boolean>()
    fun triggerCloseReport() {
        this.triggerCloseReportMutableLiveData.value = true
    }
}
