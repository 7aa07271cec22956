/*
 * Makes its text range draw in the bundled OpenSans 700 font at normal style. The font is loaded
 * through the fragment's currentContext whenever the paint's draw state is refreshed.
 */
package com.evvito.bazar.view.adUpsert

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import com.evvito.bazar.R

internal class AdPromoteOpenSans700Span5(private val fragment: AdPromoteFragment) : TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        fragment.run {
            ds.typeface = currentContext.let { context ->
                Typeface.create(ResourcesCompat.getFont(context, R.font.opensans700), Typeface.NORMAL)
            }
        }
    }
}
