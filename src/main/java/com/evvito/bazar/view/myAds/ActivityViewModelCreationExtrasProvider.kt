package com.evvito.bazar.view.myAds

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the producer's extras, falling back to the hosting activity's default creation extras.
 */
class ActivityViewModelCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    /**
     * Producer's extras win when a producer is given; without one, a fragment with no activity
     * throws.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
