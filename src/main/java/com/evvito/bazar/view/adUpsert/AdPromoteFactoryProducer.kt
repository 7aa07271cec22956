/*
 * Returns the hosting activity's default view model factory, so view models are built as the
 * activity builds them; requireActivity throws if the fragment is detached.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

public class AdPromoteFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
