/*
 * Signals that the upsert window should close. It passes two flags, reload content and redirect to
 * wallet, in that order in a Pair, both false by default.
 */
package com.evvito.bazar.viewCommunicators.myAds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MyAdsFridayBazaarUpsertFragmentCommunicatorViewModel : ViewModel() {

    val closeFridayBazaarUpsertWindowMutableLiveData = MutableLiveData<Pair<Boolean, Boolean>>()

    fun closeFridayBazaarUpsertWindow(toReloadContent: Boolean = false, toRedirectToWallet: Boolean = false) {
        closeFridayBazaarUpsertWindowMutableLiveData.value = Pair(toReloadContent, toRedirectToWallet)
    }
}
