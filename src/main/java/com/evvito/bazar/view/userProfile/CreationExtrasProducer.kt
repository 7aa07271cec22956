/*
 * Supplies view-model creation extras from the optional producer, falling back to the activity's
 * defaults when the producer is absent or returns null.
 */
package com.evvito.bazar.view.userProfile

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val extrasProducer: (Function0<CreationExtras?>)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {

    override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
