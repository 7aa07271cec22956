/*
 * Draws its span's text in the bundled opensans700 font, fetched through the given view's context.
 */
package com.evvito.bazar.view

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.evvito.bazar.R

/**
 * The cast selects the String family constructor with a null family, so the typeface comes only
 * from updateDrawState.
 */
class MessagingMenuBoldSpan(
    private val view: View
) : TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        // Forces opensans700 on every draw, whatever typeface the paint already had.
        ds.typeface = Typeface.create(
            ResourcesCompat.getFont(view.context, R.font.opensans700),
            Typeface.NORMAL
        )
    }
}
