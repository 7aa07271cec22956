/*
 * Returns the host activity's ViewModelStore on each call; requireActivity throws if the fragment
 * is detached.
 */
package com.evvito.bazar.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }

}
