/*
 * Returns the host activity's default view model factory; requireActivity throws when the fragment
 * has no attached activity.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
