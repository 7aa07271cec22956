/*
 * Watches the return-to-office city field. Typing three or more characters asks the view model for
 * post destination cities. Choosing a suggestion rebuilds the office spinner from the fragment's
 * maps, going from city name to city id to a list of office names. After the rebuild it applies a
 * pending office choice, if there is one, and then consumes that choice.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewModel.DeliveriesViewModel

class DeliveryUpsertStepFourFragmentOnViewCreated26(
    private val actvDeliveryReturnInstructionsReturnToOfficeCity: AutoCompleteTextView,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val sDeliveryReturnInstructionsReturnToOffice: Spinner,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val deliveriesViewModel: DeliveriesViewModel
):TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        if (actvDeliveryReturnInstructionsReturnToOfficeCity.isPerformingCompletion) {
            actvDeliveryReturnInstructionsReturnToOfficeCity.clearFocus()
            //refresh spinner data:
            val list = fragment.cityIdToOfficesNamesLinkedHashMap[fragment.citiesNamesToCityIdLinkedHashMap[p0.toString()]] as ArrayList<String>
            // The prepended empty string makes spinner position 0 a blank entry, so every office
            // sits one position after its index in the list.
            val adapter = ArrayAdapter(fragment.currentContext, android.R.layout.simple_spinner_item, (listOf("") + list))
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            sDeliveryReturnInstructionsReturnToOffice.adapter = adapter

            genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)
            // For example, a stored office index of 2 selects spinner position 3. Setting the
            // pending code to null afterwards means a later city pick does not apply the same
            // choice again.
            if(fragment.officeCodeToOfficeIndexLinkedHashMap[fragment.actvOfficeManualSelectionOfficeCode] != null){
                sDeliveryReturnInstructionsReturnToOffice.setSelection(
                    fragment.officeCodeToOfficeIndexLinkedHashMap[fragment.actvOfficeManualSelectionOfficeCode]!! + 1
                )
                fragment.actvOfficeManualSelectionOfficeCode = null
            }
        } else {
            val name = p0.toString()
            if (name.length >= 3)
                // This differs from the courier city watcher only in the "post" argument.
                deliveriesViewModel.getCitiesLocations(name, "post", "to")
        }
    }
    override fun afterTextChanged(p0: Editable?) {}
}
