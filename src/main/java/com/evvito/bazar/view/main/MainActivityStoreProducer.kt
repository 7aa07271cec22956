/*
 * Returns the activity's ViewModelStore on each call, read then rather than at construction.
 */
package com.evvito.bazar.view.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
