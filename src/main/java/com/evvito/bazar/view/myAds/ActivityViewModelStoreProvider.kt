package com.evvito.bazar.view.myAds

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the ViewModelStore of the fragment's hosting activity.
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * Throws IllegalStateException if the fragment has no activity.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
