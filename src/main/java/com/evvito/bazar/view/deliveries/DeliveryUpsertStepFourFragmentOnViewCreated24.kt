/*
 * Watches the return-to-address street field and turns typed text of at least three characters
 * into street lookups for the city now in the city field. It resolves the city id through the
 * fragment's name-to-id map. When there is no match, it wipes the street text and adds a bottom
 * feedback fragment asking for a city. Choosing a dropdown suggestion only drops focus and hides
 * the keyboard.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.fragment.app.FragmentActivity
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewModel.DeliveriesViewModel

class DeliveryUpsertStepFourFragmentOnViewCreated24(
    private val actvDeliveryReturnInstructionsReturnToAddressStreet: AutoCompleteTextView,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val actvDeliveryReturnInstructionsReturnToAddressCity: AutoCompleteTextView,
    private val deliveriesViewModel: DeliveriesViewModel
):TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        if (actvDeliveryReturnInstructionsReturnToAddressStreet.isPerformingCompletion) {
            actvDeliveryReturnInstructionsReturnToAddressStreet.clearFocus()
            genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)
        } else {
            // Unlike the district watcher, the city id is looked up on every typed change,
            // including ones shorter than three characters where the result goes unused.
            val currentSelectedCityId =
                fragment.citiesNamesToCityIdLinkedHashMap[actvDeliveryReturnInstructionsReturnToAddressCity.text.toString()]
            val name = p0.toString()
            if (name.length >= 3) {
                // Only a city text that matches a map key exactly allows the query. Clearing the
                // field below re-enters this watcher with empty text, which stops at the length
                // check, so the message is added once.
                if(currentSelectedCityId != null) {
                    deliveriesViewModel.getStreetsLocations(
                        currentSelectedCityId,
                        name
                    )
                }else{
                    //city is not selected --> drop that text here:
                    actvDeliveryReturnInstructionsReturnToAddressStreet.setText("")
                    //and show message:
                    currentActivity.supportFragmentManager.beginTransaction().add(
                        R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(
                            view.context.getString(
                                R.string.delivery_upsert_choose_city_text
                            )
                        )
                    ).commit()
                }
            }
        }
    }
    override fun afterTextChanged(p0: Editable?) {}
}
