/*
 * Timer task that re-enables a view on the UI thread, then cancels itself so that a repeating
 * schedule stops after one run.
 */
package com.evvito.bazar.utils.adDetails

import android.app.Activity
import android.view.View

import java.util.TimerTask

class ReenableViewTimerTask(
    private val adapter: AdDetailsAdapter,
    private val view: View
) : TimerTask() {

    override fun run() {
        (adapter.context as Activity).runOnUiThread {
            view.isEnabled = true
        }
        cancel()
    }

}
