package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

/**
 * Keeps the fragment and fifteen views for its whole lifetime and passes all of them to the shared
 * static handler on every click.
 */
class DeliveryUpsertStepTwoAndThreeFragmentClickListener(
    private val actv: AutoCompleteTextView,
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val textView: TextView,
    private val editText: EditText,
    private val textView2: TextView,
    private val textView3: TextView,
    private val bazaarCheckBoxCourier: BazaarSwitchCompatCheckboxView,
    private val textView4: TextView,
    private val textView5: TextView,
    private val tv: TextView,
    private val etStreetNumber: TextView,
    private val bazaarCheckBoxOffice: BazaarSwitchCompatCheckboxView,
    private val textView6: TextView,
    private val llOffices: LinearLayout,
    private val scrollView: ScrollView,
    private val svEpsFromOffice: EditText
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The argument order must match handleClick's parameter list exactly. The clicked view
        // always goes last, so one handler can serve several views.
        DeliveryUpsertStepTwoAndThreeFragment.handleClick(
            actv,
            fragment,
            textView,
            editText,
            textView2,
            textView3,
            bazaarCheckBoxCourier,
            textView4,
            textView5,
            tv,
            etStreetNumber,
            bazaarCheckBoxOffice,
            textView6,
            llOffices,
            scrollView,
            svEpsFromOffice,
            v
        )
    }

}
