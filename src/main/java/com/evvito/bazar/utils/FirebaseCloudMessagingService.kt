package com.evvito.bazar.utils

import android.content.Context
import android.util.Log
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.viewModel.UserViewModel
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Asks Firebase Cloud Messaging for this device's push token, keeps it in the preferences
 * (com.evvito.bazar.firebaseToken, read again at registration and password change) and registers
 * it with the API.
 */
class FirebaseCloudMessagingService(context: Context) {
    init {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                StorageIO(context).editSharedPreferencesString("com.evvito.bazar.firebaseToken", task.result)
                UserViewModel(context).registerPushNotification(task.result)
            } else {
                Log.d("DEVTAG", "FirebaseCloudMessagingService token e : ${task.exception}")
            }
        }
    }
}
