/*
 * Returns the activity's view-model store when invoked, so the view models it holds are kept in
 * that store.
 */
package com.evvito.bazar.view.userProfile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer1(private val activity: ComponentActivity) : Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
