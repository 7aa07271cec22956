/*
 * Gives a lazy ViewModel lookup the activity's default factory, read from the activity each time
 * this producer is invoked.
 */
package com.evvito.bazar.view.adDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Factory producer for `by viewModels`.
 *
 * @see [AdDetailsActivity]
 */
private class AdDetailsViewModelFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
