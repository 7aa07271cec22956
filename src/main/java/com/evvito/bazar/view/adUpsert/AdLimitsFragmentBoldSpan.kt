/*
 * A text span that draws its text in the opensans700 font resource, loaded through the view's
 * context.
 */
package com.evvito.bazar.view.adUpsert

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.evvito.bazar.R

/**
 * The null family name is never used, because updateDrawState sets the typeface directly.
 */
class AdLimitsFragmentBoldSpan(private val view: View) : TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        // Only the typeface changes; color and size stay as the paint had them.
        ds.typeface = Typeface.create(ResourcesCompat.getFont(view.context,R.font.opensans700), Typeface.NORMAL)
    }
}
