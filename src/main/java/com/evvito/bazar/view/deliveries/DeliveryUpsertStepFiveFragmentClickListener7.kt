/*
 * Turns a click into a call to the fragment's static onClick7 handler. It passes along four
 * EditText fields, the GenericViewFunctionalities helper, the activity and a view to respond with.
 */
package com.evvito.bazar.view.deliveries

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.utils.GenericViewFunctionalities

class DeliveryUpsertStepFiveFragmentClickListener7(
    private val step5ErrorTextEcontNagooFetchResult: EditText,
    private val step5ErrorTextEcontCashTransAmount: EditText,
    private val step5ErrorTextEcontCashCpAmount: EditText,
    private val step5ErrorTextEcontPostCashTransAmount: EditText,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val activity: FragmentActivity,
    private val viewToRespond: View
) : View.OnClickListener {
    override fun onClick(it: View) {
        // Every captured reference goes through unchanged, with the clicked view last, so onClick7
        // alone decides what the click does. This class keeps no state of its own.
        DeliveryUpsertStepFiveFragment.onClick7(
            step5ErrorTextEcontNagooFetchResult,
            step5ErrorTextEcontCashTransAmount,
            step5ErrorTextEcontCashCpAmount,
            step5ErrorTextEcontPostCashTransAmount,
            genericViewFunctionalities,
            activity,
            viewToRespond,
            it
        )
    }
}
