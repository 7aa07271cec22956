/*
 * Gives a lazy ViewModel lookup the activity's ViewModelStore, fetched from the activity on each
 * invocation.
 */
package com.evvito.bazar.view.adDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Store producer for `by viewModels`.
 *
 * @see [AdDetailsActivity]
 */
private class AdDetailsViewModelStoreProducer(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
