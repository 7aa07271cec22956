/*
 * Broadcasts a wallet menu entry paired with a status flag to observers of this shared ViewModel;
 * triggerDisplay sets the value directly, so call it on the main thread.
 */
package com.evvito.bazar.viewCommunicators.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.wallet.WalletMenuEnum

class WalletFragmentsCommunicatorViewModel : ViewModel() {

    val triggerDisplayMutableLiveData = MutableLiveData<Pair<WalletMenuEnum, Boolean>>()

    fun triggerDisplay(walletMenuEnum: WalletMenuEnum, status: Boolean) {
        triggerDisplayMutableLiveData.value = Pair(walletMenuEnum, status)
    }

}
