/*
 * Supplies the activity's ViewModelStore, fetched from the activity every time this is invoked.
 */
package com.evvito.bazar.view.myAds

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda3(
        private val activity: ComponentActivity
) :
        () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
