/*
 * Supplies the activity's default view-model factory, reading it each time the producer is invoked
 * rather than at construction.
 */
package com.evvito.bazar.view.userProfile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer2(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {

    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
