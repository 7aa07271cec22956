/*
 * Callback run when zone one's checkbox finishes unchecking: it marks zone 1 as unchecked in the
 * fragment, then turns the checkbox's change notifications back on.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class AdLimitsFragmentZoneOneUncheck(private val fragment: AdLimitsFragment,
                                              private val view: View,
                                              private val bsccvZoneOne: BazaarSwitchCompatCheckboxView) : () -> Unit {
    override fun invoke() {
        fragment.reevaluateLimitElements(view, 1, false)
        // Notifications were switched off before uncheck started, so they are restored only after
        // the fragment update.
        bsccvZoneOne.setAllowOnCheckedChangeListenerNotification(true)
    }
}
