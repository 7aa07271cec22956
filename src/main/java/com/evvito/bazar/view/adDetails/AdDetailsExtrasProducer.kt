/*
 * Supplies creation extras to a lazy ViewModel lookup, preferring the optional wrapped producer
 * when one is given.
 */
package com.evvito.bazar.view.adDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Creation extras producer for `by viewModels`.
 *
 * @see [AdDetailsActivity]
 */
private class AdDetailsExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // If there is no producer, or it returns null, the activity's default extras are used
        // instead.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
