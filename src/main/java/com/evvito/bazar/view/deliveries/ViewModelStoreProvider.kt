package com.evvito.bazar.view.deliveries

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the [ViewModelStore] of the activity hosting [fragment].
 */
class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * The activity's store, not the fragment's, is used. Throws if the fragment is not attached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
