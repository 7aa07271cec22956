/*
 * A clickable text span that opens FAQPremiumActivity through the given fragment when tapped, and
 * draws its text in blue_1 with the opensans600 font and no underline.
 */
package com.evvito.bazar.view.search

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R
import com.evvito.bazar.view.help.FAQPremiumActivity

class FaqPremiumSpan(
    private val localContext: Context,
    private val fragment: SearchFiltersFragment
): ClickableSpan() {

    override fun onClick(view: View) {
        val faqIntent = Intent(localContext, FAQPremiumActivity::class.java)
        // Launching through the fragment means it must still be attached when the tap arrives.
        fragment.startActivity(faqIntent)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The parent call sets the link color and underline first, and the lines below override
        // both.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(localContext, R.color.blue_1)
        ds.typeface = ResourcesCompat.getFont(localContext, R.font.opensans600)
        ds.isUnderlineText = false
    }
}
