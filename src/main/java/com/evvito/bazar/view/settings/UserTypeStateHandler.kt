/*
 * Applies a user-type state pair to the switch view: a boolean is passed to its
 * listener-notification setting, otherwise a message turns that setting off and shows a feedback
 * fragment.
 */
package com.evvito.bazar.view.settings

import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.BottomFeedbackFragment

internal class UserTypeStateHandler(
    private val bsccvUserType: BazaarSwitchCompatCheckboxView,
    private val fragment: ProfileSettingsFragment
) : (Pair<Boolean?, String?>) -> Unit {

    override fun invoke(state: Pair<Boolean?, String?>) {
        when {
            // The boolean takes precedence over the message; if both are null nothing changes.
            state.first != null -> {
                bsccvUserType.setAllowOnCheckedChangeListenerNotification(state.first!!)
            }
            state.second != null -> {
                bsccvUserType.setAllowOnCheckedChangeListenerNotification(false)
                // commitAllowingStateLoss lets the message be added even after state is saved,
                // though it may then be lost on restore.
                fragment.currentActivity.supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.fcv_bottom_navigation,
                        BottomFeedbackFragment.newInstance(state.second!!)
                    )
                    .commitAllowingStateLoss()
            }
        }
    }
}
