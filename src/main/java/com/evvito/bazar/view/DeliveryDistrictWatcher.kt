/*
 * Watches the district autocomplete field and, once three characters are typed, asks the view
 * model for districts of the city named in the city field. On every edit that is not a completion,
 * it writes the resolved city id into the shared cityId holder, so other holders of that Ref see
 * the latest lookup.
 */
package com.evvito.bazar.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.evvito.bazar.R
import com.evvito.bazar.viewModel.DeliveriesViewModel

import kotlin.jvm.internal.Ref

internal class DeliveryDistrictWatcher(
    private val fragment: MessagingMenuFragment,
    private val cityId: Ref.ObjectRef<Int?>,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val view: View
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (fragment.actvDistrict.isPerformingCompletion) {
            return
        }

        // The lookup is an exact key match on the city field text, so a partly typed or edited
        // name gives null.
        cityId.element = fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()]

        if (s.toString().length < 3) {
            /*not enough letters typed*/
            return
        }

        if (cityId.element != null) {
            deliveriesViewModel.getDistrictsLocations(cityId.element!!, s.toString())
        } else {
            // Clearing the text runs this watcher again with empty text, and the length check
            // stops that pass before the bottom message is added again.
            fragment.actvDistrict.setText("")
            fragment.currentActivity.supportFragmentManager.beginTransaction()
                .add(
                    R.id.fcv_bottom_navigation,
                    BottomFeedbackFragment.newInstance(view.context.getString(R.string.delivery_upsert_choose_city_text))
                ).commit()
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
