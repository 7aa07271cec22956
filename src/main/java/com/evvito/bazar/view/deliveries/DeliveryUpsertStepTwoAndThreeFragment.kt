/*
 * Builds and checks the sender or receiver page of a delivery form, then hands the result to a
 * view model shared across the activity. Typing in the name, city, district or street field asks a
 * per-page DeliveriesViewModel for lookups. The observers of those lookups rebuild the name-to-id
 * maps and dropdown adapters, and only while a field has focus do they open its list. Stored or
 * suggested data is refilled by setting a selection flag first and then checking the door or
 * office box with an action object, so the next lookup response picks a value instead of showing a
 * list. handleClick reads the same maps and fields, flags the first invalid one or stores a
 * parameters object and moves the pager on.
 */
package com.evvito.bazar.view.deliveries

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesCityData
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel
import java.util.Timer

/**
 * Pages two and three of the delivery upsert flow share this fragment: the sender (step two) and
 * the receiver (step three), told apart by the PersonTypeEnum given to newInstance. It collects
 * name, telephone, delivery from or to a door or an office, and the address or office, and passes
 * them to the activity-scoped view model.
 */
class DeliveryUpsertStepTwoAndThreeFragment : Fragment(R.layout.fragment_delivery_upsert_step_two_and_three) {

    /**
     * Scoped to the activity, so every step fragment shares the same instance and its stored
     * parameters.
     */
    private val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by activityViewModels()

    /**
     * SENDER on page 1 (step two), RECEIVER on page 2 (step three).
     */
    private lateinit var personType: PersonTypeEnum

    /**
     * Restore state: the stored city id and office code plus one flag per lookup tell the lookup
     * observers to select a stored value instead of showing the dropdown. The restore actions set
     * them before they request the lookups.
     */
    var isActvCityManualSelectionTriggered: Boolean = false
    /**
     * Looked up in the city-to-position map when cities arrive; a null or unknown id finds no
     * position, so the first city in the response is picked instead.
     */
    var actvCityManualSelectionCityId: Int? = null
    /**
     * Compared with the code inside the brackets of each "[code] name" entry in
     * fillAutoCompleteOffice, which runs before the cities observer clears this value.
     */
    var actvCityManualSelectionOfficeId: String? = null
    /**
     * Turned off whenever the user types three or more letters in the district field, and after
     * any one district response or error.
     */
    var isActvDistrictManualSelectionTriggered: Boolean = false
    /**
     * Same life cycle as the district flag, for the street field and street responses.
     */
    var isActvStreetManualSelectionTriggered: Boolean = false

    /**
     * The view fields are bound in onViewCreated; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actvName: AutoCompleteTextView
    lateinit var etAuthorizedCompanyPerson: EditText
    lateinit var etPhoneNumber: EditText
    lateinit var actvCity: AutoCompleteTextView
    lateinit var actvOffice: AutoCompleteTextView
    lateinit var actvDistrict: AutoCompleteTextView
    lateinit var actvStreet: AutoCompleteTextView
    lateinit var etStreetNumber: EditText
    lateinit var etBuildingNumber: EditText
    lateinit var etEntrance: EditText
    lateinit var etFloor: EditText
    lateinit var etApartmentNumber: EditText
    /**
     * Shown by handleClick when a field fails its check and hidden again when the page is
     * complete.
     */
    private lateinit var llErrorBox: LinearLayout

    /**
     * City longName to city id, rebuilt on every cities response.
     */
    private val citiesNamesToCityIdLinkedHashMap = linkedMapOf<String, Int>()

    /**
     * City id to its "[code] name" office list.
     */
    private val cityIdToOfficesNamesLinkedHashMap = linkedMapOf<Int, ArrayList<String>>()
    /**
     * handleClick takes the stored city name, post code, long name and id from this entry.
     */
    private val cityIdToDeliveriesCityDataObjectLinkedHashMap = linkedMapOf<Int, DeliveriesCityData>()

    /**
     * City id to its position in the latest city dropdown.
     */
    private val citiesIdsToSpinnerIndexLinkedHashMap = linkedMapOf<Int, Int>()
    /**
     * A name that appears twice in one response keeps the id of its later entry; handleClick gives
     * a null district id for text that is not a key here.
     */
    private val districtNameToDistrictIdLinkedHashMap = linkedMapOf<String, Int>()
    /**
     * Same rule for streets: only a name from the latest street response yields a street id.
     */
    private val streetNameToStreetIdLinkedHashMap = linkedMapOf<String, Int>()

    /**
     * Receiver suggestions by the name shown in the name dropdown; a later suggestion with the same
     * name replaces an earlier one.
     */
    private val receiverSuggestionsLinkedHashMap = linkedMapOf<String, DeliveriesStepThreeParametersData>()
    /**
     * Holds only the latest scheduled lookup; every keystroke cancels it, and so does
     * onDestroyView.
     */
    private var receiverSuggestionsTimer: Timer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to SENDER; requireArguments throws when the fragment has
        // no arguments bundle, and valueOf throws for a name that is not in the enum.
        personType = PersonTypeEnum.valueOf(requireArguments().getString(PERSON_TYPE_KEY, PersonTypeEnum.SENDER.name))

        // A new DeliveriesViewModel per page, so the sender's lookups never reach the receiver's
        // observers.
        val deliveriesViewModel = DeliveriesViewModel(view.context)
        // One helper instance is captured by the scroll listener and the city, district and street
        // watchers.
        val genericViewFunctionalities = GenericViewFunctionalities()
        // Captured once so the listeners can hide the keyboard without calling requireActivity
        // again.
        val currentActivity: Activity = requireActivity()

        // Cities are searched "from" the sender and "to" the receiver.
        val direction = if (PersonTypeEnum.SENDER == personType) "from" else "to"

        // Scrolled to the top by handleClick on a failed check and by the shared scroll-to-top
        // signal.
        val svStepTwoAndThree: ScrollView = view.findViewById(R.id.sv_delivery_creation_step_two_and_three)
        llErrorBox = view.findViewById(R.id.ll_delivery_creation_step_two_and_three_error_box)

        val tvNameLabel: TextView = view.findViewById(R.id.tv_name_label)
        actvName = view.findViewById(R.id.actv_name)
        etAuthorizedCompanyPerson = view.findViewById(R.id.et_authorized_company_person)
        val tvPhoneNumberLabel: TextView = view.findViewById(R.id.tv_phone_number_label)
        etPhoneNumber = view.findViewById(R.id.et_phone_number)

        // The two boxes are coupled by the observers below, which keep exactly one of them
        // checked.
        val bsccvTypeDoor: BazaarSwitchCompatCheckboxView = view.findViewById(R.id.bsccv_type_door)
        val bsccvTypeOffice: BazaarSwitchCompatCheckboxView = view.findViewById(R.id.bsccv_type_office)

        val tvCityLabel: TextView = view.findViewById(R.id.tv_city_label)
        actvCity = view.findViewById(R.id.actv_city)

        val llTypeOfficeElementsWrapper: LinearLayout = view.findViewById(R.id.ll_type_office_elements_wrapper)
        val tvOfficeLabel: TextView = view.findViewById(R.id.tv_office_label)
        actvOffice = view.findViewById(R.id.actv_office)

        val llTypeDoorElementsWrapper: LinearLayout = view.findViewById(R.id.ll_type_door_elements_wrapper)
        val tvDistrictLabel: TextView = view.findViewById(R.id.tv_district_label)
        actvDistrict = view.findViewById(R.id.actv_district)
        val tvStreetLabel: TextView = view.findViewById(R.id.tv_street_label)
        actvStreet = view.findViewById(R.id.actv_street)
        val tvStreetNumberLabel: TextView = view.findViewById(R.id.tv_street_number_label)
        etStreetNumber = view.findViewById(R.id.et_street_number)
        etBuildingNumber = view.findViewById(R.id.et_building_number)
        etEntrance = view.findViewById(R.id.et_entrance)
        etFloor = view.findViewById(R.id.et_floor)
        etApartmentNumber = view.findViewById(R.id.et_apartment_number)

        // Only a sender can name a person authorised by a company.
        view.findViewById<LinearLayout>(R.id.ll_authorized_company_person).visibility =
            if (PersonTypeEnum.SENDER == personType) View.VISIBLE else View.GONE

        // Time of the last keyboard appearance, in tenths of a second, as on step one: a scroll
        // hides the keyboard unless it was shown less than a second ago.
        var lastKeyboardDisplayTime = 0L
        // With the keyboard seen at tick 500 (tenths of a second), a scroll at tick 505 keeps it
        // open because 510 is not below 505; at tick 511 it is hidden.
        svStepTwoAndThree.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastKeyboardDisplayTime + 10 < System.currentTimeMillis() / 100) {
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
            }
        }
        // Records the time each time insets report the keyboard as visible; the insets are
        // returned unchanged, so they are not consumed here.
        ViewCompat.setOnApplyWindowInsetsListener(svStepTwoAndThree) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime()))
                lastKeyboardDisplayTime = System.currentTimeMillis() / 100
            return@setOnApplyWindowInsetsListener insets
        }

        // The arguments follow handleClick's parameter order, leaving out the clicked view.
        view.findViewById<LinearLayout>(R.id.ll_next_step_button_two_and_three).setOnClickListener(
            DeliveryUpsertStepTwoAndThreeFragmentClickListener(
                actvName,
                this,
                tvNameLabel,
                etPhoneNumber,
                tvPhoneNumberLabel,
                tvCityLabel,
                bsccvTypeDoor,
                tvDistrictLabel,
                tvStreetLabel,
                tvStreetNumberLabel,
                etStreetNumber,
                bsccvTypeOffice,
                tvOfficeLabel,
                llTypeOfficeElementsWrapper,
                svStepTwoAndThree,
                actvOffice
            )
        )

        // Any edit clears the error marking set by the next-step check.
        actvName.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvNameLabel) }
        etPhoneNumber.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvPhoneNumberLabel) }
        actvCity.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvCityLabel) }
        actvOffice.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvOfficeLabel) }
        actvDistrict.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvDistrictLabel) }
        actvStreet.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvStreetLabel) }
        // Street number is the only door sub-field reset here, because it is the only one whose
        // label handleClick can flag.
        etStreetNumber.doOnTextChanged { _, _, _, _ -> deliveryUpsertActivityCommunicatorViewModel.defineLabelAsNeutral(tvStreetNumberLabel) }

        // Door and office act as a radio pair: unchecking the only checked box checks it again,
        // and checking one unchecks the other. A change of type empties the location fields.
        bsccvTypeDoor.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(context as LifecycleOwner) {
            // Runs on every emission, including the programmatic checks of the restore and
            // suggestion paths, so the city and address fields are emptied while name and
            // telephone stay.
            clearAllSecondaryData()
            // Example: tapping the checked office box while door is off sends false, so office is
            // checked again and this observer runs once more with true.
            if (!it && !bsccvTypeOffice.getIsChecked()) bsccvTypeDoor.check {}
            else if (it) {
                // Unchecking the office box makes its own observer run with false; because door
                // now reads as checked, office is not re-checked.
                bsccvTypeOffice.uncheck {}
                typeCheckerLogic(llTypeDoorElementsWrapper, llTypeOfficeElementsWrapper, true)
            }
        }
        // Mirror of the door observer, with the wrapper visibility set for the office type.
        bsccvTypeOffice.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(context as LifecycleOwner) {
            clearAllSecondaryData()
            if (!it && !bsccvTypeDoor.getIsChecked()) bsccvTypeOffice.check {}
            else if (it) {
                bsccvTypeDoor.uncheck {}
                typeCheckerLogic(llTypeDoorElementsWrapper, llTypeOfficeElementsWrapper, false)
            }
        }
        // The office type is the starting choice.
        if (!bsccvTypeDoor.getIsChecked() && !bsccvTypeOffice.getIsChecked()) bsccvTypeOffice.check {}
        // Sets the wrapper visibility for the present state at once, without waiting for an
        // observer emission.
        typeCheckerLogic(llTypeDoorElementsWrapper, llTypeOfficeElementsWrapper, bsccvTypeDoor.getIsChecked())

        // Name field: for the receiver, a picked suggestion fills the form; typed text asks for
        // suggestions half a second after the last keystroke.
        actvName.addTextChangedListener(object : TextWatcher {
            // Only onTextChanged does any work; the other two callbacks are required by
            // TextWatcher.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Suggestions are used only on the receiver page; a sender's name never triggers a
                // lookup.
                if (PersonTypeEnum.RECEIVER != personType) return
                // True only while the text is being replaced by a pick from the dropdown, not
                // while the user types.
                if (actvName.isPerformingCompletion) {
                    // The picked text is the key, since the dropdown lists the map's keys; text
                    // with no entry fills nothing.
                    receiverSuggestionsLinkedHashMap[s.toString()]?.also { existingStepThreeParameters ->
                        etPhoneNumber.setText(existingStepThreeParameters.telephone)
                        when (existingStepThreeParameters.type) {
                            DeliveriesParticipantTypeEnum.OFFICE -> {
                                isActvCityManualSelectionTriggered = true
                                // The flag is set before the check, so the cities response started
                                // by the action selects the stored city rather than opening the
                                // list.
                                bsccvTypeOffice.check(ReceiverSuggestionPostAction(this@DeliveryUpsertStepTwoAndThreeFragment, existingStepThreeParameters, deliveriesViewModel))
                            }
                            DeliveriesParticipantTypeEnum.DOOR -> {
                                isActvCityManualSelectionTriggered = true
                                // Door suggestions follow the same order, with the courier action
                                // passed to the door box.
                                bsccvTypeDoor.check(ReceiverSuggestionCourierAction(this@DeliveryUpsertStepTwoAndThreeFragment, existingStepThreeParameters, deliveriesViewModel))
                            }
                            else -> {}
                        }
                    }
                    // Returning here keeps a picked suggestion from scheduling another lookup.
                    return
                }
                // Debounce: typing "Iva" and then "Ivan" within 500 ms cancels the first task, so
                // only "Ivan" is sent.
                receiverSuggestionsTimer?.cancel()
                // The focus check keeps text set by code, as in restores, from starting a lookup;
                // fewer than three characters start none.
                if (actvName.hasFocus() && s.toString().length >= 3) {
                    // A new daemon Timer is created per qualifying keystroke, and its task runs on
                    // the timer's thread, not the main thread.
                    receiverSuggestionsTimer = Timer(true).also {
                        it.schedule(ReceiverSuggestionsTask(deliveriesViewModel, s.toString()), 500L)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // City field: a pick from the list fills the office list of that city; text typed by the
        // user (three letters or more) searches the cities of the chosen type.
        actvCity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A pick from the city list does not search again; it only loads that city's
                // offices when the office type is on.
                if (actvCity.isPerformingCompletion) {
                    if (bsccvTypeOffice.getIsChecked()) {
                        // Name to id to office list; a name missing from either map gives an empty
                        // list, which also blanks the office text.
                        fillAutoCompleteOffice(cityIdToOfficesNamesLinkedHashMap[citiesNamesToCityIdLinkedHashMap[s.toString()]] ?: arrayListOf())
                    }
                    genericViewFunctionalities.hideKeyboard(currentActivity, view)
                    return
                }
                // Text set by code in an unfocused field, and short input, send no request.
                if (!actvCity.hasFocus() || s.toString().length < 3) return
                // Typing ends any pending restore of a stored city.
                isActvCityManualSelectionTriggered = false
                // The search covers courier cities when door is checked and post cities otherwise,
                // in the page's direction.
                deliveriesViewModel.getCitiesLocations(
                    s.toString(), if (bsccvTypeDoor.getIsChecked()) "courier" else "post", direction
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        actvDistrict.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A picked district only hides the keyboard; it is not looked up again.
                if (actvDistrict.isPerformingCompletion) {
                    genericViewFunctionalities.hideKeyboard(currentActivity, view)
                    return
                }
                // The setText("") below runs this watcher again with length 0, which stops here
                // and sends no request.
                if (!actvDistrict.hasFocus() || s.toString().length < 3) return
                isActvDistrictManualSelectionTriggered = false
                // A district search needs a city that matches the latest cities response exactly.
                val cityId = citiesNamesToCityIdLinkedHashMap[actvCity.text.toString()]
                if (cityId != null) {
                    deliveriesViewModel.getDistrictsLocations(cityId, s.toString())
                } else {
                    actvDistrict.setText("")
                    // Text typed before choosing a known city is cleared, and the user is asked to
                    // choose the city first.
                    showBottomFeedback(getString(R.string.delivery_upsert_choose_city_text))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Same flow as the district watcher, for street names of the chosen city.
        actvStreet.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (actvStreet.isPerformingCompletion) {
                    genericViewFunctionalities.hideKeyboard(currentActivity, view)
                    return
                }
                if (!actvStreet.hasFocus() || s.toString().length < 3) return
                // Typing ends any pending street restore, so a later response opens the list
                // instead.
                isActvStreetManualSelectionTriggered = false
                val cityId = citiesNamesToCityIdLinkedHashMap[actvCity.text.toString()]
                if (cityId != null) {
                    // Only a city from the latest response gives an id; otherwise the street text
                    // is cleared.
                    deliveriesViewModel.getStreetsLocations(cityId, s.toString())
                } else {
                    actvStreet.setText("")
                    showBottomFeedback(getString(R.string.delivery_upsert_choose_city_text))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The office list is shown on focus and on tap, since an empty field opens no list by
        // itself.
        actvOffice.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && actvOffice.adapter != null) actvOffice.showDropDown()
        }
        // The adapter check keeps the tap from doing anything before a city's offices are loaded
        // or after the adapter was removed.
        actvOffice.setOnClickListener {
            if (actvOffice.adapter != null) actvOffice.showDropDown()
        }

        view.findViewById<ImageView>(R.id.iv_wipe_name).setOnClickListener {
            // An empty name is below three characters, so it cancels any pending suggestion lookup
            // and starts none.
            actvName.setText("")
        }
        view.findViewById<ImageView>(R.id.iv_wipe_authorized_company_person).setOnClickListener {
            etAuthorizedCompanyPerson.setText("")
        }
        view.findViewById<ImageView>(R.id.iv_wipe_phone_number).setOnClickListener {
            etPhoneNumber.setText("")
        }
        // District, street and office depend on the city, so they are emptied with it.
        view.findViewById<ImageView>(R.id.iv_wipe_city).setOnClickListener {
            // Also detaches the office adapter, so the office field shows no list until a city is
            // chosen again.
            clearAllSecondaryData()
        }
        view.findViewById<ImageView>(R.id.iv_wipe_office).setOnClickListener {
            actvOffice.setText("")
        }
        view.findViewById<ImageView>(R.id.iv_wipe_district).setOnClickListener {
            actvDistrict.setText("")
        }
        view.findViewById<ImageView>(R.id.iv_wipe_street).setOnClickListener {
            actvStreet.setText("")
        }
        // Only the free-text door sub-fields are cleared; district and street stay.
        view.findViewById<ImageView>(R.id.iv_wipe_type_door_sub_elements_content_wrapper).setOnClickListener {
            etStreetNumber.setText("")
            etBuildingNumber.setText("")
            etEntrance.setText("")
            etFloor.setText("")
            etApartmentNumber.setText("")
        }

        // Every lookup map is rebuilt from scratch on each cities response. A pending restore
        // selects the stored city (the first one if it is not in the list) and its stored office.
        deliveriesViewModel.citiesLocationsMutableData.observe(context as LifecycleOwner) {
            // Each response is a pair of a list, null on failure, and an optional error message.
            if (it.first != null) {
                val cityNamesArray: ArrayList<String> = arrayListOf()
                // All four city maps are cleared together so their keys always come from the same
                // response.
                citiesNamesToCityIdLinkedHashMap.clear()
                cityIdToOfficesNamesLinkedHashMap.clear()
                cityIdToDeliveriesCityDataObjectLinkedHashMap.clear()
                citiesIdsToSpinnerIndexLinkedHashMap.clear()
                // The loop index is kept as the city's dropdown position.
                for (x in it.first!!.indices) {
                    val deliveriesCityData = it.first!![x]
                    // Two cities with the same long name both appear in the list, but the name map
                    // keeps the id of the later one.
                    cityNamesArray.add(deliveriesCityData.longName)
                    // Offices are shown as "[code] name"; handleClick parses this format back.
                    val officesNamesArray: ArrayList<String> = arrayListOf()
                    for (officeData in deliveriesCityData.officeData) {
                        officesNamesArray.add("[${officeData.officeCode}] " + officeData.name)
                    }
                    cityIdToOfficesNamesLinkedHashMap[deliveriesCityData.id] = officesNamesArray
                    citiesNamesToCityIdLinkedHashMap[deliveriesCityData.longName] = deliveriesCityData.id
                    cityIdToDeliveriesCityDataObjectLinkedHashMap[deliveriesCityData.id] = deliveriesCityData
                    citiesIdsToSpinnerIndexLinkedHashMap[deliveriesCityData.id] = x
                }
                // The adapter is replaced on every response, dropping the previous list.
                actvCity.setAdapter(
                    ArrayAdapter(view.context, R.layout.auto_complete_text_view_list_item, R.id.tv_auto_complete_text_view_list_item, cityNamesArray)
                )
                // Restore branch: a pending restore selects a city instead of opening the list.
                if (isActvCityManualSelectionTriggered) {
                    if (cityNamesArray.isNotEmpty()) {
                        // Example: stored id 42 at position 3 gives index 3; an id not in this
                        // response gives 0, the first city.
                        val cityIndex = citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId] ?: 0
                        // Passing false skips filtering, so no dropdown opens for the text set
                        // here.
                        actvCity.setText(cityNamesArray[cityIndex], false)
                        if (bsccvTypeOffice.getIsChecked()) {
                            // Runs before the stored office code is cleared below, so the stored
                            // office can still be selected.
                            fillAutoCompleteOffice(cityIdToOfficesNamesLinkedHashMap[citiesNamesToCityIdLinkedHashMap[cityNamesArray[cityIndex]]] ?: arrayListOf())
                        }
                    }
                    // The restore is used once: flag, city id and office code are reset even when
                    // the list was empty.
                    isActvCityManualSelectionTriggered = false
                    actvCityManualSelectionCityId = null
                    actvCityManualSelectionOfficeId = null
                } else if (cityNamesArray.isNotEmpty() && actvCity.hasFocus()) {
                    // Without a restore, the list opens only for the field the user is typing in.
                    actvCity.showDropDown()
                }
            } else {
                // A failed lookup ends any pending restore, so a later response opens the list
                // instead of selecting.
                isActvCityManualSelectionTriggered = false
                it.second?.let { errorMessage -> showBottomFeedback(errorMessage) }
            }
        }
        // Same response shape as cities; only the name-to-id map is kept for districts.
        deliveriesViewModel.districtsLocationsMutableData.observe(context as LifecycleOwner) {
            if (it.first != null) {
                val districtsNamesArray: ArrayList<String> = arrayListOf()
                districtNameToDistrictIdLinkedHashMap.clear()
                // A repeated name adds one more dropdown line but keeps a single map entry with
                // the later id.
                for (districtData in it.first!!) {
                    districtsNamesArray.add(districtData.name)
                    districtNameToDistrictIdLinkedHashMap[districtData.name] = districtData.id
                }
                actvDistrict.setAdapter(
                    ArrayAdapter(view.context, R.layout.auto_complete_text_view_list_item, R.id.tv_auto_complete_text_view_list_item, districtsNamesArray)
                )
                // A pending district selection takes the first entry and is used only once.
                if (isActvDistrictManualSelectionTriggered) {
                    // Unlike cities, no stored id is matched; the first district of the response
                    // is taken.
                    if (districtsNamesArray.isNotEmpty()) actvDistrict.setText(districtsNamesArray[0], false)
                    isActvDistrictManualSelectionTriggered = false
                } else if (districtsNamesArray.isNotEmpty() && actvDistrict.hasFocus()) {
                    actvDistrict.showDropDown()
                }
            } else {
                // A failed district lookup ends the pending selection and shows the message when
                // one is given.
                isActvDistrictManualSelectionTriggered = false
                it.second?.let { errorMessage -> showBottomFeedback(errorMessage) }
            }
        }
        // Street responses are handled exactly like district responses.
        deliveriesViewModel.streetsLocationsMutableData.observe(context as LifecycleOwner) {
            if (it.first != null) {
                val streetNamesArray: ArrayList<String> = arrayListOf()
                streetNameToStreetIdLinkedHashMap.clear()
                for (streetData in it.first!!) {
                    streetNamesArray.add(streetData.name)
                    streetNameToStreetIdLinkedHashMap[streetData.name] = streetData.id
                }
                actvStreet.setAdapter(
                    ArrayAdapter(view.context, R.layout.auto_complete_text_view_list_item, R.id.tv_auto_complete_text_view_list_item, streetNamesArray)
                )
                // A pending street selection takes the first entry and is used only once.
                if (isActvStreetManualSelectionTriggered) {
                    // The first street of the response is taken for a pending street selection.
                    if (streetNamesArray.isNotEmpty()) actvStreet.setText(streetNamesArray[0], false)
                    isActvStreetManualSelectionTriggered = false
                } else if (streetNamesArray.isNotEmpty() && actvStreet.hasFocus()) {
                    actvStreet.showDropDown()
                }
            } else {
                // A failed street lookup ends the pending selection as well.
                isActvStreetManualSelectionTriggered = false
                it.second?.let { errorMessage -> showBottomFeedback(errorMessage) }
            }
        }
        // Errors of the suggestions lookup are not shown: typing goes on without suggestions.
        deliveriesViewModel.viewReceiverSuggestionsMutableData.observe(context as LifecycleOwner) {
            // On failure the previous suggestions and adapter stay in place.
            if (it.first != null) {
                // The map holds only the latest response, so a pick can refer only to names
                // currently listed.
                receiverSuggestionsLinkedHashMap.clear()
                for (suggestion in it.first!!) {
                    // Overwriting keeps the position of a name's first occurrence, because a
                    // LinkedHashMap keeps insertion order on replace.
                    receiverSuggestionsLinkedHashMap[suggestion.name] = suggestion
                }
                // The dropdown shows the distinct names, one line each.
                actvName.setAdapter(
                    ArrayAdapter(view.context, R.layout.auto_complete_text_view_list_item, R.id.tv_auto_complete_text_view_list_item, ArrayList(receiverSuggestionsLinkedHashMap.keys))
                )
                // Opened only while the name field has focus, so a late response does not open a
                // list elsewhere.
                if (receiverSuggestionsLinkedHashMap.isNotEmpty() && actvName.hasFocus()) actvName.showDropDown()
            }
        }

        // Refills the page from previously stored step data (editing an existing delivery).
        deliveryUpsertActivityCommunicatorViewModel.getStepParametersMutableLiveData.observe(viewLifecycleOwner) {
            // The sender page reads step-two data and the receiver page step-three data from the
            // same stored parameters.
            if (PersonTypeEnum.SENDER == personType) {
                it?.stepTwoParametersDataSerializable?.also { existingStepTwoParameters ->
                    actvName.setText(existingStepTwoParameters.name)
                    // A null authorised person is shown as an empty field.
                    etAuthorizedCompanyPerson.setText(existingStepTwoParameters.authorizedCompanyPerson ?: "")
                    etPhoneNumber.setText(existingStepTwoParameters.telephone)
                    when (existingStepTwoParameters.type) {
                        DeliveriesParticipantTypeEnum.OFFICE -> {
                            // As with suggestions, the flag is set before the type box is checked,
                            // so the next cities response selects rather than lists.
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeOffice.check(SenderPostRestoreAction(this, existingStepTwoParameters, deliveriesViewModel))
                        }
                        DeliveriesParticipantTypeEnum.DOOR -> {
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeDoor.check(SenderCourierRestoreAction(this, existingStepTwoParameters, deliveriesViewModel))
                        }
                        else -> {}
                    }
                }
            } else {
                // Receiver restore has no authorised-person field to fill.
                it?.deliveriesStepThreeParametersData?.also { existingStepThreeParameters ->
                    actvName.setText(existingStepThreeParameters.name)
                    etPhoneNumber.setText(existingStepThreeParameters.telephone)
                    when (existingStepThreeParameters.type) {
                        DeliveriesParticipantTypeEnum.OFFICE -> {
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeOffice.check(ReceiverPostRestoreAction(this, existingStepThreeParameters, deliveriesViewModel))
                        }
                        DeliveriesParticipantTypeEnum.DOOR -> {
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeDoor.check(ReceiverCourierRestoreAction(this, existingStepThreeParameters, deliveriesViewModel))
                        }
                        else -> {}
                    }
                }
            }
        }

        // Each page observes only its own source of starting data.
        if (PersonTypeEnum.SENDER == personType) {
            // A new delivery starts from the user's last sender data, when the server has any.
            deliveryUpsertActivityCommunicatorViewModel.getLastSenderMutableLiveData.observe(viewLifecycleOwner) {
                // The stored last-sender value is handed to ViewSenderObserver together with this
                // page's DeliveriesViewModel.
                ViewSenderObserver(deliveriesViewModel).invoke(it)
            }
            // Only a response with data fills the form; a failed response leaves it untouched and
            // shows no message.
            deliveriesViewModel.viewSenderMutableData.observe(viewLifecycleOwner) {
                it.first?.also { senderData ->
                    actvName.setText(senderData.name)
                    etAuthorizedCompanyPerson.setText(senderData.authorizedCompanyPerson ?: "")
                    etPhoneNumber.setText(senderData.telephone)
                    // The stored sender type picks which box is checked and which action runs
                    // afterwards.
                    when (senderData.type) {
                        DeliveriesParticipantTypeEnum.OFFICE -> {
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeOffice.check(SenderCityPostAction(this, senderData, deliveriesViewModel))
                        }
                        DeliveriesParticipantTypeEnum.DOOR -> {
                            isActvCityManualSelectionTriggered = true
                            bsccvTypeDoor.check(SenderCourierAction(this, senderData, deliveriesViewModel))
                        }
                        else -> {}
                    }
                }
            }
        } else {
            // A delivery prepared from a conversation starts from the receiver data given there.
            deliveryUpsertActivityCommunicatorViewModel.getStepThreeViaConversationDataMutableLiveData.observe(viewLifecycleOwner) { receiverData ->
                actvName.setText(receiverData.name)
                // The telephone comes from the conversation data as well; nothing here checks it.
                etPhoneNumber.setText(receiverData.telephone)
                when (receiverData.type) {
                    DeliveriesParticipantTypeEnum.OFFICE -> {
                        isActvCityManualSelectionTriggered = true
                        bsccvTypeOffice.check(ReceiverCityPostAction(this, receiverData, deliveriesViewModel))
                    }
                    DeliveriesParticipantTypeEnum.DOOR -> {
                        isActvCityManualSelectionTriggered = true
                        bsccvTypeDoor.check(ReceiverCourierAction(this, receiverData, deliveriesViewModel))
                    }
                    else -> {}
                }
            }
        }

        // This page is page 1 (sender) or page 2 (receiver); only its own index scrolls it up.
        deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTopMutableLiveData.observe(viewLifecycleOwner) {
            // Null and the other page's index are ignored.
            if (it != null && it == (if (PersonTypeEnum.SENDER == personType) 1 else 2))
                svStepTwoAndThree.fullScroll(View.FOCUS_UP)
        }
    }

    override fun onDestroyView() {
        // Cancelling first means no scheduled suggestion lookup starts after this view is gone.
        receiverSuggestionsTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * A pending restore picks the office whose code matches actvCityManualSelectionOfficeId.
     */
    private fun fillAutoCompleteOffice(list: ArrayList<String>) {
        // Replaces the office list on every call, so a city change never leaves the old city's
        // offices listed.
        actvOffice.setAdapter(
            ArrayAdapter(requireContext(), R.layout.auto_complete_text_view_list_item, R.id.tv_auto_complete_text_view_list_item, list)
        )
        // The office text is cleared first; a non-matching or missing stored code leaves the field
        // empty.
        actvOffice.setText("", false)
        if (isActvCityManualSelectionTriggered && actvCityManualSelectionOfficeId != null) {
            for (office in list) {
                // Example: "[1234] Central" splits into "", "1234" and "Central"; removing empties
                // leaves the code first.
                val dividedOfficeTextList = office.split("[", "] ").filter { it.isNotEmpty() }
                // Only the first office whose code matches is selected.
                if (dividedOfficeTextList.isNotEmpty() && dividedOfficeTextList[0] == actvCityManualSelectionOfficeId) {
                    actvOffice.setText(office, false)
                    break
                }
            }
        }
    }

    /**
     * Exactly one of the door and office wrappers is visible at a time.
     */
    private fun typeCheckerLogic(llTypeDoorElementsWrapper: LinearLayout, llTypeOfficeElementsWrapper: LinearLayout, doorSelected: Boolean) {
        // Door shows the address fields; anything else shows the office fields.
        llTypeDoorElementsWrapper.visibility = if (doorSelected) View.VISIBLE else View.GONE
        llTypeOfficeElementsWrapper.visibility = if (doorSelected) View.GONE else View.VISIBLE
    }

    /**
     * Empties the city and everything that depends on it. Name and telephone are kept.
     */
    private fun clearAllSecondaryData() {
        // An empty city text stops the city watcher early, so no lookup is sent.
        actvCity.setText("")
        actvOffice.setText("")
        // With the adapter removed, the office focus and tap listeners show nothing.
        actvOffice.setAdapter(null)
        actvDistrict.setText("")
        actvStreet.setText("")
        etStreetNumber.setText("")
        etBuildingNumber.setText("")
        etEntrance.setText("")
        etFloor.setText("")
        etApartmentNumber.setText("")
    }

    /**
     * Each call adds a new feedback fragment to the activity's bottom container.
     */
    private fun showBottomFeedback(message: String) {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(message))
            .commit()
    }

    companion object {
        /**
         * The same key is written by newInstance and read in onViewCreated.
         */
        private const val PERSON_TYPE_KEY = "personType"

        @JvmStatic
        fun newInstance(personType: PersonTypeEnum): DeliveryUpsertStepTwoAndThreeFragment {
            return DeliveryUpsertStepTwoAndThreeFragment().apply {
                // The enum is stored by name and turned back into the enum with valueOf in
                // onViewCreated.
                arguments = Bundle().apply { putString(PERSON_TYPE_KEY, personType.name) }
            }
        }

        /**
         * The next-step check. Only the first failing field is flagged, in this order: name,
         * telephone, city, then the office or the address. An address needs a street with its
         * number or a district with a building number. A complete page is stored as step two
         * (sender) or step three (receiver) and the pager moves on.
         */
        @JvmStatic
        fun handleClick(
            actvName: AutoCompleteTextView,
            fragment: DeliveryUpsertStepTwoAndThreeFragment,
            tvNameLabel: TextView,
            etPhoneNumber: EditText,
            tvPhoneNumberLabel: TextView,
            tvCityLabel: TextView,
            bsccvTypeDoor: BazaarSwitchCompatCheckboxView,
            tvDistrictLabel: TextView,
            tvStreetLabel: TextView,
            tvStreetNumberLabel: TextView,
            etStreetNumber: TextView,
            bsccvTypeOffice: BazaarSwitchCompatCheckboxView,
            tvOfficeLabel: TextView,
            llTypeOfficeElementsWrapper: LinearLayout,
            svStepTwoAndThree: ScrollView,
            actvOffice: EditText,
            clickedView: View
        ) {
            // Being in the companion lets this function read the fragment's private maps and
            // fields.
            val communicatorViewModel = fragment.deliveryUpsertActivityCommunicatorViewModel
            // The keyboard is hidden before validation, whether the check passes or not.
            GenericViewFunctionalities().hideKeyboard(fragment.requireActivity(), clickedView)

            // The city counts only when its text is one of the fetched cities.
            val deliveriesCityData = fragment.citiesNamesToCityIdLinkedHashMap[fragment.actvCity.text.toString()]?.let {
                // Name to id to full city data; a typed name that is not in the latest response
                // gives null.
                fragment.cityIdToDeliveriesCityDataObjectLinkedHashMap[it]
            }
            val isDoor = bsccvTypeDoor.getIsChecked()
            // Example: street "Main" with number "5" is complete; district "Centre" without a
            // building number and no street is not.
            val isAddressComplete = (fragment.actvStreet.text.isNotEmpty() && etStreetNumber.text.isNotEmpty()) ||
                    (fragment.actvDistrict.text.isNotEmpty() && fragment.etBuildingNumber.text.isNotEmpty())
            // "[code] name" splits on "[" and "] " into code and name.
            val officeText = actvOffice.text.toString()
            val dividedOfficeTextList = officeText.split("[", "] ").filter { it.isNotEmpty() }
            // An office counts only with a known city, a "[code] name" shape and the exact text
            // present in that city's office list.
            val isOfficeChosen = deliveriesCityData != null && dividedOfficeTextList.size >= 2 &&
                    fragment.cityIdToOfficesNamesLinkedHashMap[deliveriesCityData.id]?.contains(officeText) == true

            // The first condition that holds picks the label, so one failing field is flagged at a
            // time.
            val incorrectLabel: TextView? = when {
                actvName.text.isEmpty() -> tvNameLabel
                etPhoneNumber.text.isEmpty() -> tvPhoneNumberLabel
                deliveriesCityData == null -> tvCityLabel
                // Street filled without number flags the number; district without building number
                // flags the district; neither filled flags the street.
                isDoor && !isAddressComplete -> when {
                    fragment.actvStreet.text.isNotEmpty() -> tvStreetNumberLabel
                    fragment.actvDistrict.text.isNotEmpty() -> tvDistrictLabel
                    else -> tvStreetLabel
                }
                // The office is checked only while the office box is on and its wrapper is shown.
                bsccvTypeOffice.getIsChecked() && llTypeOfficeElementsWrapper.visibility == View.VISIBLE && !isOfficeChosen -> tvOfficeLabel
                else -> null
            }
            // Checking the city here lets the code below use deliveriesCityData as non-null.
            if (incorrectLabel != null || deliveriesCityData == null) {
                fragment.llErrorBox.visibility = View.VISIBLE
                // No label is marked when only the city check fails without a label, but the error
                // box still shows.
                incorrectLabel?.let { communicatorViewModel.defineLabelAsIncorrect(it) }
                svStepTwoAndThree.fullScroll(View.FOCUS_UP)
                return
            }
            // A complete page hides any error box left from an earlier attempt.
            fragment.llErrorBox.visibility = View.GONE

            val type = if (isDoor) DeliveriesParticipantTypeEnum.DOOR else DeliveriesParticipantTypeEnum.OFFICE
            // For an office, the code is the first piece and the visible office name the second,
            // as in "[1234] Central".
            val officeCode = if (isDoor) null else dividedOfficeTextList[0]
            val visualsOfficeName = if (isDoor) null else dividedOfficeTextList[1]
            // Door-only parts are null for an office; empty fields become null.
            val districtName = if (isDoor) fragment.actvDistrict.text.toString().ifEmpty { null } else null
            val streetName = if (isDoor) fragment.actvStreet.text.toString().ifEmpty { null } else null
            // Numeric fields that do not parse become null: "12a" gives null, "12" gives 12.
            val streetNumber = if (isDoor) etStreetNumber.text.toString().toIntOrNull() else null
            val buildingNumber = if (isDoor) fragment.etBuildingNumber.text.toString().toIntOrNull() else null
            // Entrance is kept as text, unlike the other door numbers.
            val entrance = if (isDoor) fragment.etEntrance.text.toString().ifEmpty { null } else null
            val floor = if (isDoor) fragment.etFloor.text.toString().toIntOrNull() else null
            val apartmentNumber = if (isDoor) fragment.etApartmentNumber.text.toString().toIntOrNull() else null
            // The ids are null when the name was typed rather than picked from the latest
            // response.
            val generatedDistrictId = districtName?.let { fragment.districtNameToDistrictIdLinkedHashMap[it] }
            val generatedStreetId = streetName?.let { fragment.streetNameToStreetIdLinkedHashMap[it] }

            // The sender is stored as step two and the receiver as step three.
            if (PersonTypeEnum.SENDER == fragment.personType) {
                communicatorViewModel.finalizeStepTwoParameters(
                    StepTwoParametersDataSerializable(
                        name = actvName.text.toString(),
                        authorizedCompanyPerson = fragment.etAuthorizedCompanyPerson.text.toString().ifEmpty { null },
                        telephone = etPhoneNumber.text.toString(),
                        type = type,
                        city = deliveriesCityData.name,
                        postCode = deliveriesCityData.postCode,
                        officeCode = officeCode,
                        districtName = districtName,
                        streetName = streetName,
                        streetNumber = streetNumber,
                        buildingNumber = buildingNumber,
                        entrance = entrance,
                        floor = floor,
                        apartmentNumber = apartmentNumber,
                        generatedCityName = deliveriesCityData.longName,
                        generatedCityId = deliveriesCityData.id,
                        generatedDistrictId = generatedDistrictId,
                        generatedStreetId = generatedStreetId,
                        visualsOfficeName = visualsOfficeName
                    )
                )
                // Page 2 is the receiver page, since the sender page is page 1.
                communicatorViewModel.changeViewPager2Page(2)
            } else {
                communicatorViewModel.finalizeStepThreeParameters(
                    DeliveriesStepThreeParametersData(
                        name = actvName.text.toString(),
                        telephone = etPhoneNumber.text.toString(),
                        type = type,
                        city = deliveriesCityData.name,
                        postCode = deliveriesCityData.postCode,
                        officeCode = officeCode,
                        districtName = districtName,
                        streetName = streetName,
                        streetNumber = streetNumber,
                        buildingNumber = buildingNumber,
                        entrance = entrance,
                        floor = floor,
                        apartmentNumber = apartmentNumber,
                        generatedCityName = deliveriesCityData.longName,
                        generatedCityId = deliveriesCityData.id,
                        generatedDistrictId = generatedDistrictId,
                        generatedStreetId = generatedStreetId,
                        visualsOfficeName = visualsOfficeName
                    )
                )
                // After the receiver the pager moves to page 3.
                communicatorViewModel.changeViewPager2Page(3)
            }
        }
    }
}
