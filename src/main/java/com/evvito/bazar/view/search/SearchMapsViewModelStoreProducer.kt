/*
 * Hands back the host activity's ViewModelStore, so view models fetched through it are scoped to
 * the activity.
 */
package com.evvito.bazar.view.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SearchMapsViewModelStoreProducer(
    private val fragment: Fragment
): Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        val viewModelStore = fragment.requireActivity().viewModelStore
        return viewModelStore
    }
}
