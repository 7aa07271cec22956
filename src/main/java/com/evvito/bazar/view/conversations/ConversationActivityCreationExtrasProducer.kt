/*
 * Supplies view-model creation extras, using the given producer's result when one is passed and
 * otherwise the activity's default extras.
 */
package com.evvito.bazar.view.conversations

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ConversationActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }

}
