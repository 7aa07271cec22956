/*
 * Re-enables a view on the UI thread when the timer fires, then cancels itself so the task runs
 * only once.
 */
package com.evvito.bazar.view.conversations

import android.view.View
import java.util.TimerTask

class BuildMessagesTimerTask(
    private val activity: ConversationActivity,
    private val view: View
): TimerTask() {

    override fun run() {
        activity.runOnUiThread {
            view.isEnabled = true
        }

        this.cancel()
    }

}
