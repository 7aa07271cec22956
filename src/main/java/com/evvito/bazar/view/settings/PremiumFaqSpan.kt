/*
 * Clickable text span that opens the premium FAQ screen from the settings fragment.
 */
package com.evvito.bazar.view.settings

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.evvito.bazar.view.help.FAQPremiumActivity

class PremiumFaqSpan(
    private val fragment: ProfileSettingsFragment
) : ClickableSpan() {

    override fun onClick(view: View) {
        // Uses requireContext, so a click after the fragment detaches throws.
        Intent(fragment.requireContext(), FAQPremiumActivity::class.java).apply {
            fragment.startActivity(this)
        }
    }
}
