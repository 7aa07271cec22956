package com.evvito.bazar.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.evvito.bazar.repository.storage.StorageIO

/**
 * Forwards each click to the shared popup handler, along with the values captured when this
 * listener was built.
 */
class GenericViewFunctionalitiesPopupClickListener(
    val popupWindow: PopupWindow,
    val storageIO: StorageIO,
    val text: String,
    val context: Context,
    val activity: Activity,
    val value: Int,
    val firebaseUtilities: FirebaseUtilities
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The clicked view is passed last, after the captured arguments.
        GenericViewFunctionalities.onPopupClick(popupWindow, storageIO, text, context, activity, value, firebaseUtilities, view)
    }
}
