package com.evvito.bazar.viewCommunicators

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by an activity and its pagination fragment through viewModels/activityViewModels; holds
 * the page number picked.
 */
class PaginationCommunicatorViewModel : ViewModel() {

    val selectedItem = MutableLiveData<Int>()
}
