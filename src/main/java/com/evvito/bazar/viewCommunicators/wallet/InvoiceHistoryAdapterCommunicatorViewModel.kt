/*
 * Relays invoice history lists between components sharing this ViewModel; addNewContent sets the
 * LiveData value directly, so it must run on the main thread.
 */
package com.evvito.bazar.viewCommunicators.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.wallet.InvoiceHistoryData

class InvoiceHistoryAdapterCommunicatorViewModel : ViewModel() {

    val addNewContentMutableLiveData = MutableLiveData<ArrayList<InvoiceHistoryData>>()

    fun addNewContent(list: ArrayList<InvoiceHistoryData>) {
        addNewContentMutableLiveData.value = list
    }

}
