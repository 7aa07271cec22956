/*
 * Carries two separate wallet menu signals, option and slide, each in its own LiveData so
 * observers of one never receive the other; both setters assign the value directly and so must run
 * on the main thread.
 */
package com.evvito.bazar.viewCommunicators.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvito.bazar.entity.wallet.WalletMenuEnum

class WalletMenuFragmentCommunicatorViewModel : ViewModel() {

    val optionTriggerMutableLiveData = MutableLiveData<WalletMenuEnum>()
    val slideTriggerMutableLiveData = MutableLiveData<WalletMenuEnum>()


    fun optionTrigger(walletMenuEnum: WalletMenuEnum) {
        optionTriggerMutableLiveData.value = walletMenuEnum
    }

    fun slideTrigger(walletMenuEnum: WalletMenuEnum) {
        slideTriggerMutableLiveData.value = walletMenuEnum
    }

}
