/*
 * Supplies the activity's default ViewModel factory, read again on each invocation.
 */
package com.evvito.bazar.view.conversations

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
): () -> ViewModelProvider.Factory {

    override fun invoke(
    ) = activity.defaultViewModelProviderFactory

}
