/*
 * Supplies ViewModel creation extras for a ViewModel scoped to the fragment's host activity.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class AdLimitsFragmentActivityExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?,
                                             private val fragment: Fragment) : () -> CreationExtras {

    /**
     * A null producer, or one that returns null, falls back to the activity's default extras;
     * requireActivity throws if the fragment is detached.
     */
    override fun invoke(): CreationExtras =
            extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
