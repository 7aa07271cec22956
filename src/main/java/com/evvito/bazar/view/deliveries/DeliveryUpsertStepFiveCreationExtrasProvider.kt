/*
 * Returns the supplied extras producer's result when one was given; otherwise it falls back to the
 * hosting activity's default creation extras.
 */
package com.evvito.bazar.view.deliveries

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class DeliveryUpsertStepFiveCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val stepFiveFragment: Fragment
): () -> CreationExtras {

    override fun invoke(): CreationExtras {

        return extrasProducer?.invoke() ?: stepFiveFragment.requireActivity()
            .defaultViewModelCreationExtras

    }

}
