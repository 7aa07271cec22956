/*
 * Relays waiting invoice history lists to observers of a shared ViewModel; addNewContent replaces
 * the LiveData value directly, so calls must come from the main thread.
 */
package com.evvito.bazar.viewCommunicators.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingData

class InvoiceHistoryWaitingAdapterCommunicatorViewModel : ViewModel() {

    val addNewContentMutableLiveData = MutableLiveData<ArrayList<InvoiceHistoryWaitingData>>()

    fun addNewContent(list: ArrayList<InvoiceHistoryWaitingData>) {
        addNewContentMutableLiveData.value = list
    }

}
