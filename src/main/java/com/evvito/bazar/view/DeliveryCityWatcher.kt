/*
 * Reacts to edits of the fragment's city autocomplete field. A pick from the dropdown fills the
 * office field with that city's offices when bsccvEcont is checked. Typed text of three or more
 * Latin or Cyrillic letters asks the view model for matching cities. It reads the fragment's city
 * maps and reads and clears its manual-selection flag.
 */
package com.evvito.bazar.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel

internal class DeliveryCityWatcher(
    private val fragment: MessagingMenuFragment,
    private val bsccvEcont: BazaarSwitchCompatCheckboxView,
    private val view: View,

    private val deliveriesViewModel: DeliveriesViewModel,
    private val bsccvHome: BazaarSwitchCompatCheckboxView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Completion text is a city name taken from the list, so it is mapped from name to city id
        // to office names, and no city search is sent.
        if (fragment.actvCity.isPerformingCompletion) {
            if (bsccvEcont.getIsChecked()) {
                fragment.fillAutoCompleteOffice(
                    view.context,
                    fragment.cityIdToOfficesNamesLinkedHashMap[fragment.citiesNamesToCityIdLinkedHashMap[s.toString()]] as ArrayList<String>
                )
            }
            return
        }

        // Only search once at least three letters have been typed
        if (s.toString().length >= 3 && Regex("^[a-zA-Zа-яА-Я]*$").matches(s.toString())) {
            // A set flag skips exactly one search and is then cleared, so only the first
            // qualifying edit after a manual selection goes unsent.
            if (!fragment.isActvCityManualSelectionTriggered) {
                // bsccvHome wins over bsccvEcont, so with both checked the type is "courier", and
                // with neither it is an empty string.
                deliveriesViewModel.getCitiesLocations(
                    s.toString(), if (bsccvHome.getIsChecked()) {
                        "courier"
                    } else if (bsccvEcont.getIsChecked()) {
                        "post"
                    } else {
                        ""
                    }, "from"
                )
            } else {
                fragment.isActvCityManualSelectionTriggered = false
            }
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
