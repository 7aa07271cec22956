/*
 * Timer task that dismisses a popup window on the UI thread and then cancels itself, so the task
 * runs no further times even if it was scheduled to repeat.
 */
package com.evvito.bazar.view.main

import android.widget.PopupWindow
import java.util.TimerTask

class SalesPopupDismissTask(private val activity: MainActivity,
                            private val salesPopupWindow: PopupWindow) : TimerTask() {

    override fun run() {
        // run executes on the Timer thread, so dismiss is posted to the UI thread, where
        // PopupWindow has to be handled.
        activity.runOnUiThread {
            salesPopupWindow.dismiss()
        }
        this.cancel()
    }
}
