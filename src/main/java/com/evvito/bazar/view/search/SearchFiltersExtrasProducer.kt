/*
 * Supplies CreationExtras for a view model lookup: the given producer's result when it yields
 * non-null, otherwise the host activity's defaults.
 */
package com.evvito.bazar.view.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class SearchFiltersExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
): Function0<CreationExtras> {
    
    override fun invoke(): CreationExtras {
        // requireActivity throws if the fragment is detached.
        val result = extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
        return result
    }
}
