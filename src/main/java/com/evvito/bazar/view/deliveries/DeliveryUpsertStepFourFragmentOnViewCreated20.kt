/*
 * Watches the return-to-address city field. When the text change comes from picking a dropdown
 * suggestion, it drops focus and hides the keyboard. When the user types, it asks the view model
 * for courier destination cities once the text reaches three characters.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewModel.DeliveriesViewModel

class DeliveryUpsertStepFourFragmentOnViewCreated20(
    private val actvDeliveryReturnInstructionsReturnToAddressCity: AutoCompleteTextView,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val deliveriesViewModel: DeliveriesViewModel
):TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        if(actvDeliveryReturnInstructionsReturnToAddressCity.isPerformingCompletion){
            actvDeliveryReturnInstructionsReturnToAddressCity.clearFocus()
            genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)
        } else{
            val name = p0.toString()
            // For example, typing "So" sends nothing, while "Sof" and every later edit of that
            // length or more each send a request. Nothing in this watcher reads the result.
            if (name.length >= 3)
                deliveriesViewModel.getCitiesLocations(name, "courier", "to")
        }
    }
    override fun afterTextChanged(p0: Editable?) {}
}
