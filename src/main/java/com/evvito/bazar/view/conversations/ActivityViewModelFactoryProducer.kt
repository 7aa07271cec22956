/*
 * Hands out the hosting activity's default view model factory. Because it calls requireActivity,
 * it throws if invoked while the fragment is detached.
 */
package com.evvito.bazar.view.conversations

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProducer(
    private val thisActivityViewModels: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
    }
}
