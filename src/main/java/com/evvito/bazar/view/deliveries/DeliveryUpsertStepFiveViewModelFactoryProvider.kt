/*
 * Gives the hosting activity's default ViewModel factory, so shared view models are created the
 * way the activity creates them; requireActivity throws if the fragment is not attached.
 */
package com.evvito.bazar.view.deliveries

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class DeliveryUpsertStepFiveViewModelFactoryProvider(
    private val stepFiveFragment: Fragment
): () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {

        return stepFiveFragment.requireActivity().defaultViewModelProviderFactory

    }

}
