/*
 * Returns the hosting activity's ViewModelStore, so view models kept there outlive this fragment
 * and are shared with the activity.
 */
package com.evvito.bazar.view.conversations

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProducer(
    private val thisActivityViewModels: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return thisActivityViewModels.requireActivity().viewModelStore
    }
}
