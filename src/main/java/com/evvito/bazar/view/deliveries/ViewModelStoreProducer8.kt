/*
 * Returns the activity's own ViewModelStore when invoked, so ViewModels obtained through it live
 * in that activity's store.
 */
package com.evvito.bazar.view.deliveries

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer8(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
