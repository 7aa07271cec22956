/*
 * Supplies CreationExtras for view models scoped to the fragment's hosting activity. It uses the
 * caller's producer result when one exists and returns non-null, and otherwise the activity's
 * defaults.
 */
package com.evvito.bazar.view.conversations

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val thisActivityViewModels: Fragment
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: thisActivityViewModels.requireActivity().defaultViewModelCreationExtras
    }
}
