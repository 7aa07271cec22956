/*
 * Compound view that inflates a layout holding a SwitchCompat and a label, reads the label text
 * and initial checked state from XML attributes, and gives the switch a background drawable that
 * matches its checked state. A user toggle goes through the change listener, which refreshes the
 * background and pushes the new state into communicatorViewModel, but only while
 * allowOnCheckedChangeListenerNotification is true. Tapping the label clicks the switch under the
 * same gate. check and uncheck change the state in code and then run the caller's callback.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.evvito.bazar.R
import com.evvito.bazar.viewCommunicators.BazaarSwitchCompatCheckboxCommunicatorViewModel

class BazaarSwitchCompatCheckboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    val communicatorViewModel = BazaarSwitchCompatCheckboxCommunicatorViewModel()

    private val viewContext: Context

    private lateinit var linearLayout: LinearLayout
    private lateinit var switchCompatElement: SwitchCompat

    private var allowOnCheckedChangeListenerNotification: Boolean = true

    init {
        viewContext = context

        // The label is null when the attribute is absent, and the initial state defaults to false;
        // the TypedArray is recycled only after both reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BazaarSwitchCompatCheckboxView, 0, 0)
        val label = typedArray.getString(R.styleable.BazaarSwitchCompatCheckboxView_switchCompatTitleText)
        val isChecked = typedArray.getBoolean(R.styleable.BazaarSwitchCompatCheckboxView_switchCompatInitialStatus, false)
        typedArray.recycle()

        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_bazaar_switch_compat_checkbox, this, true)

        // The cast assumes the inflated layout's root is a LinearLayout and is the first child;
        // any other root type throws here.
        linearLayout = getChildAt(0) as LinearLayout

        val switchCompat = linearLayout.findViewById<SwitchCompat>(R.id.sc_element)
        switchCompatElement = switchCompat
        // This is set before the listener is attached below, so the XML initial state never
        // reaches communicatorViewModel and the background has to be set by hand on the next line.
        switchCompat.isChecked = isChecked

        changeSwitchCompatBackground()
        switchCompat.setOnCheckedChangeListener { _, _ ->
            if (allowOnCheckedChangeListenerNotification) {
                changeSwitchCompatBackground()
                communicatorViewModel.setIsChecked(switchCompat.isChecked)
            }
        }

        val textView = linearLayout.findViewById<TextView>(R.id.tv_switch_compat_label)
        textView.text = label
        textView.setOnClickListener {
            if (allowOnCheckedChangeListenerNotification) {
                switchCompatElement.performClick()
            }
        }
    }

    /**
     * Checked uses background_rounded_rectangle_gray_2 and unchecked uses
     * background_rounded_rectangle_gray; it is called from the listener, check and uncheck.
     */
    private fun changeSwitchCompatBackground() {
        switchCompatElement.background = if (switchCompatElement.isChecked) {
            ContextCompat.getDrawable(context, R.drawable.background_rounded_rectangle_gray_2)
        } else {
            ContextCompat.getDrawable(context, R.drawable.background_rounded_rectangle_gray)
        }
    }

    fun getIsChecked(): Boolean {
        return switchCompatElement.isChecked
    }

    /**
     * Passing false also disables the switch, so neither the switch nor a label tap can toggle it;
     * check and uncheck still change the state, but the gated listener then skips the view model
     * update.
     */
    fun setAllowOnCheckedChangeListenerNotification(status: Boolean) {
        allowOnCheckedChangeListenerNotification = status
        switchCompatElement.isEnabled = status
    }

    /**
     * A non-clickable switch always gets background_rounded_rectangle_gray_7 whatever its state,
     * and true restores the checked-based drawable; a later check, uncheck or listener run
     * replaces gray_7.
     */
    fun setClickableAndFocusableState(state: Boolean) {
        switchCompatElement.isFocusable = state
        switchCompatElement.isClickable = state

        switchCompatElement.background = if (state) {
            if (switchCompatElement.isChecked) {
                ContextCompat.getDrawable(context, R.drawable.background_rounded_rectangle_gray_2)
            } else {
                ContextCompat.getDrawable(context, R.drawable.background_rounded_rectangle_gray)
            }
        } else {
            ContextCompat.getDrawable(context, R.drawable.background_rounded_rectangle_gray_7)
        }
    }

    /**
     * If the switch was checked and notifications are allowed, setting isChecked fires the
     * listener, so the view model sees false before callback runs; the explicit background call
     * also covers the gated and unchanged cases.
     */
    fun uncheck(callback: () -> Unit) {
        switchCompatElement.isChecked = false
        changeSwitchCompatBackground()

        callback()
    }

    fun check(callback: () -> Unit) {
        switchCompatElement.isChecked = true
        changeSwitchCompatBackground()

        callback()
    }
}
