/*
 * Callback run when zone two's checkbox finishes unchecking: it marks zone 2 as unchecked in the
 * fragment, then restores the checkbox's change notifications.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class AdLimitsFragmentZoneTwoUncheck(private val fragment: AdLimitsFragment,
                                              private val view: View,
                                              private val bsccvZoneTwo: BazaarSwitchCompatCheckboxView) : () -> Unit {

    override fun invoke() {
        fragment.reevaluateLimitElements(view, 2, false)
        // Restored last, after the fragment update, so zone two's listener does not react to the
        // programmatic uncheck.
        bsccvZoneTwo.setAllowOnCheckedChangeListenerNotification(true)
    }
}
