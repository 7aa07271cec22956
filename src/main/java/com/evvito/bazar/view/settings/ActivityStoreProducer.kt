/*
 * Returns the host activity's ViewModelStore, so a fragment can share activity-scoped ViewModels;
 * throws if the fragment is detached.
 */
package com.evvito.bazar.view.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
