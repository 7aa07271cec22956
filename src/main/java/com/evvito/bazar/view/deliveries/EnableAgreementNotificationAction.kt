/*
 * When invoked, switches the checkbox's checked-change listener notifications back on; it is used
 * as a check callback after a silent check.
 */
package com.evvito.bazar.view.deliveries

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

internal class EnableAgreementNotificationAction(
    private val agreementCheckbox: BazaarSwitchCompatCheckboxView
) : () -> Unit {
    override fun invoke() {
        agreementCheckbox.setAllowOnCheckedChangeListenerNotification(true)
    }
}
