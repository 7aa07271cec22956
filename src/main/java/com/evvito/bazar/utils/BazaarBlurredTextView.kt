/*
 * Draws its text only through a blurred paint, set up at construction from the declared text size.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evvito.bazar.R

class BazaarBlurredTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs,
            R.styleable.BazaarBlurredTextView)

        // It yields 0 px when unset.
        val textSize = attributes.getDimensionPixelSize(R.styleable.BazaarBlurredTextView_android_textSize, 0).toFloat()
        attributes.recycle()

        setBlur(textSize)
    }

    private fun setBlur(textSize: Float) {
        //blur code
        blurPaint.textSize = textSize
        // The colour is copied once here, so later text colour changes do not reach blurPaint.
        blurPaint.color = currentTextColor
        blurPaint.maskFilter = BlurMaskFilter(
            10f,
            BlurMaskFilter.Blur.NORMAL
        )
    }

    /**
     * super.onDraw is not called, so only one blurred line is drawn, at x 10 with its baseline
     * half a text size below centre.
     */
    override fun onDraw(canvas: Canvas) {
    //Small offset to position the text properly
     val startY = (height / 2f + paint.textSize / 2f)

     canvas.drawText(text.toString(), 10F, startY, blurPaint)
    }

    /**
     * Property initializers run before the secondary constructor bodies, so blurPaint exists when
     * init uses it.
     */
    private val blurPaint: Paint = Paint()
}
