/*
 * Clickable span that opens the web FAQ screen at a fixed help slug and draws its text blue with
 * no underline.
 */
package com.evvito.bazar.view.settings

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.evvito.bazar.R
import com.evvito.bazar.view.help.FAQWebViewActivity

class WebFaqSpan(
    private val view: View
) : ClickableSpan() {

    /**
     * Uses the clicked view passed in here; the constructor's view is used only for styling.
     */
    override fun onClick(view: View) {
        Intent(view.context, FAQWebViewActivity::class.java).apply {
            putExtra(
                "slug",
                "/help/\u0420\u0435\u0439\u0442\u0438\u043d\u0433"
            )
            view.context.startActivity(this)
        }
        // Cancels any pending clicks or long presses on the view, so the span tap does not also
        // trigger them.
        view.cancelPendingInputEvents()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(view.context, R.color.blue_1)
        ds.isUnderlineText = false
    }
}
