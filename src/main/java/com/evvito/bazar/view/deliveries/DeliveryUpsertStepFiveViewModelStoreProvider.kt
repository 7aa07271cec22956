/*
 * Gives the hosting activity's ViewModelStore, which scopes view models to the activity rather
 * than the fragment.
 */
package com.evvito.bazar.view.deliveries

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class DeliveryUpsertStepFiveViewModelStoreProvider(
    private val stepFiveFragment: Fragment
): () -> ViewModelStore {

    override fun invoke(): ViewModelStore {

        return stepFiveFragment.requireActivity().viewModelStore

    }

}
