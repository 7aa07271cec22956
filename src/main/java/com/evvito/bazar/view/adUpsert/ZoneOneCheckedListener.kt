/*
 * Reacts to the zone one switch and keeps zone one exclusive of zones two and three. Turning it on
 * unchecks any checked other zone, and a completion callback then re-evaluates that zone and
 * restores its notifications. Either way, the fragment re-evaluates zone one's limit elements and
 * clears the selected limit element except the default. It may also reset the final price and
 * service to zero.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

import java.util.Locale

internal class ZoneOneCheckedListener(
    private val zoneTwoCheckbox: BazaarSwitchCompatCheckboxView,
    private val zoneThreeCheckbox: BazaarSwitchCompatCheckboxView,
    private val fragment: AdLimitsFragment,
    private val view: View
): (Boolean) -> Unit {

    override fun invoke(isItChecked: Boolean) {
        if (isItChecked) {

            if (
                zoneTwoCheckbox.getIsChecked()
            ) {
                // Notifications are muted before unchecking so the uncheck does not notify zone
                // two's change listener. The callback turns them back on after zone two is
                // re-evaluated.
                zoneTwoCheckbox.setAllowOnCheckedChangeListenerNotification(false)
                zoneTwoCheckbox.uncheck(ZoneOneCheckedUncheckZoneTwoCallback(fragment, view, zoneTwoCheckbox))
            }

            if (
                zoneThreeCheckbox.getIsChecked()
            ) {
                zoneThreeCheckbox.setAllowOnCheckedChangeListenerNotification(false)
                zoneThreeCheckbox.uncheck(ZoneOneCheckedUncheckZoneThreeCallback(fragment, view, zoneThreeCheckbox))
            }

            fragment.reevaluateLimitElements(view, 1, true)

        } else {
            fragment.reevaluateLimitElements(view, 1, false)
        }
        fragment.deselectLimitElement(view, doNotDeselectedDefaultOption = true)

        // The reset runs only when neither the selected nor the unselected background id is the
        // additional-ad view. A null id counts as not matching. The price is then cleared, for
        // example to "0.00" followed by the currency shorthand.
        if (
            fragment.currentlySelectedBackgroundId == null ||
            fragment.currentlySelectedBackgroundId != R.id.iv_additional_ad_selected
        ) {
            if (
                fragment.currentlyUnselectedBackgroundId == null ||
                fragment.currentlyUnselectedBackgroundId != R.id.iv_additional_ad_unselected
            ) {
                fragment.finalPrice = 0.00
                fragment.finalService = ""

                fragment.tvCategoryLimitsPaymentFinalPrice.text = "${String.format(Locale.US, "%.2f", 0.00)}${view.context.getString(R.string.currency_shorthand)}"
            }
        }
    }

}
