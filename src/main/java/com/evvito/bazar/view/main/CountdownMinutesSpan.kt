/*
 * Span whose click does nothing and whose drawing makes the covered text black, 70 pixels,
 * opensans700, with no underline; BazaarCountdownTimer applies it to the first two characters of
 * the minutes text.
 */
package com.evvito.bazar.view.main

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

class CountdownMinutesSpan(private val activity: MainActivity) : ClickableSpan() {

    override fun onClick(view: View) { /* No implementation. */ }

    override fun updateDrawState(ds: TextPaint) {

        super.updateDrawState(ds)

        ds.color = ContextCompat.getColor(activity, R.color.black)
        // TextPaint.textSize is in pixels, so this size is not scaled by screen density.
        ds.textSize = 70.0f // TODO: Do not hardcode values.
        ds.typeface = ResourcesCompat.getFont(activity, R.font.opensans700)
        ds.isUnderlineText = false
    }
}
