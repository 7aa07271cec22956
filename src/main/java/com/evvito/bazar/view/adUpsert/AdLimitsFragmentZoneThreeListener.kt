/*
 * Handles toggling zone three's checkbox. Checking it first unchecks zones two and one if they are
 * checked, with their listeners silenced so they do not react, and each uncheck callback
 * re-enables them. The fragment then reevaluates zone 3, clears the selected limit element and
 * resets the total to zero. The reset is skipped when the additional-ad background is the selected
 * or unselected one.
 */
package com.evvito.bazar.view.adUpsert

import android.view.View
import android.widget.TextView

import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

import java.util.Locale

internal class AdLimitsFragmentZoneThreeListener(private val bsccvZoneTwo: BazaarSwitchCompatCheckboxView,
                                                 private val bsccvZoneOne: BazaarSwitchCompatCheckboxView,
                                                 private val fragment: AdLimitsFragment,
                                                 private val view: View) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            if (bsccvZoneTwo.getIsChecked()) {
                // Notifications stay off so zone two's own listener does not fire;
                // AdLimitsFragmentZoneTwoUncheck turns them back on.
                bsccvZoneTwo.setAllowOnCheckedChangeListenerNotification(false)
                bsccvZoneTwo.uncheck(AdLimitsFragmentZoneTwoUncheck(fragment, view, bsccvZoneTwo))
            }
            if (bsccvZoneOne.getIsChecked()) {
                // Same pattern for zone one, restored by AdLimitsFragmentZoneOneUncheck.
                bsccvZoneOne.setAllowOnCheckedChangeListenerNotification(false)
                bsccvZoneOne.uncheck(AdLimitsFragmentZoneOneUncheck(fragment, view, bsccvZoneOne))
            }
            fragment.reevaluateLimitElements(view, 3, true)
        } else {
            fragment.reevaluateLimitElements(view, 3, false)
        }
        fragment.deselectLimitElement(view, true)
        // Reset the price only when the additional-ad option is not involved
        if ((fragment.currentlySelectedBackgroundId == null || fragment.currentlySelectedBackgroundId != R.id.iv_additional_ad_selected) &&
                (fragment.currentlyUnselectedBackgroundId == null || fragment.currentlyUnselectedBackgroundId != R.id.iv_additional_ad_unselected)) {
            fragment.finalPrice = 0.00
            fragment.finalService = ""

            // Locale.US keeps a dot as the decimal separator, so the total shows "0.00" followed
            // by the currency shorthand.
            fragment.tvCategoryLimitsPaymentFinalPrice.text = "%.2f".format(Locale.US, 0.0) + view.context.getString(R.string.currency_shorthand)

        }
    }
}
