/*
 * Returns the host activity's default ViewModel factory, so view models are built the way the
 * activity itself would build them.
 */
package com.evvito.bazar.view.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SearchFiltersFactoryProducer(
    private val fragment: Fragment
): Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        val viewModelProviderFactory = fragment.requireActivity().defaultViewModelProviderFactory
        return viewModelProviderFactory
    }
}
