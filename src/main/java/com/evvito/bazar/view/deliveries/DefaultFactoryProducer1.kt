/*
 * Supplies the activity's default ViewModel factory, read afresh from the activity each time it is
 * invoked.
 */
package com.evvito.bazar.view.deliveries

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProducer1(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
