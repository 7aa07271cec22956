/*
 * Returns the host activity's default ViewModel factory, so ViewModels a fragment requests are
 * built the way the activity builds its own.
 */
package com.evvito.bazar.view.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
