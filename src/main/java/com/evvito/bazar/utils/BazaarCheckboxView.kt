/*
 * A tappable checkbox row that inflates its own layout, reads its title, starting state and
 * whether taps are ignored from XML attributes, and switches between checked and unchecked
 * styling. check() and uncheck() each restyle the title (font, color, row background) and run a
 * 150 ms animation on its left margin; check() also shows the icon and slides it in, while
 * uncheck() hides it at once. isChecked changes only through these two methods, which need the
 * views bound by init first. Each tap also hides the soft keyboard if it is showing.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evvito.bazar.R

class BazaarCheckboxView : LinearLayout {
    private lateinit var imBazaarCheckbox: ImageView
    private lateinit var tvBazaarCheckbox: TextView
    private lateinit var constraintLayout: ConstraintLayout

    var isChecked: Boolean = false
        private set

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With the one-argument constructor attrs is null, so the title comes back null and both
        // flags take their false defaults.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.BazaarCheckboxView, 0, 0)
        val checkboxTitle: String? = typedArray.getString(R.styleable.BazaarCheckboxView_titleText)
        val isCheckedByDefault: Boolean = typedArray.getBoolean(R.styleable.BazaarCheckboxView_initialStatus, false)
        val isDisabled: Boolean = typedArray.getBoolean(R.styleable.BazaarCheckboxView_disallowListener, false)
        typedArray.recycle()

        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_bazaar_checkbox, this, true)
        // Inflating with attachToRoot true adds the layout's root as this view's child; it must be
        // the first child and a ConstraintLayout or the cast throws.
        constraintLayout = getChildAt(0) as ConstraintLayout
        imBazaarCheckbox = constraintLayout.findViewById(R.id.iv_bazaar_checkbox)
        tvBazaarCheckbox = constraintLayout.findViewById(R.id.tv_bazaar_checkbox)

        tvBazaarCheckbox.text = checkboxTitle
        // When disallowListener is set, no listener is attached, so the state changes only when
        // code calls check() or uncheck().
        if (!isDisabled)
            constraintLayout.setOnClickListener {
                localHideKeyboard()

                if (isChecked) {
                    uncheck()
                } else {
                    check()
                }
            }
        // Runs after the views are bound, so a default-checked box plays the check animation while
        // it is being built.
        if (isCheckedByDefault) check()
    }

    /**
     * Returns the same value as the isChecked property.
     */
    fun getIsChecked(): Boolean {
        return isChecked
    }

    fun setText(titleText: String) {
        tvBazaarCheckbox.text = titleText
    }

    fun uncheck() {
        tvBazaarCheckbox.typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.opensans300), Typeface.NORMAL)
        constraintLayout.background = ContextCompat.getDrawable(context, R.drawable.background_border_circle_gray_2)
        tvBazaarCheckbox.setTextColor(ContextCompat.getColor(context, R.color.gray_14))

        // 16 dp in pixels, truncated; at density 2.0 this is 32 px, so the per-percent step below
        // is 0.32 px.
        val maxLeftMarginInDIP: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, resources.displayMetrics).toInt()
        val maxLeftMarginInDIPPercentage: Double = maxLeftMarginInDIP / 100.0

        val textAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = tvBazaarCheckbox.layoutParams as ConstraintLayout.LayoutParams
                var newLeftMargin: Double = maxLeftMarginInDIP.toDouble()
                // Moves the margin from the full value down to 0 in whole-percent steps: at 32 px,
                // time 0.5 gives 32 - 16 = 16 and time 1.0 gives 0.
                newLeftMargin -= (maxLeftMarginInDIPPercentage * (interpolatedTime * 100).toInt()).toInt()
                params.leftMargin = newLeftMargin.toInt()
                tvBazaarCheckbox.layoutParams = params
                tvBazaarCheckbox.requestLayout()
            }
        }
        textAnimation.duration = 150
        tvBazaarCheckbox.startAnimation(textAnimation)

        // The icon is hidden straight away, without an exit animation.
        imBazaarCheckbox.visibility = View.GONE

        // The flag is set before the animation ends, so a quick second tap toggles back at once.
        isChecked = false
    }

    fun check() {
        tvBazaarCheckbox.typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.opensans600), Typeface.NORMAL)
        constraintLayout.background = ContextCompat.getDrawable(context, R.drawable.background_border_circle_gray_3)
        tvBazaarCheckbox.setTextColor(ContextCompat.getColor(context, R.color.gray_1))

        val maxLeftMarginInDIP: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, resources.displayMetrics).toInt()
        val maxLeftMarginInDIPPercentage: Double = maxLeftMarginInDIP / 100.0

        val textAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = tvBazaarCheckbox.layoutParams as ConstraintLayout.LayoutParams
                // Rises from 0 to the full margin; the 10 px offset makes the end value 42 px at
                // density 2.0.
                var newLeftMargin: Double = maxLeftMarginInDIPPercentage * (interpolatedTime * 100).toInt()
                params.leftMargin = newLeftMargin.toInt() + 10
                tvBazaarCheckbox.layoutParams = params
                tvBazaarCheckbox.requestLayout()
            }
        }
        textAnimation.duration = 150
        tvBazaarCheckbox.startAnimation(textAnimation)


        // The icon must be visible before its animation starts, or the slide would not be seen.
        imBazaarCheckbox.visibility = View.VISIBLE
        val iconAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = imBazaarCheckbox.layoutParams as ConstraintLayout.LayoutParams

                // Whole-percent steps of 0.2 px minus 20, so the icon's margin goes from -20 px to
                // 0 (time 0.5 gives -10).
                var newLeftMargin: Double = (interpolatedTime * 100).toInt() * 0.2
                params.leftMargin = newLeftMargin.toInt() - 20
                imBazaarCheckbox.layoutParams = params
                imBazaarCheckbox.requestLayout()
            }
        }
        iconAnimation.duration = 150
        imBazaarCheckbox.startAnimation(iconAnimation)

        isChecked = true
    }

    private fun localHideKeyboard() {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // ViewCompat returns null insets when the view is not attached to a window, so this relies
        // on being reached from a tap on an attached view.
        val insets = ViewCompat.getRootWindowInsets(this)!!

        // Only asks the input method to hide the keyboard when the IME inset is actually visible.
        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }
}
