/*
 * A TypefaceSpan created with no family name. When drawn, it replaces the paint's typeface with
 * the bundled opensans700 font resource.
 */
package com.evvito.bazar.view.deliveries

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

class DeliveryUpsertStepFiveFragmentEcontLoginSpan(private val currentContext: Context) :
    TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        // The font is fetched through the stored Context again on each draw pass rather than
        // cached.
        val opensans700: Typeface = Typeface.create(
            ResourcesCompat.getFont(
                currentContext,
                R.font.opensans700
            ), Typeface.NORMAL
        )
        ds.typeface = opensans700
    }
}
