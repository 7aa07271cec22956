/*
 * Watches the return-to-address district field and turns typed text into district lookups limited
 * to the city now written in the city field. The city id comes from the fragment's name-to-id map,
 * so a lookup runs only when the city text is exactly a key of that map. Otherwise the district
 * text is wiped and a bottom feedback message asks the user to choose a city first. Picking a
 * dropdown suggestion is recognised through isPerformingCompletion and only closes the keyboard,
 * so choosing an item starts no new lookup.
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

class DeliveryUpsertStepFourFragmentOnViewCreated22(
    private val actvDeliveryReturnInstructionsReturnToAddressDistrict: AutoCompleteTextView,
    private val genericViewFunctionalities: GenericViewFunctionalities,
    private val currentActivity: FragmentActivity,
    private val view: View,
    private val fragment: DeliveryUpsertStepFourFragment,
    private val actvDeliveryReturnInstructionsReturnToAddressCity: AutoCompleteTextView,
    private val deliveriesViewModel: DeliveriesViewModel
):TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        if (actvDeliveryReturnInstructionsReturnToAddressDistrict.isPerformingCompletion) {
            actvDeliveryReturnInstructionsReturnToAddressDistrict.clearFocus()
            genericViewFunctionalities.hideKeyboard(currentActivity as Activity, view)
        } else {
            val name = p0.toString()
            if (name.length >= 3) {
                // The map is read only after the length check, so short edits never touch it. A
                // city name that was typed but is not a key of the map gives null.
                val currentSelectedCityId =
                    fragment.citiesNamesToCityIdLinkedHashMap[actvDeliveryReturnInstructionsReturnToAddressCity.text.toString()]
                // Clearing the field inside onTextChanged fires this watcher again with empty
                // text. Its length of 0 is below 3, so that second pass does nothing and no second
                // message is shown.
                if(currentSelectedCityId != null) {
                    deliveriesViewModel.getDistrictsLocations(
                        currentSelectedCityId,
                        name
                    )
                } else{
                    //city is not selected --> drop that text here:
                    actvDeliveryReturnInstructionsReturnToAddressDistrict.setText("")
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
