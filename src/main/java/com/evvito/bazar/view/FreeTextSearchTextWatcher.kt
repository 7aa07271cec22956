/*
 * Delays the remote location search until typing pauses. Each text change of three or more
 * characters replaces the shared timer with a new one that runs FreeTextSearchTask one second
 * later, so only the last pending search survives.
 */
package com.evvito.bazar.view

import android.text.Editable
import android.text.TextWatcher

import java.util.Timer

import kotlin.jvm.internal.Ref

private class FreeTextSearchTextWatcher(
    private val freeTextSearchTimer: Ref.ObjectRef<Timer>,
    private val fragment: LocationFragment,
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().length >= 3) {
            // Restart the one-second delay so the search runs only after typing pauses
            freeTextSearchTimer.element.cancel()
            freeTextSearchTimer.element.purge()
            // A cancelled Timer cannot schedule again, so a fresh one goes into the shared holder,
            // where the next keystroke finds and cancels it.
            freeTextSearchTimer.element = Timer()
            freeTextSearchTimer.element.schedule(
                FreeTextSearchTask(fragment, s),
                1000
            )
        }
    }
}
