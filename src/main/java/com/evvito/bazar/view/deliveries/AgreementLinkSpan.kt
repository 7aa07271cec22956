/*
 * Makes text render in the opensans700 font resource, loaded through the fragment's current
 * context each time the span is drawn.
 */
package com.evvito.bazar.view.deliveries

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

class AgreementLinkSpan(private val fragment: DeliveryUpsertStepFiveFragment) :
    TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        ds.typeface =
            Typeface.create(
                ResourcesCompat.getFont(fragment.currentContext, R.font.opensans700),
                Typeface.NORMAL
            )
    }
}
