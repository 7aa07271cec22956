/*
 * A text span whose draw state uses the bundled OpenSans 700 font at normal style. It reads the
 * font from the fragment's currentContext on every update.
 */
package com.evvito.bazar.view.adUpsert

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

internal class AdPromoteOpenSans700Span4(private val fragment: AdPromoteFragment) : TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        fragment.run {
            ds.typeface = currentContext.let { context ->
                Typeface.create(ResourcesCompat.getFont(context, R.font.opensans700), Typeface.NORMAL)
            }
        }
    }
}
