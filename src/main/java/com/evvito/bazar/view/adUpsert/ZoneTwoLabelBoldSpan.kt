/*
 * Span used for the zone two label. It sets the paint's typeface to the opensans700 font resource
 * with normal style, loading it through the view's context on every draw-state update.
 */
package com.evvito.bazar.view.adUpsert

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.evvito.bazar.R

internal class ZoneTwoLabelBoldSpan(private val view: View) : TypefaceSpan(null as String?) {

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = Typeface.create(
            ResourcesCompat.getFont(view.context, R.font.opensans700),
            Typeface.NORMAL
        )
    }
}
