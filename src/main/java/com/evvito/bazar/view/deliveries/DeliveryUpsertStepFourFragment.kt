package com.evvito.bazar.view.deliveries

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesCityData
import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.ReturnInstructionsTypeEnum
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToAddressData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToOfficeData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToSender
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryUpsertActivityCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel
import kotlin.jvm.JvmStatic

class DeliveryUpsertStepFourFragment : Fragment(R.layout.fragment_delivery_upsert_step_four) {
	lateinit var currentContext: Context
	private val deliveryUpsertActivityCommunicatorViewModel: DeliveryUpsertActivityCommunicatorViewModel by activityViewModels()
	lateinit var bsccvReturnInstructionsReturnToSender: BazaarSwitchCompatCheckboxView
	lateinit var bsccvReturnInstructionsReturnToAddress: BazaarSwitchCompatCheckboxView
	lateinit var bsccvReturnInstructionsReturnToOffice: BazaarSwitchCompatCheckboxView
	lateinit var bsccvReturnInstructionsTelephoneOrEmail: BazaarSwitchCompatCheckboxView
	lateinit var bsccvReturnInstructionsPlainText: BazaarSwitchCompatCheckboxView
	private lateinit var llDeliveryReturnInstructionsReturnToSender: LinearLayout
	private lateinit var llDeliveryReturnInstructionsReturnToAddress: LinearLayout
	private lateinit var llDeliveryReturnInstructionsReturnToOffice: LinearLayout
	private lateinit var llDeliveryReturnInstructionsTelephoneOrEmail: LinearLayout
	private lateinit var llDeliveryReturnInstructionsPlainText: LinearLayout
	/**
	 * Restore state: the stored city id and office code plus one flag per lookup tell the fetch
	 * observers to select a stored value instead of showing the dropdown.
	 */
	var actvCityManualSelectionCityId: Int? = null
	var actvOfficeManualSelectionOfficeCode: String? = null
	var isActvCityManualSelectionTriggered: Boolean = false
	var isActvDistrictManualSelectionTriggered: Boolean = false
	var isActvStreetManualSelectionTriggered: Boolean = false

	/**
	 * City longName to city id, rebuilt on every cities fetch.
	 */
	val citiesNamesToCityIdLinkedHashMap: LinkedHashMap<String, Int?> = LinkedHashMap<String, Int?>()

	/**
	 * City id to its "[code] name" office list for the spinner.
	 */
	val cityIdToOfficesNamesLinkedHashMap: LinkedHashMap<Int?, ArrayList<String>> = LinkedHashMap<Int?, ArrayList<String>>()

	private val cityIdToDeliveriesCityDataObjectLinkedHashMap: LinkedHashMap<Int?, DeliveriesCityData> = LinkedHashMap<Int?, DeliveriesCityData>()

	private val districtNameToDistrictIdLinkedHashMap = LinkedHashMap<String, Int>()

	private val streetNameToStreetIdLinkedHashMap = LinkedHashMap<String, Int>()

	/**
	 * City id to its position in the most recent city dropdown adapter.
	 */
	private val citiesIdsToSpinnerIndexLinkedHashMap: LinkedHashMap<Int?, Int> = LinkedHashMap<Int?, Int>()

	/**
	 * Office code to its position within its own city's office list.
	 */
	val officeCodeToOfficeIndexLinkedHashMap: LinkedHashMap<String?, Int> = LinkedHashMap<String?, Int>()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		currentContext = requireContext()
		// A new DeliveriesViewModel is created on every onViewCreated, and its LiveData is
		// observed directly below.
		val deliveriesViewModel = DeliveriesViewModel(currentContext)
		val genericViewFunctionalities = GenericViewFunctionalities()
		val currentActivity = requireActivity()

		// Main LinearLayout
		val llDeliveryReturnInstructions = view.findViewById<LinearLayout>(R.id.ll_delivery_return_instructions)

		// Pay RadioGroup
		val bsccvProcessTypePayAfterAccept = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_process_type_pay_after_accept)
		val bsccvProcessTypePayAfterTest = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_process_type_pay_after_test)

		// Adding refused instructions
		val bsccvProcessTypeIsAddingRefusedInstructions = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_process_type_is_adding_refused_instructions)

		// Instructions towards receiving courier
		val bsccvInstructionsTowardsReceivingCourier = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_instructions_towards_receiving_courier)
		val bsccvInstructionsTowardsForwardingCourier = view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_instructions_towards_forwarding_courier)
		val etInstructionsTowardsReceivingCourier = view.findViewById<EditText>(R.id.et_instructions_towards_receiving_courier)
		val etInstructionsTowardsForwardingCourier = view.findViewById<EditText>(R.id.et_instructions_towards_forwarding_courier)

		// Refused instruction Email field
		val etEmailReceiver = view.findViewById<EditText>(R.id.et_email_receiver)
		val ivWipeEmailReceiver = view.findViewById<ImageView>(R.id.iv_wipe_email_receiver)

		// Return instructions
		val actvReturnToAddressCity = view.findViewById<AutoCompleteTextView>(R.id.actv_delivery_return_instructions_return_to_address_city)
		val actvReturnToAddressDistrict = view.findViewById<AutoCompleteTextView>(R.id.actv_delivery_return_instructions_return_to_address_district)
		val actvReturnToAddressStreet = view.findViewById<AutoCompleteTextView>(R.id.actv_delivery_return_instructions_return_to_address_street)
		val actvReturnToOfficeCity = view.findViewById<AutoCompleteTextView>(R.id.actv_delivery_return_instructions_return_to_office_city)
		val etReturnToAddressName = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_name)
		val etReturnToAddressPhoneNumber = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_phone_number)
		val etReturnToAddressStreetNumber = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_street_number)
		val etReturnToAddressBuildingNumber = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_building_number)
		val etReturnToAddressEntrance = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_entrance)
		val etReturnToAddressFloor = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_floor)
		val etReturnToAddressApartmentNumber = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_address_apartment_number)
		val etReturnToAddressOther = view.findViewById<EditText>(R.id.et_delivery_upsert_step_four_return_instructions_return_to_address_other)
		val sReturnToOffice = view.findViewById<Spinner>(R.id.s_delivery_return_instructions_return_to_office)
		val etReturnToOfficeName = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_office_name)
		val etReturnToOfficePhoneNumber = view.findViewById<EditText>(R.id.et_delivery_return_instructions_return_to_office_phone_number)
		val etTelephoneOrEmail = view.findViewById<EditText>(R.id.et_step_four_return_instructions_telephone_or_email)
		val etPlainText = view.findViewById<EditText>(R.id.et_step_four_return_instructions_plain_text)

		// Instruction types RadioGroup
		bsccvReturnInstructionsReturnToSender = view.findViewById(R.id.bsccv_return_instructions_return_to_sender)
		bsccvReturnInstructionsReturnToAddress = view.findViewById(R.id.bsccv_return_instructions_return_to_address)
		bsccvReturnInstructionsReturnToOffice = view.findViewById(R.id.bsccv_return_instructions_return_to_office)
		bsccvReturnInstructionsTelephoneOrEmail = view.findViewById(R.id.bsccv_return_instructions_telephone_or_email)
		bsccvReturnInstructionsPlainText = view.findViewById(R.id.bsccv_return_instructions_plain_text)

		// Instructions LinearLayouts
		llDeliveryReturnInstructionsReturnToSender = view.findViewById(R.id.ll_delivery_return_instructions_return_to_sender)
		llDeliveryReturnInstructionsReturnToAddress = view.findViewById(R.id.ll_delivery_return_instructions_return_to_address)
		llDeliveryReturnInstructionsReturnToOffice = view.findViewById(R.id.ll_delivery_return_instructions_return_to_office)
		llDeliveryReturnInstructionsTelephoneOrEmail = view.findViewById(R.id.ll_delivery_return_instructions_return_instructions_telephone_or_email)
		llDeliveryReturnInstructionsPlainText = view.findViewById(R.id.ll_delivery_return_instructions_return_instruction_plain_text)

		// Payee Checkboxes
		val bcvDeliveryPayeeSender = view.findViewById<BazaarCheckboxView>(R.id.bcv_delivery_return_instructions_return_to_sender_delivery_payee_sender)
		val bcvDeliveryPayeeReceiver = view.findViewById<BazaarCheckboxView>(R.id.bcv_delivery_return_instructions_return_to_sender_delivery_payee_receiver)
		val bcvRejectionDeliveryPayeeSender = view.findViewById<BazaarCheckboxView>(R.id.bcv_delivery_return_instructions_return_to_sender_rejection_delivery_payee_sender)
		val bcvRejectionDeliveryPayeeReceiver = view.findViewById<BazaarCheckboxView>(R.id.bcv_delivery_return_instructions_return_to_sender_rejection_delivery_payee_receiver)

		// Set once Adding Refused Instructions is checked
		var disableClickOnLLDeliveryReturnInstructionsLinearLayout = false

		// ScrollView
		val svDeliveryCreationStepFour = view.findViewById<ScrollView>(R.id.sv_delivery_creation_step_four)

		// Keyboard open or close
		var lastKeyboardDisplayTime: Long = 0

		// Both timestamps are in tenths of a second (currentTimeMillis / 100), so "+ 10" means one
		// second. For example, if the keyboard was last reported visible at tick 170000000 and a
		// scroll lands at tick 170000009 (900 ms later), 170000010 < 170000009 is false and the
		// keyboard stays open. The layout shift caused by the keyboard opening therefore does not
		// immediately close it again.
		svDeliveryCreationStepFour.setOnScrollChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int ->
			// Close the keyboard
			if (lastKeyboardDisplayTime + 10 < System.currentTimeMillis() / 100) {
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		// This refreshes the timestamp on every insets dispatch while the IME is visible, and
		// never when it is hidden. The insets are returned unchanged, so default inset handling
		// still applies to the view.
		ViewCompat.setOnApplyWindowInsetsListener(view) { _: View?, insets: WindowInsetsCompat ->
			val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
			if (imeVisible) lastKeyboardDisplayTime = System.currentTimeMillis() / 100
			insets
		}

		// Only a change to checked is handled. Checking one pay process unchecks the other, so at
		// most one is on.
		bsccvProcessTypePayAfterAccept.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked ->
			if (isItChecked) {
				// Pay after accept and pay after test exclude each other
				if (bsccvProcessTypePayAfterTest.getIsChecked()) {
					bsccvProcessTypePayAfterTest.uncheck {}
				}

				// Refused instructions are added with this pay process
				if (!disableClickOnLLDeliveryReturnInstructionsLinearLayout) {
					bsccvProcessTypeIsAddingRefusedInstructions.check {}
				}
				llDeliveryReturnInstructions.visibility = View.VISIBLE

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bsccvProcessTypePayAfterTest.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked ->
			if (isItChecked) {
				// Pay after accept and pay after test exclude each other
				if (bsccvProcessTypePayAfterAccept.getIsChecked()) {
					bsccvProcessTypePayAfterAccept.uncheck {}
				}

				// Refused instructions are added with this pay process
				if (!disableClickOnLLDeliveryReturnInstructionsLinearLayout) {
					bsccvProcessTypeIsAddingRefusedInstructions.check {}
				}
				llDeliveryReturnInstructions.visibility = View.VISIBLE

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// The "Adding Refused Instructions" SwitchCompat is driven by the pay process only
		bsccvProcessTypeIsAddingRefusedInstructions.setAllowOnCheckedChangeListenerNotification(false)
		bsccvProcessTypeIsAddingRefusedInstructions.setClickableAndFocusableState(false)
		// Observers here are bound to the fragment view's lifecycle.
		bsccvProcessTypeIsAddingRefusedInstructions.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked ->
			if (isItChecked) {
				// Disable click on LLDeliveryReturnInstructions LinearLayout
				disableClickOnLLDeliveryReturnInstructionsLinearLayout = true

				// Show the Return Instructions LinearLayout
				llDeliveryReturnInstructions.visibility = View.VISIBLE

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// When clicked on the Wipe Email icon
		ivWipeEmailReceiver.setOnClickListener {
			// Set the EditText field text to empty
			etEmailReceiver.setText("")

			// Hide the Keyboard
			genericViewFunctionalities.hideKeyboard(currentActivity, view)
		}

		// When clicked on Instructions Towards Receiving Courier - Yes -> enable the underlying EditText
		bsccvInstructionsTowardsReceivingCourier.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked ->
			if (isItChecked) {
				// Enable the Instructions Towards Receiving Courier field
				etInstructionsTowardsReceivingCourier.isEnabled = true
				etInstructionsTowardsReceivingCourier.isFocusableInTouchMode = true

				// Focus the Instructions Towards Receiving Courier field
				etInstructionsTowardsReceivingCourier.requestFocus()
				etInstructionsTowardsReceivingCourier.setSelection(etInstructionsTowardsReceivingCourier.text.length)

				// Make the field visible
				etInstructionsTowardsReceivingCourier.visibility = View.VISIBLE
			} else {
				// Disable the Instructions Towards Receiving Courier field
				etInstructionsTowardsReceivingCourier.isEnabled = false
				etInstructionsTowardsReceivingCourier.isFocusableInTouchMode = false

				// Empty the Instructions Towards Receiving Courier field
				etInstructionsTowardsReceivingCourier.setText("")

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// When clicked on Instructions Towards Forwarding Courier - Yes -> enable the underlying EditText
		bsccvInstructionsTowardsForwardingCourier.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked ->
			if (isItChecked) {
				// Enable the Instructions Towards Forwarding Courier field
				etInstructionsTowardsForwardingCourier.isEnabled = true
				etInstructionsTowardsForwardingCourier.isFocusableInTouchMode = true

				// Focus the Instructions Towards Forwarding Courier field
				etInstructionsTowardsForwardingCourier.requestFocus()
				etInstructionsTowardsForwardingCourier.setSelection(etInstructionsTowardsForwardingCourier.text.length)

				// Make the field visible
				etInstructionsTowardsForwardingCourier.visibility = View.VISIBLE
			} else {
				// Disable the Instructions Towards Forwarding Courier field
				etInstructionsTowardsForwardingCourier.isEnabled = false
				etInstructionsTowardsForwardingCourier.isFocusableInTouchMode = false

				// Empty the Instructions Towards Forwarding Courier field
				etInstructionsTowardsForwardingCourier.setText("")

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// When there is a Touch Event on the EditText field
		etInstructionsTowardsReceivingCourier.setOnTouchListener { view: View, motionEvent: MotionEvent ->
			// Check whether the EditText field has focus
			if (etInstructionsTowardsReceivingCourier.hasFocus()) {
				// Disallow the touch request for parent layouts
				view.parent.requestDisallowInterceptTouchEvent(true)
			}

			// When Touch Event occurs, alert for accessibility
			view.performClick()

			// Handle the Touch Event as per default
			view.onTouchEvent(motionEvent)
		}

		// When there is a Touch Event on the EditText field
		etInstructionsTowardsForwardingCourier.setOnTouchListener { view: View, motionEvent: MotionEvent ->
			// Check whether the EditText field has focus
			if (etInstructionsTowardsForwardingCourier.hasFocus()) {
				// Disallow the touch request for parent layouts
				view.parent.requestDisallowInterceptTouchEvent(true)
			}

			// When Touch Event occurs, alert for accessibility
			view.performClick()

			// Handle the Touch Event as per default
			view.onTouchEvent(motionEvent)
		}

		// Set listeners for every Return Instructions Type BazaarSwitchCompat
		bsccvReturnInstructionsReturnToSender.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked: Boolean ->
			if (isItChecked) {
				// Stop notifications for the selected option
				bsccvReturnInstructionsReturnToSender.setAllowOnCheckedChangeListenerNotification(false)

				// Deselect other possible selected return instructions
				deselectOtherReturnInstructionsOptions(bsccvReturnInstructionsReturnToSender, llDeliveryReturnInstructionsReturnToSender)

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bsccvReturnInstructionsReturnToAddress.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked: Boolean ->
			if (isItChecked) {
				// Stop notifications for the selected option
				bsccvReturnInstructionsReturnToAddress.setAllowOnCheckedChangeListenerNotification(false)

				// Deselect other possible selected return instructions
				deselectOtherReturnInstructionsOptions(bsccvReturnInstructionsReturnToAddress, llDeliveryReturnInstructionsReturnToAddress)

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bsccvReturnInstructionsReturnToOffice.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked: Boolean ->
			if (isItChecked) {
				// Stop notifications for the selected option
				bsccvReturnInstructionsReturnToOffice.setAllowOnCheckedChangeListenerNotification(false)

				// Deselect other possible selected return instructions
				deselectOtherReturnInstructionsOptions(bsccvReturnInstructionsReturnToOffice, llDeliveryReturnInstructionsReturnToOffice)

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bsccvReturnInstructionsTelephoneOrEmail.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked: Boolean ->
			if (isItChecked) {
				// Stop notifications for the selected option
				bsccvReturnInstructionsTelephoneOrEmail.setAllowOnCheckedChangeListenerNotification(false)

				// Deselect other possible selected return instructions
				deselectOtherReturnInstructionsOptions(bsccvReturnInstructionsTelephoneOrEmail, llDeliveryReturnInstructionsTelephoneOrEmail)

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bsccvReturnInstructionsPlainText.communicatorViewModel.isSwitchCompatCheckedMutableLiveData().observe(viewLifecycleOwner) { isItChecked: Boolean ->
			if (isItChecked) {
				// Stop notifications for the selected option
				bsccvReturnInstructionsPlainText.setAllowOnCheckedChangeListenerNotification(false)

				// Deselect other possible selected return instructions
				deselectOtherReturnInstructionsOptions(bsccvReturnInstructionsPlainText, llDeliveryReturnInstructionsPlainText)

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// Checkboxes listeners
		bcvDeliveryPayeeSender.setOnClickListener {
			if (!bcvDeliveryPayeeSender.getIsChecked()) {
				bcvDeliveryPayeeReceiver.uncheck()
				bcvDeliveryPayeeSender.check()

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bcvDeliveryPayeeReceiver.setOnClickListener {
			if (!bcvDeliveryPayeeReceiver.getIsChecked()) {
				bcvDeliveryPayeeSender.uncheck()
				bcvDeliveryPayeeReceiver.check()

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bcvRejectionDeliveryPayeeSender.setOnClickListener {
			if (!bcvRejectionDeliveryPayeeSender.getIsChecked()) {
				bcvRejectionDeliveryPayeeReceiver.uncheck()
				bcvRejectionDeliveryPayeeSender.check()

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}
		bcvRejectionDeliveryPayeeReceiver.setOnClickListener {
			if (!bcvRejectionDeliveryPayeeReceiver.getIsChecked()) {
				bcvRejectionDeliveryPayeeSender.uncheck()
				bcvRejectionDeliveryPayeeReceiver.check()

				// Hide the Keyboard
				genericViewFunctionalities.hideKeyboard(currentActivity, view)
			}
		}

		// Return to Address City Selection Behaviour
		val actvReturnToAddressCityTextWatcher: TextWatcher = object : TextWatcher {
			override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable) {
				// Hide the Keyboard once a City is picked from the dropdown
				if (actvReturnToAddressCity.isPerformingCompletion) {
					genericViewFunctionalities.hideKeyboard(currentActivity, view)
					return
				}

				// Only react to text typed by the user
				if (!actvReturnToAddressCity.hasFocus()) {
					return
				}

				// Ensure length of the entered text >= 1
				if (text.toString().length < 1) {
					return
				}

				// Send a request to Econt to get the cities matching the entered text
				deliveriesViewModel.getCitiesLocations(text.toString(), "courier", "to")
			}
		}
		actvReturnToAddressCity.addTextChangedListener(actvReturnToAddressCityTextWatcher)
		// Focusing the city clears it and every downstream address field, because district and
		// street lookups depend on the city. The clearing happens while focused, so the
		// TextWatcher hits the empty-text guard and sends no request. Name, phone number and Other
		// are kept.
		actvReturnToAddressCity.onFocusChangeListener = OnFocusChangeListener { _: View, hasFocus: Boolean ->
			if (hasFocus) {
				// Empty the City field in the Form
				actvReturnToAddressCity.setText("")

				// Empty the rest of the fields in the Address section
				actvReturnToAddressDistrict.setText("")
				actvReturnToAddressStreet.setText("")
				etReturnToAddressStreetNumber.setText("")
				etReturnToAddressBuildingNumber.setText("")
				etReturnToAddressEntrance.setText("")
				etReturnToAddressFloor.setText("")
				etReturnToAddressApartmentNumber.setText("")
			}
		}

		// Return to Address District Selection Behaviour
		val actvReturnToAddressDistrictTextWatcher: TextWatcher = object : TextWatcher {
			override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable) {
				// Hide the Keyboard once a District is picked from the dropdown
				if (actvReturnToAddressDistrict.isPerformingCompletion) {
					genericViewFunctionalities.hideKeyboard(currentActivity, view)
					return
				}

				// Only react to text typed by the user
				if (!actvReturnToAddressDistrict.hasFocus()) {
					return
				}

				// Ensure length of the entered text >= 1
				if (text.toString().length < 1) {
					return
				}

				// Check which data has been entered in the AutoCompleteTextView
				val deliveryCityTargetName = actvReturnToAddressCity.text.toString()
				if (deliveryCityTargetName.length < 1) {
					return
				}

				// Find its respective city object form the HashMap
				val cityId = citiesNamesToCityIdLinkedHashMap[deliveryCityTargetName]
				if (cityId == null) {
					return
				}
				val deliveriesCityDataObject = cityIdToDeliveriesCityDataObjectLinkedHashMap[cityId]
					?: return

				// Send a request to Econt to get the districts connected with the selected city
				deliveriesViewModel.getDistrictsLocations(deliveriesCityDataObject.id, text.toString())
			}
		}
		actvReturnToAddressDistrict.addTextChangedListener(actvReturnToAddressDistrictTextWatcher)
		actvReturnToAddressDistrict.onFocusChangeListener = OnFocusChangeListener { _: View, hasFocus: Boolean ->
			if (hasFocus) {
				// Empty the District field in the Form
				actvReturnToAddressDistrict.setText("")

				// Empty the rest of the fields in the Address section
				actvReturnToAddressStreet.setText("")
				etReturnToAddressStreetNumber.setText("")
				etReturnToAddressBuildingNumber.setText("")
				etReturnToAddressEntrance.setText("")
				etReturnToAddressFloor.setText("")
				etReturnToAddressApartmentNumber.setText("")
			}
		}

		// Return to Address Street Selection Behaviour
		val actvReturnToAddressStreetTextWatcher: TextWatcher = object : TextWatcher {
			override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable) {
				// Hide the Keyboard once a Street is picked from the dropdown
				if (actvReturnToAddressStreet.isPerformingCompletion) {
					genericViewFunctionalities.hideKeyboard(currentActivity, view)
					return
				}

				// Only react to text typed by the user
				if (!actvReturnToAddressStreet.hasFocus()) {
					return
				}

				// Ensure length of the entered text >= 1
				if (text.toString().length < 1) {
					return
				}

				// Check which data has been entered in the AutoCompleteTextView
				val deliveryCityTargetName = actvReturnToAddressCity.text.toString()
				if (deliveryCityTargetName.length < 1) {
					return
				}

				// Find its respective city object form the HashMap
				val cityId = citiesNamesToCityIdLinkedHashMap[deliveryCityTargetName]
				if (cityId == null) {
					return
				}
				val deliveriesCityDataObject = cityIdToDeliveriesCityDataObjectLinkedHashMap[cityId]
					?: return

				// Send a request to Econt to get the streets connected with the selected city
				deliveriesViewModel.getStreetsLocations(deliveriesCityDataObject.id, text.toString())
			}
		}
		actvReturnToAddressStreet.addTextChangedListener(actvReturnToAddressStreetTextWatcher)
		actvReturnToAddressStreet.onFocusChangeListener = OnFocusChangeListener { _: View, hasFocus: Boolean ->
			if (hasFocus) {
				// Empty the Street field in the Form
				actvReturnToAddressStreet.setText("")

				// Empty the rest of the fields in the Address section
				etReturnToAddressStreetNumber.setText("")
				etReturnToAddressBuildingNumber.setText("")
				etReturnToAddressEntrance.setText("")
				etReturnToAddressFloor.setText("")
				etReturnToAddressApartmentNumber.setText("")
			}
		}

		// Return to Office City Selection Behaviour
		val actvReturnToOfficeCityTextWatcher: TextWatcher = object : TextWatcher {
			override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
			// The spinner is filled whenever the text equals a city name from the latest fetch,
			// whether it was typed, picked or set from code. Only text that matches no known city,
			// entered while the field is focused, sends a new cities request.
			override fun afterTextChanged(text: Editable) {
				// Ensure length of the entered text >= 1
				val deliveryCityTargetName = text.toString()
				if (deliveryCityTargetName.length < 1) {
					return
				}

				// Fill the office Spinner when a known City is set
				val cityId = citiesNamesToCityIdLinkedHashMap[deliveryCityTargetName]
				if (cityId != null && cityIdToOfficesNamesLinkedHashMap[cityId] != null) {
					val adapter = ArrayAdapter(currentContext,
							android.R.layout.simple_spinner_item, cityIdToOfficesNamesLinkedHashMap[cityId]!!)
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
					sReturnToOffice.adapter = adapter

					// Place the selection from Stored Office Code
					val officeIndex = officeCodeToOfficeIndexLinkedHashMap[actvOfficeManualSelectionOfficeCode]
					if (officeIndex != null) {
						sReturnToOffice.setSelection(officeIndex)
					}

					// Hide the Keyboard
					genericViewFunctionalities.hideKeyboard(currentActivity, view)
					return
				}

				// Send a request to Econt to get the cities matching the text typed by the user
				if (actvReturnToOfficeCity.hasFocus()) {
					deliveriesViewModel.getCitiesLocations(deliveryCityTargetName, "post", "to")
				}
			}
		}
		actvReturnToOfficeCity.addTextChangedListener(actvReturnToOfficeCityTextWatcher)
		// Focusing the office city clears it and replaces the office list with a single blank
		// item, so a save before a new city is picked sends a null office code and name.
		actvReturnToOfficeCity.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
			if (hasFocus) {
				// Empty the City field in the Form
				actvReturnToOfficeCity.setText("")

				// Empty the office Spinner
				val adapter = ArrayAdapter(currentContext, android.R.layout.simple_spinner_item, listOf(""))
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
				sReturnToOffice.adapter = adapter
			}
		}
		val llNextStepButtonFour = view.findViewById<LinearLayout>(R.id.ll_next_step_button_four)
		llNextStepButtonFour.setOnClickListener { clickedView ->
			saveStepFourParameters(
					bcvDeliveryPayeeSender,
					bcvRejectionDeliveryPayeeSender,
					etReturnToAddressStreetNumber,
					actvReturnToAddressCity,
					actvReturnToAddressDistrict,
					actvReturnToAddressStreet,
					etReturnToAddressName,
					etReturnToAddressPhoneNumber,
					etReturnToAddressBuildingNumber,
					etReturnToAddressEntrance,
					etReturnToAddressFloor,
					etReturnToAddressApartmentNumber,
					etReturnToAddressOther,
					actvReturnToOfficeCity,
					sReturnToOffice,
					etReturnToOfficeName,
					etReturnToOfficePhoneNumber,
					etTelephoneOrEmail,
					etPlainText,
					bsccvProcessTypePayAfterAccept,
					bsccvProcessTypePayAfterTest,
					bsccvProcessTypeIsAddingRefusedInstructions,
					etEmailReceiver,
					bsccvInstructionsTowardsReceivingCourier,
					etInstructionsTowardsReceivingCourier,
					bsccvInstructionsTowardsForwardingCourier,
					etInstructionsTowardsForwardingCourier,
					clickedView)
		}

		// ##################
		// ################## START FETCHING CITIES FROM TRANSPORT COMPANIES
		// ##################
		// Fill the City dropdowns with the fetched cities
		deliveriesViewModel.citiesLocationsMutableData.observe(viewLifecycleOwner) { pairCitiesLocationsCheckDataBase ->
			if (pairCitiesLocationsCheckDataBase.first != null) {

				// Get the list of fetched cities
				val deliveryCitiesData = pairCitiesLocationsCheckDataBase.first

				// Delivery Cities
				val deliveryCities = ArrayList<String>()

				// Clear the HashMap for Cities and their IDs
				citiesNamesToCityIdLinkedHashMap.clear()
				cityIdToOfficesNamesLinkedHashMap.clear()
				cityIdToDeliveriesCityDataObjectLinkedHashMap.clear()
				citiesIdsToSpinnerIndexLinkedHashMap.clear()
				officeCodeToOfficeIndexLinkedHashMap.clear()

				// Put each deliveryCitiesData to HashMap with key -> City Value
				for (i in deliveryCitiesData!!.indices) {
					deliveryCities.add(deliveryCitiesData[i].longName)

					// Fill in office names to show in the spinner
					val deliveryOfficeNames = ArrayList<String>()
					val officeData = deliveryCitiesData[i].officeData
					// Offices are shown as "[code] name". saveStepFourParameters parses this
					// format back, so both places must change together. When the same office code
					// appears under two cities, the later city's index wins in the shared map.
					for (j in officeData.indices) {
						deliveryOfficeNames.add("[" + officeData[j].officeCode + "] " + officeData[j].name)
						officeCodeToOfficeIndexLinkedHashMap[officeData[j].officeCode] = j
					}
					cityIdToOfficesNamesLinkedHashMap[deliveryCitiesData[i].id] = deliveryOfficeNames
					// The key is the city longName, which is the text shown in the dropdowns. Two
					// cities with the same longName both appear in the list, but the name resolves
					// to the later id.
					citiesNamesToCityIdLinkedHashMap[deliveryCitiesData[i].longName] = deliveryCitiesData[i].id
					cityIdToDeliveriesCityDataObjectLinkedHashMap[deliveryCitiesData[i].id] = deliveryCitiesData[i]
					// i is the position of this city in deliveryCities and therefore in the
					// adapter built from it, which lets a stored city id be turned back into an
					// adapter item.
					citiesIdsToSpinnerIndexLinkedHashMap[deliveryCitiesData[i].id] = i
				}

				// Fill the City dropdown of the selected option: "Return to Address" or "Return to Office"
				if (bsccvReturnInstructionsReturnToAddress.getIsChecked()) {
					actvReturnToAddressCity.setAdapter(ArrayAdapter(currentContext, android.R.layout.select_dialog_item, deliveryCities))

					// If the update came right after City AutoCompleteTextView is done
					if (isActvCityManualSelectionTriggered && !deliveryCities.isEmpty()) {
						if (citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId] != null) {
							actvReturnToAddressCity.setText(actvReturnToAddressCity.adapter.getItem(citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId]!!)
									.toString(), false)
						} else {
							actvReturnToAddressCity.setText(actvReturnToAddressCity.adapter.getItem(0).toString(), false)
						}
						isActvCityManualSelectionTriggered = false
					} else if (!deliveryCities.isEmpty()) {
						// Show the dropdown
						actvReturnToAddressCity.showDropDown()
					}
				} else if (bsccvReturnInstructionsReturnToOffice.getIsChecked()) {
					actvReturnToOfficeCity.setAdapter(ArrayAdapter(currentContext, android.R.layout.select_dialog_item, deliveryCities))

					// If the update came right after City AutoCompleteTextView is done
					if (isActvCityManualSelectionTriggered && !deliveryCities.isEmpty()) {
						if (citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId] != null) {
							actvReturnToOfficeCity.setText(actvReturnToOfficeCity.adapter.getItem(citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId]!!)
									.toString(), false)
						} else {
							actvReturnToOfficeCity.setText(actvReturnToOfficeCity.adapter.getItem(0).toString(), false)
						}
						isActvCityManualSelectionTriggered = false
					} else if (!deliveryCities.isEmpty()) {
						// Show the dropdown
						actvReturnToOfficeCity.showDropDown()
					}
				}
			}
		}

		// Fill the District dropdown with the fetched districts
		deliveriesViewModel.districtsLocationsMutableData.observe(viewLifecycleOwner) { pairDistrictsLocationsCheckDataBase ->
			if (pairDistrictsLocationsCheckDataBase.first != null) {

				// Get the list of districtsLocationsData
				val deliveryDistrictsData = pairDistrictsLocationsCheckDataBase.first

				// Delivery Districts
				val deliveryDistricts = ArrayList<String>()

				// Clear the HashMap for Districts and their IDs
				districtNameToDistrictIdLinkedHashMap.clear()

				// Put each district name in an ArrayList and map it to its ID
				for (i in deliveryDistrictsData!!.indices) {
					deliveryDistricts.add(deliveryDistrictsData[i].name)
					districtNameToDistrictIdLinkedHashMap[deliveryDistrictsData[i].name] = deliveryDistrictsData[i].id
				}

				// Update dropdown
				actvReturnToAddressDistrict.setAdapter(ArrayAdapter(currentContext, android.R.layout.select_dialog_item, deliveryDistricts))

				// If the update came right after a District was set manually
				if (isActvDistrictManualSelectionTriggered && !deliveryDistricts.isEmpty()) {
					actvReturnToAddressDistrict.setText(actvReturnToAddressDistrict.adapter.getItem(0).toString(), false)

					// Reset the isActvDistrictManualSelectionTriggered flag
					isActvDistrictManualSelectionTriggered = false
				} else if (!deliveryDistricts.isEmpty()) {
					// Show the dropdown
					actvReturnToAddressDistrict.showDropDown()
				}
			}
		}

		// Fill the Street dropdown with the fetched streets
		deliveriesViewModel.streetsLocationsMutableData.observe(viewLifecycleOwner) { pairStreetsLocationsCheckDataBase ->
			if (pairStreetsLocationsCheckDataBase.first != null) {

				// Get the list of streetsLocationsData
				val deliveryStreetsData = pairStreetsLocationsCheckDataBase.first

				// Delivery Streets
				val deliveryStreets = ArrayList<String>()

				// Clear the HashMap for Streets and their IDs
				streetNameToStreetIdLinkedHashMap.clear()

				// Put each street name in an ArrayList and map it to its ID
				for (i in deliveryStreetsData!!.indices) {
					deliveryStreets.add(deliveryStreetsData[i].name)
					streetNameToStreetIdLinkedHashMap[deliveryStreetsData[i].name] = deliveryStreetsData[i].id
				}

				// Update dropdown
				actvReturnToAddressStreet.setAdapter(ArrayAdapter(currentContext, android.R.layout.select_dialog_item, deliveryStreets))

				// If the update came right after a Street was set manually
				if (isActvStreetManualSelectionTriggered && !deliveryStreets.isEmpty()) {
					actvReturnToAddressStreet.setText(actvReturnToAddressStreet.adapter.getItem(0).toString(), false)

					// Reset the isActvStreetManualSelectionTriggered flag
					isActvStreetManualSelectionTriggered = false
				} else {
					// Show the dropdown
					actvReturnToAddressStreet.showDropDown()
				}
			}
		}

		// ##################
		// ################## END FETCHING CITIES FROM TRANSPORT COMPANIES
		// ##################
		// Restore the stored parameters of this step
		deliveryUpsertActivityCommunicatorViewModel.getStepParametersMutableLiveData.observe(viewLifecycleOwner) { stepParametersData: StepsParametersData? ->
			val stepFourParametersData = stepParametersData?.stepFourParametersData
			// No stored data: the delivery payee defaults to receiver (sender unchecked), the
			// rejection payee defaults to sender, and both courier instruction fields are
			// disabled, emptied and hidden until their switch is checked.
			if (stepFourParametersData == null) {
				// Default values
				bcvDeliveryPayeeSender.uncheck()
				bcvRejectionDeliveryPayeeSender.check()

				// Disabled EditTexts
				etInstructionsTowardsReceivingCourier.isEnabled = false
				etInstructionsTowardsForwardingCourier.isEnabled = false
				etInstructionsTowardsReceivingCourier.setText("")
				etInstructionsTowardsForwardingCourier.setText("")

				// Hidden EditTexts
				etInstructionsTowardsReceivingCourier.visibility = View.GONE
				etInstructionsTowardsForwardingCourier.visibility = View.GONE
			} else {
				// Pay Process
				if (stepFourParametersData.payAfterAccept) {
					bsccvProcessTypePayAfterAccept.check {}
				} else if (stepFourParametersData.payAfterTest) {
					bsccvProcessTypePayAfterTest.check {}
				}

				// Adding Refused Instructions
				if (stepFourParametersData.isAddingRefusedInstructions) {
					bsccvProcessTypeIsAddingRefusedInstructions.check {}
				}

				// Refused instruction Email field
				etEmailReceiver.setText(stepFourParametersData.receiverEmail)

				// Return Instructions Type
				when (stepFourParametersData.returnInstructionsType) {
					ReturnInstructionsTypeEnum.RETURN_TO_SENDER -> {
						bsccvReturnInstructionsReturnToSender.check {}
					}
					ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS -> {
						bsccvReturnInstructionsReturnToAddress.check {}

						// Return to address data
						val stepFourReturnToAddressData = stepFourParametersData.returnInstructionsToAddressData
						if (stepFourReturnToAddressData != null) {
							// Select the stored city, district and street once they are fetched
							isActvCityManualSelectionTriggered = true
							actvCityManualSelectionCityId = stepFourReturnToAddressData.generatedCityId
							deliveriesViewModel.getCitiesLocations(stepFourReturnToAddressData.cityName, "courier", "to")
							isActvDistrictManualSelectionTriggered = true
							deliveriesViewModel.getDistrictsLocations(
									stepFourReturnToAddressData.generatedCityId ?: 0,
									stepFourReturnToAddressData.districtName)
							isActvStreetManualSelectionTriggered = true
							deliveriesViewModel.getStreetsLocations(
									stepFourReturnToAddressData.generatedCityId ?: 0,
									stepFourReturnToAddressData.streetName)

							// Fill in the rest of the Address fields
							etReturnToAddressStreetNumber.setText(stepFourReturnToAddressData.streetNumber.toString())
							etReturnToAddressBuildingNumber.setText(stepFourReturnToAddressData.buildingNumber?.toString() ?: "")
							etReturnToAddressEntrance.setText(stepFourReturnToAddressData.entrance)
							etReturnToAddressFloor.setText(stepFourReturnToAddressData.floor?.toString() ?: "")
							etReturnToAddressApartmentNumber.setText(stepFourReturnToAddressData.apartmentNumber?.toString() ?: "")
							etReturnToAddressOther.setText(stepFourReturnToAddressData.otherData)

							// Fill in Return to Address Name field
							etReturnToAddressName.setText(stepFourReturnToAddressData.name)

							// Fill in Return to Address Phone Number field
							etReturnToAddressPhoneNumber.setText(stepFourReturnToAddressData.phoneNumber)
						}
					}
					ReturnInstructionsTypeEnum.RETURN_TO_OFFICE -> {
						bsccvReturnInstructionsReturnToOffice.check {}

						// Return to office data
						val stepFourReturnToOfficeData = stepFourParametersData.returnInstructionsToOfficeData
						if (stepFourReturnToOfficeData != null) {
							// Select the stored city and office once they are fetched
							isActvCityManualSelectionTriggered = true
							actvCityManualSelectionCityId = stepFourReturnToOfficeData.generatedCityId
							actvOfficeManualSelectionOfficeCode = stepFourReturnToOfficeData.officeCode
							deliveriesViewModel.getCitiesLocations(stepFourReturnToOfficeData.cityName, "post", "to")

							// Fill in Return to Office Name field
							etReturnToOfficeName.setText(stepFourReturnToOfficeData.name)

							// Fill in Return to Office Phone Number field
							etReturnToOfficePhoneNumber.setText(stepFourReturnToOfficeData.phoneNumber)
						}
					}
					ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL -> {
						bsccvReturnInstructionsTelephoneOrEmail.check {}

						// Fill in Telephone or Email field
						etTelephoneOrEmail.setText(stepFourParametersData.returnInstructionsTelephoneOrEmail)
					}
					ReturnInstructionsTypeEnum.PLAIN_TEXT -> {
						bsccvReturnInstructionsPlainText.check {}

						// Fill in Plain Text field
						etPlainText.setText(stepFourParametersData.returnInstructionsPlainText)
					}
					else -> {}
				}

				// Return to Sender Data
				// The top-level returnToSender is non-null only for a Return to Sender save: the
				// Address and Office saves null it and keep the payees inside their own data.
				val stepFourReturnToSenderData = stepFourParametersData.returnInstructionsToSender
						?: stepFourParametersData.returnInstructionsToAddressData?.returnToSenderData
						?: stepFourParametersData.returnInstructionsToOfficeData?.returnToSenderData
				if (stepFourReturnToSenderData != null) {
					// ReturnToSenderDeliveryPayee RadioGroup
					if (stepFourReturnToSenderData.deliveryPayee == PersonTypeEnum.SENDER) {
						bcvDeliveryPayeeSender.check()
					} else {
						bcvDeliveryPayeeSender.uncheck()
					}

					// ReturnToSenderRejectionDeliveryPayee RadioGroup
					if (stepFourReturnToSenderData.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
						bcvRejectionDeliveryPayeeSender.check()
					} else {
						bcvRejectionDeliveryPayeeSender.uncheck()
					}
				}

				// Instructions Towards Receiving and Forwarding Courier
				if (stepFourParametersData.instructionsTowardsReceivingCourier != null) {
					bsccvInstructionsTowardsReceivingCourier.check {}
					etInstructionsTowardsReceivingCourier.setText(stepFourParametersData.instructionsTowardsReceivingCourier)
				}
				if (stepFourParametersData.instructionsTowardsForwardingCourier != null) {
					bsccvInstructionsTowardsForwardingCourier.check {}
					etInstructionsTowardsForwardingCourier.setText(stepFourParametersData.instructionsTowardsForwardingCourier)
				}
			}
		}

		// Scroll to top of Activity
		deliveryUpsertActivityCommunicatorViewModel.triggerScrollToTopMutableLiveData.observe(viewLifecycleOwner) { _: Int? ->
			svDeliveryCreationStepFour.smoothScrollTo(0, 0)
		}
	}

	/**
	 * Builds StepFourParametersData from the current view state, hands it to the activity-scoped
	 * communicator view model and moves the pager on. Return-instruction switches are read from
	 * the fragment fields rather than the parameters.
	 */
	private fun saveStepFourParameters(bcvDeliveryPayeeSender: BazaarCheckboxView,
	                                   bcvRejectionDeliveryPayeeSender: BazaarCheckboxView, etReturnToAddressStreetNumber: EditText,
	                                   actvReturnToAddressCity: AutoCompleteTextView, actvReturnToAddressDistrict: AutoCompleteTextView,
	                                   actvReturnToAddressStreet: AutoCompleteTextView, etReturnToAddressName: EditText,
	                                   etReturnToAddressPhoneNumber: EditText, etReturnToAddressBuildingNumber: EditText,
	                                   etReturnToAddressEntrance: EditText, etReturnToAddressFloor: EditText,
	                                   etReturnToAddressApartmentNumber: EditText, etReturnToAddressOther: EditText,
	                                   actvReturnToOfficeCity: AutoCompleteTextView, sReturnToOffice: Spinner, etReturnToOfficeName: EditText,
	                                   etReturnToOfficePhoneNumber: EditText, etTelephoneOrEmail: EditText, etPlainText: EditText,
	                                   bsccvProcessTypePayAfterAccept: BazaarSwitchCompatCheckboxView,
	                                   bsccvProcessTypePayAfterTest: BazaarSwitchCompatCheckboxView,
	                                   bsccvProcessTypeIsAddingRefusedInstructions: BazaarSwitchCompatCheckboxView,
	                                   etEmailReceiver: EditText,
	                                   bsccvInstructionsTowardsReceivingCourier: BazaarSwitchCompatCheckboxView,
	                                   etInstructionsTowardsReceivingCourier: EditText,
	                                   bsccvInstructionsTowardsForwardingCourier: BazaarSwitchCompatCheckboxView,
	                                   etInstructionsTowardsForwardingCourier: EditText, clickedView: View) {
		var returnToOfficeData: StepFourParametersReturnToOfficeData? = null
		var returnToAddressData: StepFourParametersReturnToAddressData? = null
		var returnToSender: StepFourParametersReturnToSender? = null
		var returnInstructionsType: ReturnInstructionsTypeEnum? = null
		var returnToSenderDeliveryPayee: PersonTypeEnum
		var returnToSenderRejectionDeliveryPayee: PersonTypeEnum
		var telephoneOrEmail: String? = null
		var plainText: String? = null

		// Payees are needed by the Sender, Address and Office options
		if (bsccvReturnInstructionsReturnToSender.getIsChecked() || bsccvReturnInstructionsReturnToAddress.getIsChecked() || bsccvReturnInstructionsReturnToOffice.getIsChecked()) {
			returnToSenderDeliveryPayee = if (bcvDeliveryPayeeSender.getIsChecked()) {
				PersonTypeEnum.SENDER
			} else {
				PersonTypeEnum.RECEIVER
			}
			returnToSenderRejectionDeliveryPayee = if (bcvRejectionDeliveryPayeeSender.getIsChecked()) {
				PersonTypeEnum.SENDER
			} else {
				PersonTypeEnum.RECEIVER
			}
			returnToSender = StepFourParametersReturnToSender(returnToSenderDeliveryPayee, returnToSenderRejectionDeliveryPayee)
		}

		// Return Instructions Type
		if (bsccvReturnInstructionsReturnToSender.getIsChecked()) {
			// Return Instructions Type
			returnInstructionsType = ReturnInstructionsTypeEnum.RETURN_TO_SENDER
		} else if (bsccvReturnInstructionsReturnToAddress.getIsChecked()) {
			// Return Instructions Type
			returnInstructionsType = ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS

			// Initiate the "Return to Address" object and assign its values
			// Get the number of the street
			val etStepFourReturnToAddressStreetNumberText = etReturnToAddressStreetNumber.text.toString()

			// Safe Name of the City
			val deliveryCityName: String

			// Safe Long Name of the City
			val deliveryCityLongName: String?

			// Safe Post Code of the City
			var deliveryCityPostCode = 0

			// Safe ID of the City
			val deliveryCityId: Int?

			// Get the selected city from the Address City field
			val deliveriesCityTargetName = actvReturnToAddressCity.text.toString()
			// The city is resolved only by an exact match of the field text against the latest
			// fetched longNames. Unmatched text gives name "", post code 0, and null long name and
			// id.
			val deliveriesCityDataObject: DeliveriesCityData? = if (deliveriesCityTargetName.isNotEmpty() && citiesNamesToCityIdLinkedHashMap[deliveriesCityTargetName] != null) {
				cityIdToDeliveriesCityDataObjectLinkedHashMap[citiesNamesToCityIdLinkedHashMap[deliveriesCityTargetName]]
			} else {
				null
			}
			if (deliveriesCityDataObject != null) {
				// Fill in the data for the deliveryCityName, deliveryCityPostCode and deliveryCityId
				deliveryCityName = deliveriesCityDataObject.name
				deliveryCityPostCode = deliveriesCityDataObject.postCode
				deliveryCityLongName = deliveriesCityDataObject.longName
				deliveryCityId = deliveriesCityDataObject.id
			} else {
				deliveryCityName = ""
				deliveryCityLongName = null
				deliveryCityId = null
			}

			// Districts
			val deliveryDistrictName = actvReturnToAddressDistrict.text.toString()
			// The district id is 0 when the field is empty or the name is not in the latest
			// district results, while the typed name is still sent as is.
			val deliveryDistrictId: Int? = if (deliveryDistrictName.isNotEmpty()) {
				districtNameToDistrictIdLinkedHashMap[deliveryDistrictName] ?: 0
			} else {
				0
			}

			// Streets
			val deliveryStreetName = actvReturnToAddressStreet.text.toString()
			var deliveryStreetId: Int? = null
			deliveryStreetId = if (deliveryStreetName.isNotEmpty()) {
				// The street id follows the same rule as the district: 0 when empty or unknown,
				// with the typed name kept.
				streetNameToStreetIdLinkedHashMap[deliveryStreetName] ?: 0
			} else {
				0
			}

			// Return to Address Data
			returnToAddressData = StepFourParametersReturnToAddressData(
					etReturnToAddressName.text.toString(),
					etReturnToAddressPhoneNumber.text.toString(),
					deliveryCityName,
					deliveryCityPostCode,
					deliveryDistrictName,
					deliveryStreetName,
					etStepFourReturnToAddressStreetNumberText.toIntOrNull() ?: 0,
					etReturnToAddressBuildingNumber.text.toString().toIntOrNull(),
					etReturnToAddressEntrance.text.toString(),
					etReturnToAddressFloor.text.toString().toIntOrNull(),
					etReturnToAddressApartmentNumber.text.toString().toIntOrNull(),
					etReturnToAddressOther.text.toString(),
					returnToSender!!,
					deliveryCityLongName,
					deliveryCityId,
					deliveryDistrictId,
					deliveryStreetId)

			// The payees are kept inside the Return to Address Data only
			returnToSender = null
		} else if (bsccvReturnInstructionsReturnToOffice.getIsChecked()) {
			// Return Instructions Type
			returnInstructionsType = ReturnInstructionsTypeEnum.RETURN_TO_OFFICE

			// Initiate the "Return to Office" object and assign its values
			// Get name and post code of the chosen city
			var deliveryCityName = ""
			var deliveryCityPostCode = 0
			var deliveryCityLongName: String? = null
			var deliveryCityId: Int? = null
			val deliveriesCityTargetName = actvReturnToOfficeCity.text.toString()
			if (deliveriesCityTargetName.isNotEmpty() && citiesNamesToCityIdLinkedHashMap[deliveriesCityTargetName] != null) {
				val deliveriesCityDataObject = cityIdToDeliveriesCityDataObjectLinkedHashMap[citiesNamesToCityIdLinkedHashMap[deliveriesCityTargetName]]
				if (deliveriesCityDataObject != null) {
					deliveryCityName = deliveriesCityDataObject.name
					deliveryCityPostCode = deliveriesCityDataObject.postCode
					deliveryCityLongName = deliveriesCityDataObject.longName
					deliveryCityId = deliveriesCityDataObject.id
				}
			}

			// Get the office code and the office name from the selected "[code] name" Spinner item
			if (sReturnToOffice.selectedItem != null) {
				val deliveryOfficeTargetName = sReturnToOffice.selectedItem.toString()
				var officeCode: String? = null
				var officeName: String? = null
				if (deliveryOfficeTargetName.isNotEmpty()) {
					// Splitting on "[" and "] " and dropping empty pieces turns "[101] Central"
					// into ["101", "Central"], giving the office code and office name. Only the
					// first two parts are read, so a name that itself contains "] " keeps only its
					// first piece.
					val officeParts = deliveryOfficeTargetName.split("[", "] ").filter { it.isNotEmpty() }
					if (officeParts.isNotEmpty()) {
						officeCode = officeParts[0]
						officeName = officeParts[1]
					}
				}

				// Return to Office Data
				returnToOfficeData = StepFourParametersReturnToOfficeData(etReturnToOfficeName.text.toString(),
						etReturnToOfficePhoneNumber.text.toString(),
						deliveryCityName,
						deliveryCityPostCode,
						officeCode,
						returnToSender!!,
						deliveryCityLongName,
						deliveryCityId,
						officeName)
			}

			// The payees are kept inside the Return to Office Data only
			returnToSender = null
		} else if (bsccvReturnInstructionsTelephoneOrEmail.getIsChecked()) {
			// The raw text is kept, which may be empty.
			telephoneOrEmail = etTelephoneOrEmail.text.toString()

			// Return Instructions Type
			returnInstructionsType = ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL
		} else if (bsccvReturnInstructionsPlainText.getIsChecked()) {
			plainText = etPlainText.text.toString()

			// Return Instructions Type
			returnInstructionsType = ReturnInstructionsTypeEnum.PLAIN_TEXT
		}

		// Process Type
		val isPayAfterAccept = bsccvProcessTypePayAfterAccept.getIsChecked()
		val isPayAfterTest = bsccvProcessTypePayAfterTest.getIsChecked()
		val isAddingRefusedInstructions = bsccvProcessTypeIsAddingRefusedInstructions.getIsChecked()

		// Additional Services
		//   - Instructions Towards Receiving Courier
		//   - Instructions Towards Forwarding Courier
		val refusalInformationOnEmail = etEmailReceiver.text.toString()
		// null when the switch is off; otherwise the field text, possibly empty.
		val instructionsTowardsReceivingCourier = if (bsccvInstructionsTowardsReceivingCourier.getIsChecked()) etInstructionsTowardsReceivingCourier.text.toString() else null
		val instructionsTowardsForwardingCourier = if (bsccvInstructionsTowardsForwardingCourier.getIsChecked()) etInstructionsTowardsForwardingCourier.text.toString() else null

		// Delivery Creation Step Four Parameters
		val stepFourParametersData = StepFourParametersData(isPayAfterAccept, isPayAfterTest, isAddingRefusedInstructions, returnInstructionsType, returnToSender, returnToAddressData, returnToOfficeData, telephoneOrEmail, plainText, refusalInformationOnEmail, instructionsTowardsReceivingCourier, instructionsTowardsForwardingCourier)

		// Add all this data to the deliveryUpsertActivityCommunicatorViewModel
		deliveryUpsertActivityCommunicatorViewModel.finalizeStepFourParametersData(stepFourParametersData)

		// Change ViewPager2 Active position
		deliveryUpsertActivityCommunicatorViewModel.changeViewPager2Page(4)
	}

	/**
	 * Makes the five return-instruction switches behave like one radio group. Each other checked
	 * option is unchecked, and in its uncheck callback its layout is hidden and notifications are
	 * turned back on so it can be selected again. The selected option had its notifications turned
	 * off by its observer before this call.
	 */
	private fun deselectOtherReturnInstructionsOptions(currentlySelectedOption: BazaarSwitchCompatCheckboxView,
	                                                   currentlySelectedOptionElements: LinearLayout) {
		// Uncheck Return To Sender Option
		if (currentlySelectedOption != bsccvReturnInstructionsReturnToSender) {
			if (bsccvReturnInstructionsReturnToSender.getIsChecked()) {
				bsccvReturnInstructionsReturnToSender.uncheck {
					llDeliveryReturnInstructionsReturnToSender.visibility = View.GONE
					bsccvReturnInstructionsReturnToSender.setAllowOnCheckedChangeListenerNotification(true)
				}
			}
		}

		// Uncheck Return To Address Option
		if (currentlySelectedOption != bsccvReturnInstructionsReturnToAddress) {
			if (bsccvReturnInstructionsReturnToAddress.getIsChecked()) {
				bsccvReturnInstructionsReturnToAddress.uncheck {
					llDeliveryReturnInstructionsReturnToAddress.visibility = View.GONE
					bsccvReturnInstructionsReturnToAddress.setAllowOnCheckedChangeListenerNotification(true)
				}
			}
		}

		// Uncheck Return To Office Option
		if (currentlySelectedOption != bsccvReturnInstructionsReturnToOffice) {
			if (bsccvReturnInstructionsReturnToOffice.getIsChecked()) {
				bsccvReturnInstructionsReturnToOffice.uncheck {
					llDeliveryReturnInstructionsReturnToOffice.visibility = View.GONE
					bsccvReturnInstructionsReturnToOffice.setAllowOnCheckedChangeListenerNotification(true)
				}
			}
		}

		// Uncheck Telephone Or Email Option
		if (currentlySelectedOption != bsccvReturnInstructionsTelephoneOrEmail) {
			if (bsccvReturnInstructionsTelephoneOrEmail.getIsChecked()) {
				bsccvReturnInstructionsTelephoneOrEmail.uncheck {
					llDeliveryReturnInstructionsTelephoneOrEmail.visibility = View.GONE
					bsccvReturnInstructionsTelephoneOrEmail.setAllowOnCheckedChangeListenerNotification(true)
				}
			}
		}

		// Uncheck Plain Text Option
		if (currentlySelectedOption != bsccvReturnInstructionsPlainText) {
			if (bsccvReturnInstructionsPlainText.getIsChecked()) {
				bsccvReturnInstructionsPlainText.uncheck {
					llDeliveryReturnInstructionsPlainText.visibility = View.GONE
					bsccvReturnInstructionsPlainText.setAllowOnCheckedChangeListenerNotification(true)
				}
			}
		}

		// Visible Currently enabled LinearLayout
		currentlySelectedOptionElements.visibility = View.VISIBLE

		// Visible Return to Sender Data LinearLayout
		if (llDeliveryReturnInstructionsReturnToAddress == currentlySelectedOptionElements || llDeliveryReturnInstructionsReturnToSender == currentlySelectedOptionElements || llDeliveryReturnInstructionsReturnToOffice == currentlySelectedOptionElements) {
			// The Return to Sender layout holds the payee checkboxes, so it stays visible for the
			// Sender, Address and Office options and is hidden for Telephone or Email and Plain
			// Text.
			llDeliveryReturnInstructionsReturnToSender.visibility = View.VISIBLE
		} else {
			llDeliveryReturnInstructionsReturnToSender.visibility = View.GONE
		}
	}

	/**
	 * Creates the fragment with no arguments; stored values arrive through the communicator view
	 * model instead.
	 */
	companion object {
		@JvmStatic
		fun newInstance(): DeliveryUpsertStepFourFragment {
			return DeliveryUpsertStepFourFragment()
		}
	}
}
