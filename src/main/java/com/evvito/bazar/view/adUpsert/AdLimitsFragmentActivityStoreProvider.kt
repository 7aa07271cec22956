/*
 * Supplies the host activity's ViewModelStore, so ViewModels kept there are shared activity-wide
 * and outlive the fragment.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class AdLimitsFragmentActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore =
            fragment.requireActivity().viewModelStore
}
