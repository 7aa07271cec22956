/*
 * Supplies the given activity's own ViewModelStore, so view models obtained through it are scoped
 * to that activity.
 */
package com.evvito.bazar.view.conversations

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ConversationActivityViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
