/*
 * Applies a domain editability result to the domain field. A non-null Boolean enables or disables
 * it directly, and it takes priority when both parts are set. If both parts are null, nothing
 * changes.
 */
package com.evvito.bazar.view.settings

import android.widget.EditText

import com.evvito.bazar.R
import com.evvito.bazar.view.BottomFeedbackFragment

class DomainEditableAction(private val etDomain : EditText,
                           private val fragment : ProfileSettingsFragment) : (Pair<Boolean?, String?>) -> Unit {

    override fun invoke(pair: Pair<Boolean?, String?>) {
        if (pair.first != null) {
            etDomain.isEnabled = pair.first!!
        }
        else if (pair.second != null) {
            // This runs only when no Boolean came back. The field stays disabled while the message
            // is shown in a bottom feedback fragment.
            etDomain.isEnabled = false

            fragment.currentActivity.supportFragmentManager
                .beginTransaction()
                .add(R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(pair.second!!))
                .commit()
        }
    }
}
