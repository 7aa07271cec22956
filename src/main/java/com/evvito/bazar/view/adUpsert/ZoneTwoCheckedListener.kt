/*
 * Reacts to the zone two switch and keeps zone two exclusive of zones one and three. Turning it on
 * unchecks any checked other zone, and a completion callback then re-evaluates that zone and
 * restores its notifications. Either way, the fragment re-evaluates zone two's limit elements and
 * clears the selected limit element except the default. It may also reset the final price and
 * service to zero.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

import java.util.Locale

internal class ZoneTwoCheckedListener(
    private val zoneOneCheckbox: BazaarSwitchCompatCheckboxView,
    private val zoneThreeCheckbox: BazaarSwitchCompatCheckboxView,
    private val fragment: AdLimitsFragment,
    private val view: View
): (Boolean) -> Unit {

    override fun invoke(isItChecked: Boolean) {
        if (isItChecked) {

            if (
                zoneOneCheckbox.getIsChecked()
            ) {
                // Notifications are muted before unchecking so the uncheck does not notify zone
                // one's change listener. The callback turns them back on after zone one is
                // re-evaluated.
                zoneOneCheckbox.setAllowOnCheckedChangeListenerNotification(false)
                zoneOneCheckbox.uncheck(ZoneTwoCheckedUncheckZoneOneCallback(fragment, view, zoneOneCheckbox))
            }

            if (
                zoneThreeCheckbox.getIsChecked()
            ) {
                zoneThreeCheckbox.setAllowOnCheckedChangeListenerNotification(false)
                zoneThreeCheckbox.uncheck(ZoneTwoCheckedUncheckZoneThreeCallback(fragment, view, zoneThreeCheckbox))
            }

            fragment.reevaluateLimitElements(view, 2, true)

        } else {
            fragment.reevaluateLimitElements(view, 2, false)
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
