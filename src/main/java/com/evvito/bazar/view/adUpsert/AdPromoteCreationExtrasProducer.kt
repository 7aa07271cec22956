/*
 * Supplies view model creation extras: the given producer's result when there is a producer and it
 * returns non-null, otherwise the hosting activity's default extras.
 */
package com.evvito.bazar.view.adUpsert

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

public class AdPromoteCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
