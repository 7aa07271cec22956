/*
 * Reveals the delivery address section of the messaging menu when invoked. It then either refills
 * the section from the fragment's saved step-three data or asks the view model for the last
 * receiver. It attaches watchers and focus and item-click listeners to the city, district and
 * street autocomplete fields, with shared Ref flags recording whether each field's text counts as
 * picked from its dropdown. A click on the send area checks the form by participant type, door or
 * office. It resolves the typed city through the fragment's name-to-id and id-to-data maps and
 * writes the results into the shared Ref holders. It then builds DeliveriesStepThreeParametersData
 * and hands it to the fragment's message sending. Failed checks show the error box and scroll the
 * form to the top, and a NullPointerException during building or sending is also reported to
 * Crashlytics.
 */
package com.evvito.bazar.view

import android.util.Log
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlin.jvm.internal.Ref

/**
 * Shows the delivery address form, restores previously entered delivery data (or requests the last receiver),
 * wires the city, district and street inputs and validates the form when the send button is pressed.
 */
internal class DeliveryAddressSetUpAction(
    private val fragment: MessagingMenuFragment,
    private val isActvCitySelectedFromList: Ref.BooleanRef,
    private val isActvDistrictSelectedFromList: Ref.BooleanRef,
    private val isActvStreetSelectedFromList: Ref.BooleanRef,
    private val etName: EditText,
    private val etPhone: EditText,
    private val deliveriesViewModel: DeliveriesViewModel,
    private val view: View,
    private val bsccvEcont: BazaarSwitchCompatCheckboxView,
    private val bsccvHome: BazaarSwitchCompatCheckboxView,
    private val cityId: Ref.ObjectRef<Int?>,
    private val type: Ref.ObjectRef<DeliveriesParticipantTypeEnum?>,
    private val llDeliveryAddressErrorBox: LinearLayout,
    private val districtName: Ref.ObjectRef<String?>,
    private val districtId: Ref.ObjectRef<Int?>,
    private val streetName: Ref.ObjectRef<String?>,
    private val streetId: Ref.ObjectRef<Int?>,
    private val deliveryAddressData: Ref.ObjectRef<DeliveriesStepThreeParametersData?>,
    private val cityName: Ref.ObjectRef<String?>,
    private val cityNameLong: Ref.ObjectRef<String?>,
    private val visualsOfficeName: Ref.ObjectRef<String?>,
    private val deliveryOfficeCode: Ref.ObjectRef<String?>
) : Function0<Unit> {
    /**
     * Each call runs the full setup again. The focus and click listeners are replaced by
     * assignment, but every call adds one more text watcher to each of the three autocomplete
     * fields.
     */
    override fun invoke() {
        setUpDeliveryAddress()
    }

    /**
     * Runs in a fixed order: show the section, restore saved data or request the last receiver,
     * wire the three autocomplete fields, and finally install the send click handler that reads
     * the values those steps produce.
     */
    private fun setUpDeliveryAddress() {
        val currentActivity = fragment.currentActivity

        currentActivity.findViewById<LinearLayout>(R.id.ll_delivery_address).visibility = View.VISIBLE

        // Restored text is treated as already chosen from the dropdowns, so all three selected
        // flags become true. The first time a prefilled field gains focus, its listener below
        // clears it for retyping.
        if (fragment.deliveriesStepThreeParametersData != null) {
            fragment.isActvCityManualSelectionTriggered = true
            isActvCitySelectedFromList.element = true

            isActvDistrictSelectedFromList.element = true

            isActvStreetSelectedFromList.element = true

            val deliveriesStepThreeParametersData = fragment.deliveriesStepThreeParametersData!!

            etName.setText(deliveriesStepThreeParametersData.name)

            etPhone.setText(deliveriesStepThreeParametersData.telephone)

            // Only an OFFICE type restores the city id and office code, and it stores them on the
            // fragment before the city lookup is requested. Name and phone are restored for every
            // type, but any other type gets no location restoring.
            if (DeliveriesParticipantTypeEnum.OFFICE == deliveriesStepThreeParametersData.type) {
                fragment.actvCityManualSelectionCityId = deliveriesStepThreeParametersData.generatedCityId
                fragment.actvCityManualSelectionOfficeId = deliveriesStepThreeParametersData.officeCode
                deliveriesViewModel.getCitiesLocations(deliveriesStepThreeParametersData.city , "post", "from")

            } else if (DeliveriesParticipantTypeEnum.DOOR == deliveriesStepThreeParametersData.type) {
                // These two triggered flags are true only for the names that exist, matching which
                // district and street lookups are requested below.
                fragment.isActvDistrictManualSelectionTriggered = deliveriesStepThreeParametersData.districtName != null

                fragment.isActvStreetManualSelectionTriggered = deliveriesStepThreeParametersData.streetName != null

                fragment.actvCityManualSelectionCityId = deliveriesStepThreeParametersData.generatedCityId

                deliveriesViewModel.getCitiesLocations(deliveriesStepThreeParametersData.city, "courier", "from")
                // For DOOR data, generatedCityId must be non-null; districts and streets are
                // requested only for the names that are present.
                if (deliveriesStepThreeParametersData.districtName != null) {
                    deliveriesViewModel.getDistrictsLocations(
                        deliveriesStepThreeParametersData.generatedCityId!!,
                        deliveriesStepThreeParametersData.districtName!!
                    )
                }
                if (deliveriesStepThreeParametersData.streetName != null) {
                    deliveriesViewModel.getStreetsLocations(
                        deliveriesStepThreeParametersData.generatedCityId!!,
                        deliveriesStepThreeParametersData.streetName!!
                    )
                }

                // Numeric fields are turned back into text for their inputs, so a stored 12 shows
                // as "12". A null field leaves its input untouched, keeping any text it already
                // held.
                if (deliveriesStepThreeParametersData.streetNumber != null) {
                    fragment.etStreetNumber.setText(deliveriesStepThreeParametersData.streetNumber.toString())
                }

                if (deliveriesStepThreeParametersData.buildingNumber != null) {
                    fragment.etBuildingNumber.setText(deliveriesStepThreeParametersData.buildingNumber.toString())
                }

                if (deliveriesStepThreeParametersData.entrance != null) {
                    // The entrance is set as stored, with no conversion.
                    fragment.etEntrance.setText(deliveriesStepThreeParametersData.entrance)
                }

                if (deliveriesStepThreeParametersData.floor != null) {
                    fragment.etFloor.setText(deliveriesStepThreeParametersData.floor.toString())
                }

                if (deliveriesStepThreeParametersData.apartmentNumber != null) {
                    fragment.etApartmentNumber.setText(deliveriesStepThreeParametersData.apartmentNumber.toString())
                }
            }
        } else {
            // With no saved data, no field is filled and the three selected flags keep their
            // current values; only the request for the last receiver is made.
            deliveriesViewModel.viewReceiverLast()
        }

        fragment.actvCity.addTextChangedListener(
            DeliveryCityWatcher(
                fragment,
                bsccvEcont,
                view,
                deliveriesViewModel,
                bsccvHome
            )
        )

        // When the city field gains focus while its text counts as selected, the text is cleared
        // so the user must pick again. For example, a restored city is wiped on the first tap.
        // With home delivery checked, district and street are cleared too. With the office option
        // checked, the office autocomplete is refilled.
        fragment.actvCity.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus && isActvCitySelectedFromList.element) {
                    fragment.actvCity.setText("")
                    if (bsccvHome.getIsChecked()) {
                        fragment.actvDistrict.setText("")
                        fragment.actvStreet.setText("")
                    }
                    isActvCitySelectedFromList.element = false
                    if (bsccvEcont.getIsChecked()) {
                        fragment.fillAutoCompleteOffice(view.context)
                    }
                }
            }

        // Picking a suggestion marks the text as selected and drops focus, so the next focus goes
        // through the clearing branch above.
        fragment.actvCity.onItemClickListener =
            OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                isActvCitySelectedFromList.element = true
                fragment.actvCity.clearFocus()
            }

        fragment.actvDistrict.addTextChangedListener(
            DeliveryDistrictWatcher(
                fragment,
                cityId,
                deliveriesViewModel,
                view
            )
        )

        // Refocusing a selected district clears both the district and the street, while the city
        // is left as it is.
        fragment.actvDistrict.onFocusChangeListener =
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus && isActvDistrictSelectedFromList.element) {
                    fragment.actvDistrict.setText("")
                    fragment.actvStreet.setText("")
                    isActvDistrictSelectedFromList.element = false
                }
            }

        fragment.actvDistrict.onItemClickListener =
            OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                isActvDistrictSelectedFromList.element = true
                fragment.actvDistrict.clearFocus()
            }

        fragment.actvStreet.addTextChangedListener(
            DeliveryStreetWatcher(
                fragment,
                cityId,
                deliveriesViewModel,
                view
            )
        )

        // A selected street clears only itself on refocus; the city and district stay.
        fragment.actvStreet.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus && isActvStreetSelectedFromList.element) {
                    fragment.actvStreet.setText("")
                    isActvStreetSelectedFromList.element = false
                }
            }

        fragment.actvStreet.onItemClickListener =
            OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                isActvStreetSelectedFromList.element = true
                fragment.actvStreet.clearFocus()
            }

        // Validation depends only on type.element at click time. DOOR and OFFICE each have their
        // own checks, and any other value, null included, shows a bottom feedback message instead.
        val llMessageMenuSendContent = view.findViewById<LinearLayout>(R.id.ll_message_menu_send_content)
        llMessageMenuSendContent.setOnClickListener { _: View? ->
            if (type.element == DeliveriesParticipantTypeEnum.DOOR) {
                val districtActvSelected = fragment.actvDistrict.text.toString()
                val streetActvSelected = fragment.actvStreet.text.toString()
                val buildingNumber = fragment.etBuildingNumber.text.toString()
                val streetNumber = fragment.etStreetNumber.text.toString()

                // The address is incomplete unless district + building number or street + street number are given
                val isAddressIncomplete =
                    (if (districtActvSelected.length > 0 && buildingNumber.length > 0) false else true) &&
                        (if (streetActvSelected.length > 0 && streetNumber.length > 0) false else true)

                // Name, phone and city must all be non-empty. Then, for example, district "Center"
                // with building "" plus street "Main" with number "5" is complete, because the
                // street pair is full; district "Center" with building "" and an empty street is
                // incomplete.
                if (etName.text.isNotEmpty() && etPhone.text.isNotEmpty() && fragment.actvCity.text.isNotEmpty()) {
                    if (!isAddressIncomplete) {
                        // Stays 0 unless the city resolves to a data object, so a city whose name
                        // maps to an id with no data entry is sent with postcode 0.
                        var postCode = 0

                        llDeliveryAddressErrorBox.visibility = View.GONE

                        if (fragment.actvCity.text.toString().isNotEmpty()) {
                            // The city is resolved by exact text: name to id, then id to city
                            // data. If the text is not a key, cityName is cleared, and
                            // cityNameLong and cityId keep their previous values.
                            if (fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()] != null) {
                                val deliveriesCityData = fragment
                                    .cityIdToDeliveriesCityDataObjectLinkedHashMap[
                                        fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()]
                                    ]

                                // If the id has no data object, cityName, cityNameLong and cityId
                                // all keep their previous values, which may come from an earlier
                                // click.
                                if (deliveriesCityData != null) {
                                    cityName.element = deliveriesCityData.name
                                    postCode = deliveriesCityData.postCode
                                    cityNameLong.element = deliveriesCityData.longName
                                    cityId.element = deliveriesCityData.id
                                }
                            } else {
                                cityName.element = null
                            }
                        }

                        // Names are taken from the raw text, and ids come from exact-text map
                        // lookups. Typed text that was never picked, such as "Mai" instead of
                        // "Main", gives a null id.
                        districtName.element = fragment.actvDistrict.text.toString()
                        districtId.element = fragment.districtNameToDistrictIdLinkedHashMap[fragment.actvDistrict.text.toString()]

                        streetName.element = fragment.actvStreet.text.toString()
                        streetId.element = fragment.streetNameToStreetIdLinkedHashMap[fragment.actvStreet.text.toString()]

                        try {
                        // The two !! reads throw when the type or the resolved city name is null,
                        // and the catch below turns that into the error box. Empty district or
                        // street names become null. Street number, building number, floor and
                        // apartment use toIntOrNull, so "5a" or "" becomes null rather than
                        // failing.
                        deliveryAddressData.element = DeliveriesStepThreeParametersData(
                            etName.text.toString(),
                            etPhone.text.toString(),
                            type.element!!,
                            cityName.element!!,
                            postCode,
                            "",
                            districtName.element?.ifEmpty { null },
                            streetName.element?.ifEmpty { null },
                            fragment.etStreetNumber.text.toString().toIntOrNull(),
                            fragment.etBuildingNumber.text.toString().toIntOrNull(),
                            fragment.etEntrance.text.toString().ifEmpty { "" },
                            fragment.etFloor.text.toString().toIntOrNull(),
                            fragment.etApartmentNumber.text.toString().toIntOrNull(),
                            cityNameLong.element,
                            cityId.element,
                            districtId.element,
                            streetId.element,
                            visualsOfficeName.element
                        )

                            // The sending call is inside the try, so a NullPointerException thrown
                            // inside it also goes to the error path. In that case
                            // deliveryAddressData.element has already been assigned.
                            fragment.initializeMessageSending(fragment.isBlocked, view, deliveryAddressData.element!!)
                        } catch (e: NullPointerException) {
                            // The catch shows the same error box and top scroll as a failed check.
                            // The Ref holders keep whatever was written before the exception.
                            Log.d("HALVOR", "MessagingMenuDeliveryAddressFragment T03 e : $e")

                            llDeliveryAddressErrorBox.visibility = View.VISIBLE

                            fragment.currentActivity.findViewById<ScrollView>(R.id.sv_delivery_address)
                                .fullScroll(View.FOCUS_UP)

                            // The custom keys are set before recordException so they go with that
                            // report. A null holder is reported as the text "null" through
                            // toString.
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.setCustomKey("app_error_code", "T03")
                            crashlytics.setCustomKey("name", etName.text.toString())
                            crashlytics.setCustomKey("phone", etPhone.text.toString())
                            crashlytics.setCustomKey("type", type.element.toString())
                            crashlytics.setCustomKey("cityName", cityName.element.toString())
                            crashlytics.setCustomKey("postCode", postCode.toString())
                            crashlytics.setCustomKey("districtName", districtName.element.toString())
                            crashlytics.setCustomKey("streetName", streetName.element.toString())
                            crashlytics.setCustomKey("streetNumber", fragment.etStreetNumber.text.toString())
                            crashlytics.setCustomKey("buildingNumber", fragment.etBuildingNumber.text.toString())
                            crashlytics.setCustomKey("entrance", fragment.etEntrance.text.toString())
                            crashlytics.setCustomKey("floor", fragment.etFloor.text.toString())
                            crashlytics.setCustomKey("apartmentNumber", fragment.etApartmentNumber.text.toString())
                            crashlytics.setCustomKey("cityNameLong", cityNameLong.element.toString())
                            crashlytics.setCustomKey("cityId", cityId.element.toString())
                            crashlytics.setCustomKey("districtId", districtId.element.toString())
                            crashlytics.setCustomKey("streetId", streetId.element.toString())
                            crashlytics.setCustomKey("visualsOfficeName", visualsOfficeName.element.toString())
                            crashlytics.recordException(e)
                        }
                    } else {
                        // An incomplete door address shows the error without changing any Ref
                        // holder and without reporting to Crashlytics.
                        llDeliveryAddressErrorBox.visibility = View.VISIBLE

                        fragment.currentActivity.findViewById<ScrollView>(R.id.sv_delivery_address)
                            .fullScroll(View.FOCUS_UP)
                    }
                } else {
                    // Reached when name, phone or city is empty; the address fields are not
                    // checked in this case.
                    llDeliveryAddressErrorBox.visibility = View.VISIBLE

                    fragment.currentActivity.findViewById<ScrollView>(R.id.sv_delivery_address)
                        .fullScroll(View.FOCUS_UP)
                }
            } else if (type.element == DeliveriesParticipantTypeEnum.OFFICE) {
                // Office delivery also requires office text, but the office code itself comes from
                // deliveryOfficeCode.element and its value is not checked here.
                if (etName.text.isNotEmpty() && etPhone.text.isNotEmpty() && fragment.actvCity.text.isNotEmpty()
                    && fragment.actvOffice.text.isNotEmpty()
                ) {
                    // The postcode stays 0 when the city text is unknown; cityName is then
                    // cleared, and cityNameLong and cityId keep their previous values.
                    var postCode = 0

                    llDeliveryAddressErrorBox.visibility = View.GONE

                    if (fragment.actvCity.text.toString().isNotEmpty()) {
                        if (fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()] != null) {
                            val deliveriesCityData = fragment
                                .cityIdToDeliveriesCityDataObjectLinkedHashMap[
                                        fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()]
                                ]

                            if (deliveriesCityData != null) {
                                cityName.element = deliveriesCityData.name
                                postCode = deliveriesCityData.postCode
                                cityNameLong.element = deliveriesCityData.longName
                                cityId.element = deliveriesCityData.id
                            }
                        } else {
                            cityName.element = null
                        }
                    }

                    try {
                    // Address fields are sent as null. districtId and streetId are passed as the
                    // shared holders currently hold them, and this branch never writes them, so
                    // they can carry values from an earlier door attempt.
                    deliveryAddressData.element = DeliveriesStepThreeParametersData(
                        etName.text.toString(),
                        etPhone.text.toString(),
                        type.element!!,
                        cityName.element!!,
                        postCode,
                        deliveryOfficeCode.element,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        cityNameLong.element,
                        cityId.element,
                        districtId.element,
                        streetId.element,
                        visualsOfficeName.element
                    )

                        // As in the door branch, an exception from sending is caught together with
                        // the construction failures.
                        fragment.initializeMessageSending(fragment.isBlocked, view, deliveryAddressData.element!!)
                    } catch (e: NullPointerException) {
                        Log.d("HALVOR", "MessagingMenuDeliveryAddressFragment T03 e : $e")

                        llDeliveryAddressErrorBox.visibility = View.VISIBLE

                        fragment.currentActivity.findViewById<ScrollView>(R.id.sv_delivery_address)
                            .fullScroll(View.FOCUS_UP)

                        // The office report leaves out the address and district and street name
                        // keys, because this branch never fills them.
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "T03")
                        crashlytics.setCustomKey("name", etName.text.toString())
                        crashlytics.setCustomKey("phone", etPhone.text.toString())
                        crashlytics.setCustomKey("type", type.element.toString())
                        crashlytics.setCustomKey("cityName", cityName.element.toString())
                        crashlytics.setCustomKey("postCode", postCode.toString())
                        crashlytics.setCustomKey("cityNameLong", cityNameLong.element.toString())
                        crashlytics.setCustomKey("cityId", cityId.element.toString())
                        crashlytics.setCustomKey("districtId", districtId.element.toString())
                        crashlytics.setCustomKey("streetId", streetId.element.toString())
                        crashlytics.setCustomKey("visualsOfficeName", visualsOfficeName.element.toString())
                        crashlytics.recordException(e)
                    }

                } else {
                    llDeliveryAddressErrorBox.visibility = View.VISIBLE

                    fragment.currentActivity.findViewById<ScrollView>(R.id.sv_delivery_address)
                        .fullScroll(View.FOCUS_UP)

                }

            } else {
                // For a missing or unknown type, no form error box is shown. A feedback fragment
                // with the generic error text is added to the bottom navigation container instead.
                val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(view.context
                    .getString(R.string.messaging_menu_error_text))
                fragment.currentActivity
                    .supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    .commit()
            }
        }
    }
}
