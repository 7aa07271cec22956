/*
 * Lazily supplies the host activity's default ViewModel factory, looked up only when invoked.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class AdLimitsFragmentActivityFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    /**
     * Throws when the fragment is not attached.
     */
    override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
}
