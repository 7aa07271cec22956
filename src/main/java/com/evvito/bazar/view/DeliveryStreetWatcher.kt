/*
 * Watches the street autocomplete field and, once three characters are typed, asks the view model
 * for streets of the city named in the city field. It also writes the resolved city id into the
 * shared cityId holder on each edit that is not a completion.
 */
package com.evvito.bazar.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.viewModel.DeliveriesViewModel

import kotlin.jvm.internal.Ref

internal class DeliveryStreetWatcher(
    private val fragment: MessagingMenuFragment,
    private val cityId: Ref.ObjectRef<Int?>,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val view: View
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (fragment.actvStreet.isPerformingCompletion) {
            return
        }

        // This is an exact name match against the city map, so "Sof" gives null until the full
        // listed city name is in the field.
        cityId.element = fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()]

        if (s.toString().length < 3) {
            /*not enough letters typed*/
            return
        }

        if (cityId.element != null) {
            deliveriesViewModel.getStreetsLocations(cityId.element!!, s.toString())
        } else {
            // The empty text fires this watcher again, and that pass ends at the length check, so
            // no second message is added.
            fragment.actvStreet.setText("")
            fragment.currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(view.context.getString(R.string.delivery_upsert_choose_city_text))
                ).commit()
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
