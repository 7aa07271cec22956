/*
 * Styles a span of text as a gray, semi-bold, non-underlined link whose click does nothing.
 */
package com.evvito.bazar.view.deliveries

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

class DeliveryUpsertStepFiveLinkSpan(private val context: Context) : ClickableSpan() {

    /**
     * Clicks are ignored on purpose, so the span only changes how the text is drawn.
     */
    override fun onClick(view: View) {}

    override fun updateDrawState(ds: TextPaint) {
        // The superclass sets the link color and an underline first, and the lines below then
        // override both.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(context, R.color.gray_2)
        ds.typeface = ResourcesCompat.getFont(context, R.font.opensans600)
        ds.isUnderlineText = false
    }

}
