/*
 * Hands view model lookup the hosting activity's store, so view models obtained here are shared
 * with the activity and its other fragments.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

public class AdPromoteViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
