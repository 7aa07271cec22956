/*
 * Runs after zone one turns on and zone three finishes unchecking. It marks zone three's limit
 * elements off, then re-enables zone three's change notifications.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class ZoneOneCheckedUncheckZoneThreeCallback(
    private val fragment: AdLimitsFragment,
    private val view: View,
    private val zoneThreeCheckbox: BazaarSwitchCompatCheckboxView
): () -> Unit {

    override fun invoke() {
        fragment.reevaluateLimitElements(view, 3, false)
        zoneThreeCheckbox.setAllowOnCheckedChangeListenerNotification(true)
    }

}
