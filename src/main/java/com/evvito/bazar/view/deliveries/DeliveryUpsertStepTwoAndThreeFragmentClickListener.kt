/*
 * Forwards a click on any view it is attached to into the fragment's static handleClick, together
 * with the fragment and the views captured at construction. The listener holds no state of its own
 * beyond those references. The clicked view is passed as the last argument, after the captured
 * ones.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView

class DeliveryUpsertStepTwoAndThreeFragmentClickListener(
    private val actvName: AutoCompleteTextView,
    private val fragment: DeliveryUpsertStepTwoAndThreeFragment,
    private val tvNameLabel: TextView,
    private val etPhoneNumber: EditText,
    private val tvPhoneNumberLabel: TextView,
    private val tvCityLabel: TextView,
    private val bsccvTypeDoor: BazaarSwitchCompatCheckboxView,
    private val tvDistrictLabel: TextView,
    private val tvStreetLabel: TextView,
    private val tvStreetNumberLabel: TextView,
    private val etStreetNumber: TextView,
    private val bazaarCheckBoxOffice: BazaarSwitchCompatCheckboxView,
    private val tvOfficeLabel: TextView,
    private val llOffices: LinearLayout,
    private val svStepTwoAndThree: ScrollView,
    private val actvOffice: EditText
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Argument order must match handleClick's parameter list exactly. Many arguments share the
        // TextView type, etStreetNumber included, so swapping two of them would still compile but
        // would hand a view to the wrong slot.
        DeliveryUpsertStepTwoAndThreeFragment.handleClick(
            actvName,
            fragment,
            tvNameLabel,
            etPhoneNumber,
            tvPhoneNumberLabel,
            tvCityLabel,
            bsccvTypeDoor,
            tvDistrictLabel,
            tvStreetLabel,
            tvStreetNumberLabel,
            etStreetNumber,
            bazaarCheckBoxOffice,
            tvOfficeLabel,
            llOffices,
            svStepTwoAndThree,
            actvOffice,
            v
        )
    }

}
