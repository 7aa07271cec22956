/*
 * Supplies the activity's default ViewModelProvider.Factory, fetched from the activity whenever
 * called instead of being kept here.
 */
package com.evvito.bazar.view.myAds

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryLambda3(
        private val activity: ComponentActivity
) :
        () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
