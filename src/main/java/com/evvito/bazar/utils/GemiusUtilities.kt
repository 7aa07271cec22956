package com.evvito.bazar.utils

import android.app.Activity
import android.util.Log

/**
 * Stand-in for the audience-measurement SDK that this call initialised for each screen; that SDK
 * is not part of this build, so the screen name is only logged.
 */
class GemiusUtilities {
    fun initialize(activity: Activity, screenName: String) {
        Log.d("GemiusUtilities", "screen ${activity.packageName}/$screenName")
    }
}
