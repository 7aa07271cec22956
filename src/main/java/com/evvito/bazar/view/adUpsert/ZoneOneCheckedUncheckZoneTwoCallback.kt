/*
 * Runs after zone one turns on and zone two finishes unchecking. It marks zone two's limit
 * elements off, then re-enables zone two's change notifications.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class ZoneOneCheckedUncheckZoneTwoCallback(
    private val fragment: AdLimitsFragment,
    private val view: View,
    private val zoneTwoCheckbox: BazaarSwitchCompatCheckboxView
): () -> Unit {

    override fun invoke() {
        fragment.reevaluateLimitElements(view, 2, false)
        zoneTwoCheckbox.setAllowOnCheckedChangeListenerNotification(true)
    }

}
