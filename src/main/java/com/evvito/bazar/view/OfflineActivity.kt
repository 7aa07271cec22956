/*
 * Screen shown when offline. Its retry button restarts the app from its launch entry and ends the
 * current process, and the back button does nothing.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.evvito.bazar.R

class OfflineActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_offline)

        val activity: AppCompatActivity = this

        findViewById<Button>(R.id.b_offline_retry).setOnClickListener {
            // The !! throws if the package has no launch activity.
            val intent = activity.baseContext.packageManager
                .getLaunchIntentForPackage(activity.baseContext.packageName)!!
            // Clearing the task removes this offline screen from the task that the relaunch
            // starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            // The start request is sent before the process exits with status 0, so the in-memory
            // state of this process is dropped.
            Runtime.getRuntime().exit(0)
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //disable back navigation
            }
        })
    }
}
