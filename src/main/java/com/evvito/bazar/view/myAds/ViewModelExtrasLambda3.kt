/*
 * Returns CreationExtras for a ViewModel. A missing producer, or one that returns null, falls back
 * to the activity's default creation extras, which are read on each call.
 */
package com.evvito.bazar.view.myAds

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasLambda3(
        private val extrasProducer: Function0<CreationExtras?>?,
        private val activity: ComponentActivity
) :
        () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        return when {
            extrasProducer != null -> extrasProducer() ?: activity.defaultViewModelCreationExtras
            else -> activity.defaultViewModelCreationExtras
        }

    }
}
