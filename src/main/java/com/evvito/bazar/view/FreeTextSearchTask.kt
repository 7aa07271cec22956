/*
 * Timer task that asks the fragment's dictionary view model to search locations for the captured
 * text.
 */
package com.evvito.bazar.view

import java.util.TimerTask

internal class FreeTextSearchTask(private val fragment: LocationFragment, private val s: CharSequence?)
    : TimerTask() {
    override fun run() {
        fragment.dictionaryViewModel.getSearchLocations(s.toString())
    }
}
