/*
 * Re-enables a view when the timer fires, then cancels itself so it runs only once.
 */
package com.evvito.bazar.view.userProfile

import android.view.View

import java.util.TimerTask

class EnableViewTask(private val activity: UserProfileActivity, private val view: View) : TimerTask() {

    override fun run() {
        // Timer tasks run on a background thread, so the view change is posted to the UI thread.
        activity.runOnUiThread { view.isEnabled = true }
        cancel()
    }
}
