/*
 * Runs the message composer for one partner and ad. The user types text, attaches up to four files
 * and, when the ad allows delivery, fills a receiver's office or door address. onViewCreated
 * restores saved state, wires the listeners and LiveData observers, and rebuilds the address
 * lookup tables whenever DeliveriesViewModel publishes city, district or street lists. Picked
 * files go from the document picker through AndroidFileExtractor to UploadViewModel, and each
 * upload result is appended to filesArray and shown through a newly built
 * FileAttachmentsListAdapter. Sending reads isBlocked, which the user lookup observer fills, may
 * first ask to unblock the partner, and on success clears the files and recreates the activity.
 */
package com.evvito.bazar.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.DeliveriesCityData
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.OfficeData
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.utils.AndroidFileExtractor
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.FileAttachmentsListAdapter
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.MessagingMenuFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel
import com.evvito.bazar.viewModel.UploadViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.io.File
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Built through newInstance, which sets partnerId, adId, the delivery flag and isFridayAd directly
 * as fields rather than as arguments. onSaveInstanceState writes the first three back into the
 * bundle, and onViewCreated reads them again after recreation.
 */
class MessagingMenuFragment : Fragment(R.layout.fragment_messaging_menu) {
    private lateinit var uploadViewModel: UploadViewModel
    private lateinit var rvMessageMenuAttachments: RecyclerView
    private lateinit var tvMessageMenuFileAttachmentsCounter: TextView
    /**
     * Registered in onViewCreated and launched by attachFile; its callback hands each picked file
     * to imageUploadRequest.
     */
    private lateinit var newMessageResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Attached files as pairs. The first element of each pair is what the attachment list shows
     * and is saved under fileNamesList; the second is saved under filePathsList. attachFile
     * refuses to open the picker at four entries, and the picker callback only uploads as many
     * files as fit under four.
     */
    private var filesArray: ArrayList<Pair<String, String>> = arrayListOf()
    private var partnerId: Int = 0
    private var adId: Int = 0
    /**
     * Passed as the unblock argument of every createMessage call. It turns true only when the user
     * confirms the unblock popup and is not reset anywhere here, so later sends from the same
     * instance keep it.
     */
    private var unblock: Boolean = false
    /**
     * Filled by the user lookup observer in onViewCreated and read at the moment the send button
     * is tapped, so a tap before the lookup answers sends as not blocked.
     */
    var isBlocked = false
    private var isFridayAd: Boolean = false
    private lateinit var conversationsViewModel: ConversationsViewModel

    //General utils
    lateinit var genericViewFunctionalities: GenericViewFunctionalities
    private lateinit var genericViewAnimations: GenericViewAnimations
    lateinit var currentActivity: FragmentActivity
    private lateinit var currentContext: Context

    //Delivery data
    private var isDeliveryAllowed: Boolean = false
    /**
     * Set by an item click in the office drop-down. The drop-down's dismiss listener reads it and
     * resets it, clearing the field when the drop-down closed without a pick.
     */
    private var isActvOfficeOptionSelected = false
    var deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData? = null
    private lateinit var llDeliveryAddress: LinearLayout
    lateinit var actvCity: AutoCompleteTextView
    lateinit var actvDistrict: AutoCompleteTextView
    lateinit var actvStreet: AutoCompleteTextView
    lateinit var etStreetNumber: EditText
    lateinit var etBuildingNumber: EditText
    lateinit var etEntrance: EditText
    lateinit var etFloor: EditText
    lateinit var etApartmentNumber: EditText
    lateinit var actvOffice: AutoCompleteTextView
    private lateinit var localInflater: LayoutInflater
    private lateinit var fileAttachmentsListAdapter: FileAttachmentsListAdapter

    //Upload view model produced local paths of newly uploaded images
    var newImagesLocalPaths: ArrayList<String> = arrayListOf()

    /**
     * Set while a saved receiver is being restored. While it is true, clearAllSecondaryData does
     * nothing and fillAutoCompleteTextViewCity preselects the stored city instead of opening its
     * drop-down. Only fillAutoCompleteOffice clears it, so the office list has to be filled after
     * the city list before normal resets resume.
     */
    var isActvCityManualSelectionTriggered: Boolean = false
    /**
     * City id and office code to preselect during a restore. fillAutoCompleteOffice sets both back
     * to null after it runs, whether or not an office matched.
     */
    var actvCityManualSelectionCityId: Int? = null
    var actvCityManualSelectionOfficeId: String? = null
    /**
     * Each flag makes the next district or street fill select the first entry without opening the
     * drop-down. That fill resets the flag only when its list is non-empty.
     */
    var isActvDistrictManualSelectionTriggered: Boolean = false
    var isActvStreetManualSelectionTriggered: Boolean = false
    /**
     * Lookup tables rebuilt by the city list observer. They are not private, and this fragment is
     * handed to the delivery switch handler and restore-action objects.
     */
    val citiesNamesToCityIdLinkedHashMap = linkedMapOf<String, Int>()
    val cityIdToOfficesNamesLinkedHashMap = linkedMapOf<Int, ArrayList<String>>()
    val cityIdToOfficeIdToOfficeIndexLinkedHashMap =
        linkedMapOf<Int, LinkedHashMap<String, Int>>()
    val districtNameToDistrictIdLinkedHashMap = linkedMapOf<String, Int>()
    val streetNameToStreetIdLinkedHashMap = linkedMapOf<String, Int>()
    val cityIdToDeliveriesCityDataObjectLinkedHashMap = linkedMapOf<Int, DeliveriesCityData>()
    /**
     * Maps a city id to its position in the list given to the city adapter.
     * fillAutoCompleteTextViewCity uses it to find the entry to preselect.
     */
    private val citiesIdsToSpinnerIndexLinkedHashMap = linkedMapOf<Int, Int>()

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Restore saved data
        if (savedInstanceState != null) {
            // Values set by newInstance exist only as fields, so after recreation they are taken
            // from the bundle written by onSaveInstanceState.
            partnerId = savedInstanceState.getInt("partnerId")
            adId = savedInstanceState.getInt("adId")
            isDeliveryAllowed = savedInstanceState.getBoolean("delivery")

            //Restore files list
            val fileNamesList = savedInstanceState.getStringArrayList("fileNamesList")
            val filePathsList = savedInstanceState.getStringArrayList("filePathsList")
            // onSaveInstanceState writes the two lists together with matching indices, so pairing
            // them by index rebuilds each attachment. If either list is missing, the file restore
            // is skipped.
            if (fileNamesList != null && filePathsList != null)
                for (x in fileNamesList.indices)
                    filesArray.add(
                        Pair(
                            fileNamesList[x],
                            filePathsList[x]
                        )
                    )
        }

        currentContext = view.context
        currentActivity = requireActivity()
        val svDeliveryAddress: ScrollView = view.findViewById(R.id.sv_delivery_address)
        genericViewFunctionalities = GenericViewFunctionalities()
        genericViewAnimations = GenericViewAnimations()
        // Used later to inflate the unblock popup in initializeMessageSending.
        localInflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val firebaseUtilities = FirebaseUtilities()

        //region Keyboard management
        var lastSvPositionChangedInMilliseconds: Long = 0
        // Time is counted in tenths of a second (milliseconds divided by 100), so a scroll hides
        // the keyboard only when more than 10 tenths, one second, have passed since the last
        // scroll event or keyboard inset. Each scroll refreshes the stamp, so a continuous scroll
        // can hide the keyboard only at its start. Example: with stamp 500, a scroll at 505 keeps
        // the keyboard because 510 is not below 505, while a scroll at 520 hides it.
        svDeliveryAddress.setOnScrollChangeListener { _, _, _, _, _ ->
            if (lastSvPositionChangedInMilliseconds + 10L < System.currentTimeMillis() / 100)
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
            lastSvPositionChangedInMilliseconds = System.currentTimeMillis() / 100
        }
        // While the keyboard is shown the timestamp is refreshed, so the scroll that follows a
        // field gaining focus leaves the keyboard open.
        ViewCompat.setOnApplyWindowInsetsListener(svDeliveryAddress) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime()))
                lastSvPositionChangedInMilliseconds = System.currentTimeMillis() / 100
            insets
        }
        //endregion

        //region Main functions
        conversationsViewModel = ConversationsViewModel(view.context)
        val userViewModel = UserViewModel(view.context)
        // Ref boxes are mutable holders from kotlin.jvm.internal.Ref. They let the lambdas below
        // and the handler objects they are given read and write the same values.
        val unblockScenario = Ref.BooleanRef()
        val deliveryAddressData = Ref.ObjectRef<DeliveriesStepThreeParametersData?>()
        deliveryAddressData.element = null
        val allowedFileTypesIntro =
            view.context.getString(R.string.messaging_menu_allowed_file_types)
        val allowedFileTypes = SpannableStringBuilder(allowedFileTypesIntro)
        val clickableSpan = MessagingMenuBoldSpan(view)
        // The localized text must be at least as long as the span's end index, or setSpan throws.
        allowedFileTypes.setSpan(
            clickableSpan,
            0,
            33,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.findViewById<TextView>(R.id.tv_message_menu_bottom_navigation_upload_description)
            .text = allowedFileTypes
        //endregion

        //region Top navigation
        view.findViewById<FrameLayout>(R.id.fl_message_menu_top_navigation_close)
            .setOnClickListener {
                communicatorViewModel.closeMessagingMenu()
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
            }
        //endregion

        //region Message field and send button
        view.findViewById<LinearLayout>(R.id.ll_message_menu_wrapper).setOnClickListener {
            genericViewFunctionalities.hideKeyboard(currentActivity, view)
        }
        // Tapping anywhere in the message row focuses the text field and asks for the keyboard.
        // Both steps are posted so they run after the current click is handled, and SHOW_IMPLICIT
        // leaves the input method free to ignore the request.
        view.findViewById<LinearLayout>(R.id.ll_message_wrapper).setOnClickListener {
            view.findViewById<EditText>(R.id.et_message_menu_content).post {
                view.findViewById<EditText>(R.id.et_message_menu_content).requestFocus()
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view.findViewById(R.id.et_message_menu_content), InputMethodManager.SHOW_IMPLICIT)
            }
        }
        //endregion

        //region Delivery
        val deliveryAddressSwitch: BazaarSwitchCompatCheckboxView =
            view.findViewById(R.id.bsccv_message_menu_edit_delivery_address)
        val llDeliveryAddressErrorBox: LinearLayout =
            view.findViewById(R.id.ll_delivery_address_error_box)
        // City, district and street ids start at 0, and the names start empty or null.
        // DeliverySwitchHandler receives these boxes, and the office text watcher below treats a
        // null city id as no city chosen.
        val cityId: Ref.ObjectRef<Int?> = Ref.ObjectRef()
        cityId.element = 0
        val districtId: Ref.ObjectRef<Int?> = Ref.ObjectRef()
        districtId.element = 0
        val streetId: Ref.ObjectRef<Int?> = Ref.ObjectRef()
        streetId.element = 0
        val streetName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        streetName.element = ""
        val cityName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        cityName.element = null
        val districtName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        districtName.element = null
        val cityNameLong: Ref.ObjectRef<String?> = Ref.ObjectRef()
        cityNameLong.element = null
        val currentParticipantType: Ref.ObjectRef<DeliveriesParticipantTypeEnum?> = Ref.ObjectRef()
        // Office is the starting receiver type. DoorTypeAction and OfficeTypeAction receive this
        // same box when the checkboxes switch.
        currentParticipantType.element = DeliveriesParticipantTypeEnum.OFFICE
        //Locations data view models
        val deliveriesViewModel = DeliveriesViewModel(view.context)
        // Click-override flags, set to true when a saved receiver is restored below and shared
        // with DeliverySwitchHandler.
        val actvCityClickOverride: Ref.BooleanRef = Ref.BooleanRef()
        actvCityClickOverride.element = false
        val actvDistrictClickOverride: Ref.BooleanRef = Ref.BooleanRef()
        actvDistrictClickOverride.element = false
        val actvStreetClickOverride: Ref.BooleanRef = Ref.BooleanRef()
        actvStreetClickOverride.element = false
        //Restore saved delivery data or show option for organizing delivery data
        val homeCheckbox: BazaarSwitchCompatCheckboxView =
            view.findViewById(R.id.bsccv_delivery_address_home)
        val officeCheckbox: BazaarSwitchCompatCheckboxView =
            view.findViewById(R.id.bsccv_delivery_address_econt)
        val etName: EditText = view.findViewById(R.id.et_delivery_address_name)
        val etPhone: EditText = view.findViewById(R.id.et_delivery_address_phone)
        llDeliveryAddress = view.findViewById(R.id.ll_delivery_address)
        actvCity = view.findViewById(R.id.actv_delivery_address_city)
        actvDistrict = view.findViewById(R.id.actv_delivery_address_district)
        actvStreet = view.findViewById(R.id.actv_delivery_address_street)
        etStreetNumber = view.findViewById(R.id.et_delivery_address_street_number)
        etBuildingNumber = view.findViewById(R.id.et_delivery_address_building_number)
        etEntrance = view.findViewById(R.id.et_delivery_address_entrance)
        etFloor = view.findViewById(R.id.et_delivery_address_floor)
        etApartmentNumber = view.findViewById(R.id.et_delivery_address_apartment_number)
        actvOffice = view.findViewById(R.id.actv_delivery_address_office)
        val officeCode: Ref.ObjectRef<String?> = Ref.ObjectRef()
        officeCode.element = null
        val officeName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        officeName.element = null
        // This path passes only isBlocked and the view, so deliveryAddressData keeps its null
        // default. The isBlocked field is read when the tap happens, not when the listener is set.
        view.findViewById<LinearLayout>(R.id.ll_message_menu_send_content).setOnClickListener {
            initializeMessageSending(isBlocked, view)
        }

        // The address switch is shown only when delivery is allowed. Its observer below is
        // registered either way.
        if (isDeliveryAllowed) deliveryAddressSwitch.visibility = View.VISIBLE
        // Observers here use the fragment view as lifecycle owner, so they are removed when the
        // view is destroyed.
        deliveryAddressSwitch.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(
            viewLifecycleOwner,
            DeliverySwitchHandler(
                deliveryAddressSwitch,
                this,
                actvCityClickOverride,
                actvDistrictClickOverride,
                actvStreetClickOverride,
                etName,
                etPhone,
                deliveriesViewModel,
                view,
                officeCheckbox,
                homeCheckbox,
                cityId,
                currentParticipantType,
                llDeliveryAddressErrorBox,
                districtName,
                districtId,
                streetName,
                streetId,
                deliveryAddressData,
                cityName,
                cityNameLong,
                officeName,
                officeCode
            )
        )
        // Fills the form from the last receiver. The manual-selection flag and all three click
        // overrides are set before any checkbox is touched, so clearAllSecondaryData in the
        // checkbox observers skips its reset while the flag stays set. The receiver type picks
        // which checkbox is checked and which restore action it carries. Any other type only fills
        // name and phone.
        deliveriesViewModel.viewReceiverLastMutableData
            .observe(viewLifecycleOwner) {
                if (it.first != null) {
                    isActvCityManualSelectionTriggered = true
                    actvCityClickOverride.element = true
                    actvDistrictClickOverride.element = true
                    actvStreetClickOverride.element = true
                    etName.setText(it.first!!.name)
                    etPhone.setText(it.first!!.telephone)
                    when (it.first!!.type) {
                        DeliveriesParticipantTypeEnum.OFFICE -> {
                            officeCheckbox.check(
                                ExistingCityRestoreAction(
                                    this,
                                    it.first!!,
                                    officeName,
                                    deliveriesViewModel
                                )
                            )
                        }
                        DeliveriesParticipantTypeEnum.DOOR -> {
                            homeCheckbox.check(
                                ExistingAddressRestoreAction(
                                    this,
                                    it.first!!,
                                    deliveriesViewModel
                                )
                            )
                        }
                        else -> {}
                    }
                }
            }
        // The two checkboxes act as one choice. Every change clears the address data unless a
        // restore is running. Unchecking the only checked box checks it again. Checking home
        // unchecks office with DoorTypeAction and shows the door fields.
        homeCheckbox.communicatorViewModel.isSwitchCompatCheckedMutableLiveData
            .observe(viewLifecycleOwner) {
                clearAllSecondaryData(view.context)
                if (!it && !officeCheckbox.getIsChecked()) homeCheckbox.check(EmptyAction)
                else if (it) {
                    officeCheckbox.uncheck(DoorTypeAction(currentParticipantType))
                    typeCheckerLogic(view, true)
                }
            }
        // Mirror of the home observer with the roles swapped: checking office unchecks home with
        // OfficeTypeAction and shows the office fields.
        officeCheckbox.communicatorViewModel.isSwitchCompatCheckedMutableLiveData
            .observe(viewLifecycleOwner) {
                clearAllSecondaryData(view.context)
                if (!it && !homeCheckbox.getIsChecked()) officeCheckbox.check(EmptyAction)
                else if (it) {
                    homeCheckbox.uncheck(OfficeTypeAction(currentParticipantType))
                    typeCheckerLogic(view, false)
                }
            }
        // Rebuilds the lookup tables from a new city list. Example: a city with id 7 at position 2
        // with offices A1 X and B2 Y gives its long name mapped to 7, offices for 7 as "[A1] X"
        // and "[B2] Y", office index {A1=0, B2=1} for 7, and spinner index 2 for 7. If two cities
        // share a long name, both stay in the drop-down but the name table keeps only the later
        // id.
        deliveriesViewModel.citiesLocationsMutableData.observe(viewLifecycleOwner) {
            var cityNamesArray: ArrayList<String>
            if (it.first != null) {
                cityNamesArray = arrayListOf()
                // All five tables are cleared before rebuilding so no entry from an earlier list
                // survives.
                citiesNamesToCityIdLinkedHashMap.clear()
                citiesIdsToSpinnerIndexLinkedHashMap.clear()
                cityIdToOfficesNamesLinkedHashMap.clear()
                cityIdToDeliveriesCityDataObjectLinkedHashMap.clear()
                cityIdToOfficeIdToOfficeIndexLinkedHashMap.clear()

                for (x in it.first!!.indices) {
                    cityNamesArray.add(it.first!![x].longName)

                    val officesNamesArray: ArrayList<String> = arrayListOf()
                    val officeIdToOfficeIndexLinkedHashMap = linkedMapOf<String, Int>()
                    val cityOfficesArray: ArrayList<OfficeData> = it.first!![x].officeData
                    for (y in cityOfficesArray.indices) {
                        // Each office entry reads "[code] name". The office text watcher and
                        // fillAutoCompleteOffice split this format back into code and name.
                        officesNamesArray.add("[${cityOfficesArray[y].officeCode}] " +
                                cityOfficesArray[y].name)
                        officeIdToOfficeIndexLinkedHashMap.put(
                            cityOfficesArray[y].officeCode,
                            y
                        )
                    }
                    cityIdToOfficesNamesLinkedHashMap[it.first!![x].id] = officesNamesArray
                    citiesNamesToCityIdLinkedHashMap[it.first!![x].longName] = it.first!![x].id
                    citiesIdsToSpinnerIndexLinkedHashMap[it.first!![x].id] = x
                    cityIdToDeliveriesCityDataObjectLinkedHashMap[it.first!![x].id] =
                        it.first!![x]
                    cityIdToOfficeIdToOfficeIndexLinkedHashMap[it.first!![x].id] =
                        officeIdToOfficeIndexLinkedHashMap
                }
                fillAutoCompleteTextViewCity(view.context, cityNamesArray)
            } else {
                // A null list means the request failed. The existing tables are kept, and any
                // error text is shown as a BottomFeedbackFragment added to fcv_bottom_navigation
                // through the activity's fragment manager.
                it.second?.let {errorMessage ->
                    val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(
                        errorMessage
                    )
                    val fragmentTransaction = currentActivity.supportFragmentManager
                        .beginTransaction()
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    fragmentTransaction.commit()
                }
            }
        }
        // Districts follow the city pattern: the name to id table is rebuilt from scratch, and
        // with duplicate names the later id wins. Errors are shown the same way.
        deliveriesViewModel.districtsLocationsMutableData.observe(viewLifecycleOwner) {
            var districtsNamesArray: ArrayList<String>
            if (it.first != null) {
                districtsNamesArray = arrayListOf()
                districtNameToDistrictIdLinkedHashMap.clear()

                for (x in it.first!!.indices) {
                    districtsNamesArray.add(it.first!![x].name)
                    districtNameToDistrictIdLinkedHashMap[it.first!![x].name] = it.first!![x].id
                }
                fillAutoCompleteTextViewDistrict(view.context, districtsNamesArray)
            } else {
                it.second?.let {errorMessage ->
                    val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(
                        errorMessage
                    )
                    val fragmentTransaction = currentActivity.supportFragmentManager
                        .beginTransaction()
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    fragmentTransaction.commit()
                }
            }
        }
        // Streets follow the same pattern: the table is rebuilt, the later id wins for a repeated
        // name, and errors are shown as feedback.
        deliveriesViewModel.streetsLocationsMutableData.observe(viewLifecycleOwner) {
            var streetNamesArray: ArrayList<String>
            if (it.first != null) {
                streetNamesArray = arrayListOf()
                streetNameToStreetIdLinkedHashMap.clear()

                for (x in it.first!!.indices) {
                    streetNamesArray.add(it.first!![x].name)
                    streetNameToStreetIdLinkedHashMap[it.first!![x].name] = it.first!![x].id
                }
                fillAutoCompleteTextViewStreet(view.context, streetNamesArray)
            } else {
                it.second?.let {errorMessage ->
                    val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(
                        errorMessage
                    )
                    val fragmentTransaction = currentActivity.supportFragmentManager
                        .beginTransaction()
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    fragmentTransaction.commit()
                }
            }
        }
        actvOffice.threshold = 0
        actvOffice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // isPerformingCompletion is true while the text comes from a drop-down pick.
                // Example: "[A1] Central" split on "[" and "] " gives "", "A1" and "Central";
                // dropping the empty part stores code A1 and name Central in the shared boxes.
                if (actvOffice.isPerformingCompletion) {
                    val dividedOfficeTextList =
                        s.toString().split("[", "] ").filter { it.isNotEmpty() }
                    if (dividedOfficeTextList.isNotEmpty()) {
                        officeCode.element = dividedOfficeTextList[0]
                        officeName.element = dividedOfficeTextList[1]
                    }
                } else if (cityId.element == null && actvOffice.text.isNotEmpty()) {
                    // Typing while the city id is null empties the field, hides the keyboard and
                    // asks the user to choose a city first. Emptying fires this watcher again with
                    // empty text, which matches neither branch.
                    actvOffice.setText("")
                    genericViewFunctionalities.hideKeyboard(currentActivity, view)
                    val fragmentTransaction = currentActivity.supportFragmentManager
                        .beginTransaction()
                    val bottomFeedbackFragment: BottomFeedbackFragment =
                        BottomFeedbackFragment.newInstance(
                            view.context.getString(
                                R.string.delivery_upsert_choose_city_text
                            )
                        )
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    fragmentTransaction.commit()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The item click listener runs before the drop-down is dismissed. Closing without a pick
        // therefore clears the typed text, so only a listed office stays in the field, and the
        // flag is reset for the next opening.
        actvOffice.setOnDismissListener {
            if (!isActvOfficeOptionSelected) actvOffice.setText(null)
            isActvOfficeOptionSelected = false
        }
        // Focusing a filled office field empties it, which the text watcher sees as a change that
        // is not a completion. An empty field opens the drop-down instead.
        actvOffice.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (actvOffice.text.isNotEmpty()) actvOffice.setText("")
                else if (actvOffice.context != null) actvOffice.showDropDown()
            }
        }
        actvOffice.setOnItemClickListener { _, _, _, _ ->
            isActvOfficeOptionSelected = true
        }
        //endregion

        //region File attachment
        rvMessageMenuAttachments = view.findViewById(R.id.rv_ad_active_message_menu_attachments)
        rvMessageMenuAttachments.layoutManager = LinearLayoutManager(view.context)
        val imagesLocalPaths: ArrayList<String> = arrayListOf()
        for (x in filesArray.indices) imagesLocalPaths.add(filesArray[x].first)
        // The field now refers to the same list the first adapter receives. Uploads appended to it
        // later land in the list that later adapters are built from.
        newImagesLocalPaths = imagesLocalPaths
        fileAttachmentsListAdapter = FileAttachmentsListAdapter(
            view.context, imagesLocalPaths
        )
        rvMessageMenuAttachments.adapter = fileAttachmentsListAdapter
        loadFileAttachmentsListAdapterCommunicatorViewModels(fileAttachmentsListAdapter)
        tvMessageMenuFileAttachmentsCounter =
            view.findViewById(R.id.tv_message_menu_file_attachments_counter)
        uploadViewModel = UploadViewModel(view.context)
        val androidFileExtractor = AndroidFileExtractor()
        // Registered in onViewCreated, before the fragment starts, as the Activity Result API
        // requires. Picked files are cut to the free slots: with 3 attached and 2 picked, 4 - 3 =
        // 1, so only the first is uploaded; at 4 or more the count is coerced to 0 and nothing is
        // uploaded. Each kept file starts its own upload.
        newMessageResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            androidFileExtractor.get(currentActivity, currentContext, result!!, true)?.let {
                it.take((4 - filesArray.count()).coerceAtLeast(0)).forEach {tmpFile ->
                    imageUploadRequest(tmpFile.first, tmpFile.second)
                }
            }
        }
        // A successful upload adds its pair to filesArray and its first element to
        // newImagesLocalPaths, updates the counter and rebuilds the list. A failure only shows the
        // error.
        uploadViewModel.uploadMessageResponseMutableData.observe(viewLifecycleOwner) {
            if (it.first != null) {
                filesArray.add(it.first!!)
                newImagesLocalPaths.add(it.first!!.first)
                tvMessageMenuFileAttachmentsCounter.text = filesArray.count().toString()
                imageUploadResponseEvaluator(it.first!!)
            } else
                it.second?.let {errorMessage ->
                    val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(
                        errorMessage
                    )
                    val fragmentTransaction = currentActivity.supportFragmentManager
                        .beginTransaction()
                    fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
                    fragmentTransaction.commit()
                }
        }
        // Both the attach area and its inner row open the picker through attachFile, which
        // enforces the four-file limit.
        view.findViewById<ConstraintLayout>(R.id.cl_message_menu_open_file_attachments_fragment)
            .setOnClickListener {
                attachFile(view)
            }
        view.findViewById<LinearLayout>(R.id.ll_message_menu_open_file_attachments_fragment)
            .setOnClickListener {
                attachFile(view)
            }
        //endregion

        //region Observer for blocked user
        userViewModel.getUserById(partnerId)
        userViewModel.userDataResponseMutableDataSerializable.observe(
            viewLifecycleOwner
        ) {
            if (it.first != null) {
                isBlocked = it.first!!.isBlocked
            }
        }
        //endregion

        //region Create message
        conversationsViewModel.createMessageResponseMutableData
            .observe(viewLifecycleOwner) {
                // it.first reports success. On success the event is logged with the partner id,
                // the attachments are dropped, the shared unblock box is reset, the generic
                // container is emptied and the activity is recreated. On failure the loader in
                // this view is hidden and any error text is shown.
                if (it.first) {
                    //Log create message analytics data
                    val parameters = Bundle()
                    parameters.putString("partner_id", partnerId.toString())
                    firebaseUtilities.logEvent("create_message", parameters)

                    //Clean up localized files path
                    filesArray.clear()
                    unblockScenario.element = false
                    currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic).removeAllViews()
                    currentActivity.recreate()
                } else {
                    //End any still active loader
                    (view.findViewById(R.id.pb_generic_loading_box) as ProgressBar).visibility =
                        View.GONE
                    //Show error message
                    it.second?.let {errorMessage ->
                        val bottomFeedbackFragment =
                            BottomFeedbackFragment
                                .newInstance(errorMessage)
                        val fragmentTransaction = currentActivity.supportFragmentManager
                            .beginTransaction()
                        fragmentTransaction.add(
                            R.id.fcv_bottom_navigation,
                            bottomFeedbackFragment
                        )
                        fragmentTransaction.commit()
                    }
                }
            }
        //endregion

        //region Adaptive coloring for friday ad
        if (isFridayAd) {
            //File attachment button
            view.findViewById<FrameLayout>(R.id.fl_message_menu_open_file_attachments_fragment)
                .setBackgroundResource(R.drawable.ripple_effect_oval_white_border_black_highlight_black)
            // When isFridayAd is set, the attach and send buttons switch to an alternate look: the
            // clip icon here, then the send button's background, text colour and icon below.
            view.findViewById<ImageView>(R.id.iv_message_menu_open_file_attachments_fragment).setImageResource(
                R.drawable.ic_clip_gray
            )
            //Send content button
            view.findViewById<LinearLayout>(R.id.ll_message_menu_send_content)
                .setBackgroundResource(R.drawable.background_circle_gray_9)
            view.findViewById<TextView>(R.id.tv_message_menu_send_content)
                .setTextColor(
                    ContextCompat.getColor(
                        currentContext,
                        R.color.yellow_1
                    )
                )
            view.findViewById<ImageView>(R.id.iv_message_menu_send_content)
                .setImageResource(R.drawable.ic_balloon_orange)
        }
        //endregion
    }

    //region Message menu functions
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun initializeMessageSending(
        isBlocked: Boolean,
        view: View,
        deliveryAddressData: DeliveriesStepThreeParametersData? = null
    ) {
        // Branches on the isBlocked argument, not the field. When not blocked, it sends at once.
        // Each send reads the message text at that moment and passes the current unblock flag,
        // filesArray and deliveryAddressData.
        when (isBlocked) {
            true -> {
                genericViewFunctionalities.hideKeyboard(currentActivity, view)
                // The popup is sized to fill the screen by the PopupWindow constructor. Passing
                // focusable as true lets it take input focus. It is centred over cl_generic while
                // the background fades to a dim colour.
                val popupView = localInflater.inflate(
                    R.layout.popup_window_unblock_user_before_message, null
                )
                val popupItemsMaxWidth = ViewGroup.LayoutParams.MATCH_PARENT
                val popupItemsMaxHeight = ViewGroup.LayoutParams.MATCH_PARENT
                val popupWindow = PopupWindow(
                    popupView, popupItemsMaxWidth, popupItemsMaxHeight, true
                )
                val root: ConstraintLayout =
                    currentActivity.findViewById(R.id.cl_generic)
                val popupWindowX = 0
                val popupWindowY = 0
                popupWindow.showAtLocation(root, Gravity.CENTER, popupWindowX, popupWindowY)
                genericViewAnimations.triggerBackgroundAnimation(
                    R.color.transparent_45_pct_black,
                    currentActivity.findViewById(R.id.cl_generic)
                )
                // Undoes the dim whichever button or system event closes the popup.
                popupWindow.setOnDismissListener {
                    genericViewAnimations.triggerBackgroundAnimation(
                        R.color.transparent_100_pct_white,
                        currentActivity.findViewById(R.id.cl_generic)
                    )
                }

                //Bind listeners
                popupView.findViewById<Button>(R.id.b_unblock_decline)
                    .setOnClickListener {
                        popupWindow.dismiss()
                        conversationsViewModel.createMessage(
                            partnerId, adId, "",
                            view.findViewById<EditText>(R.id.et_message_menu_content)
                                .text.toString(),
                            unblock, filesArray, deliveryAddressData
                        )
                    }
                popupView.findViewById<Button>(R.id.b_unblock_confirm)
                    .setOnClickListener {
                        popupWindow.dismiss()
                        // Set before the call, so this send and any later send from this instance
                        // pass unblock as true. Declining sends with whatever value unblock
                        // already holds.
                        unblock = true
                        conversationsViewModel.createMessage(
                            partnerId, adId, "",
                            view.findViewById<EditText>(R.id.et_message_menu_content)
                                .text.toString(),
                            unblock, filesArray, deliveryAddressData
                        )
                    }
            }
            false ->
                conversationsViewModel.createMessage(
                    partnerId, adId, "",
                    view.findViewById<EditText>(R.id.et_message_menu_content)
                        .text.toString(),
                    unblock, filesArray, deliveryAddressData
                )
        }
    }

    /**
     * Replaces the office adapter with list. During a restore it selects the entry whose bracketed
     * code equals actvCityManualSelectionOfficeId, setting the text without filtering. It then
     * clears the manual flag and both stored ids, match or not. Example: with stored code B2 and
     * entries "[A1] X" and "[B2] Y", the field shows "[B2] Y".
     */
    fun fillAutoCompleteOffice(
        context: Context,
        list: ArrayList<String> = ArrayList()
    ) {
        val actvOfficeArrayAdapter = ArrayAdapter(
            context,
            R.layout.auto_complete_text_view_list_item,
            R.id.tv_auto_complete_text_view_list_item,
            list
        )
        actvOffice.setAdapter(actvOfficeArrayAdapter)
        if (isActvCityManualSelectionTriggered) {
            if (list.isNotEmpty() && actvCityManualSelectionOfficeId != null)
                for (x in list.indices) {
                    val dividedOfficeTextList =
                        list[x].split("[", "] ").filter { it.isNotEmpty() }
                    if (dividedOfficeTextList.isNotEmpty() && dividedOfficeTextList[0] ==
                        actvCityManualSelectionOfficeId
                    ) {
                        actvOffice.setText(list[x], false)
                        break
                    }
                }
            isActvCityManualSelectionTriggered = false
            actvCityManualSelectionCityId = null
            actvCityManualSelectionOfficeId = null
        }
    }

    /**
     * During a restore with a non-empty list, it shows the stored city's entry, found through
     * citiesIdsToSpinnerIndexLinkedHashMap, or the first entry when that id is unknown; passing
     * false to setText skips filtering. Example: stored id 7 mapped to index 2 shows adapter item
     * 2. Otherwise a non-empty list opens the drop-down. It never clears the manual flag.
     */
    private fun fillAutoCompleteTextViewCity(
        context: Context,
        list: ArrayList<String> = ArrayList(),
    ) {
        //Deferred until the pending layout pass is processed
        llDeliveryAddress.post {
            val actvCityArrayAdapter = ArrayAdapter(
                context,
                R.layout.auto_complete_text_view_list_item,
                R.id.tv_auto_complete_text_view_list_item,
                list
            )
            actvCity.setAdapter(actvCityArrayAdapter)
            if (isActvCityManualSelectionTriggered && list.isNotEmpty()) {
                if (citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId] != null)
                    actvCity.setText(
                        actvCity.adapter
                            .getItem(citiesIdsToSpinnerIndexLinkedHashMap[actvCityManualSelectionCityId]!!.toInt())
                            .toString(),
                        false
                    )
                else actvCity.setText(actvCity.adapter.getItem(0).toString(), false)
            } else if (list.isNotEmpty()) actvCity.showDropDown()
        }
    }

    /**
     * During a district restore with items, it selects the first item and clears the flag. In
     * every other case, including the empty lists sent by clearAllSecondaryData, it calls
     * showDropDown.
     */
    private fun fillAutoCompleteTextViewDistrict(
        context: Context,
        list: ArrayList<String> = ArrayList(),
    ) {
        //Deferred until the pending layout pass is processed
        llDeliveryAddress.post {
            val spinnerCityArrayAdapter = ArrayAdapter(
                context,
                R.layout.auto_complete_text_view_list_item,
                R.id.tv_auto_complete_text_view_list_item,
                list
            )
            actvDistrict.setAdapter(spinnerCityArrayAdapter)
            if (isActvDistrictManualSelectionTriggered && list.isNotEmpty()) {
                actvDistrict.setText(actvDistrict.adapter.getItem(0).toString(), false)
                isActvDistrictManualSelectionTriggered = false
            } else actvDistrict.showDropDown()
        }
    }

    /**
     * Same rules as the district fill, driven by isActvStreetManualSelectionTriggered.
     */
    private fun fillAutoCompleteTextViewStreet(
        context: Context,
        list: ArrayList<String> = ArrayList(),
    ) {
        //Deferred until the pending layout pass is processed
        llDeliveryAddress.post {
            val spinnerCityArrayAdapter = ArrayAdapter(
                context,
                R.layout.auto_complete_text_view_list_item,
                R.id.tv_auto_complete_text_view_list_item,
                list
            )
            actvStreet.setAdapter(spinnerCityArrayAdapter)
            if (isActvStreetManualSelectionTriggered && list.isNotEmpty()) {
                actvStreet.setText(actvStreet.adapter.getItem(0).toString(), false)
                isActvStreetManualSelectionTriggered = false
            } else actvStreet.showDropDown()
        }
    }

    /**
     * Exactly one of the two field groups is visible: door fields when doorSelected is true,
     * office fields otherwise.
     */
    private fun typeCheckerLogic(view: View, doorSelected: Boolean) {
        view.findViewById<LinearLayout>(R.id.ll_delivery_message_type_door_elements_wrapper).visibility =
            when {
                doorSelected -> View.VISIBLE
                else -> View.GONE
            }
        view.findViewById<LinearLayout>(R.id.ll_delivery_message_type_office_elements_wrapper).visibility =
            when {
                doorSelected -> View.GONE
                else -> View.VISIBLE
            }
    }

    /**
     * Skipped while any manual-selection flag is set, so a restore in progress keeps its values.
     * Otherwise each drop-down is queued to receive an empty adapter, the city name and office
     * name tables are cleared, and all address texts are emptied at once. The remaining tables
     * stay until the next list arrives.
     */
    private fun clearAllSecondaryData(context: Context) {
        if (!isActvCityManualSelectionTriggered && !isActvDistrictManualSelectionTriggered &&
            !isActvStreetManualSelectionTriggered
        ) {
            fillAutoCompleteTextViewCity(context)
            fillAutoCompleteTextViewDistrict(context)
            fillAutoCompleteTextViewStreet(context)
            fillAutoCompleteOffice(context)
            citiesNamesToCityIdLinkedHashMap.clear()
            cityIdToOfficesNamesLinkedHashMap.clear()
            actvCity.setText("")
            actvDistrict.setText("")
            actvStreet.setText("")
            etStreetNumber.setText("")
            etBuildingNumber.setText("")
            etEntrance.setText("")
            etFloor.setText("")
            etApartmentNumber.setText("")
        }
    }

    /**
     * Called once for each picked file that fits under the limit. The result arrives through
     * uploadMessageResponseMutableData, observed in onViewCreated.
     */
    private fun imageUploadRequest(file: File, fileName: String) {
        // The adapter is replaced before the upload starts. The third argument is true only when
        // the attachment list is still empty.
        fileAttachmentsListAdapter = FileAttachmentsListAdapter(
            currentContext,
            newImagesLocalPaths,
            newImagesLocalPaths.isEmpty()
        )
        rvMessageMenuAttachments.adapter = fileAttachmentsListAdapter
        uploadViewModel.uploadMessageFile(file, fileName)
    }

    /**
     * After each upload it rebuilds the adapter over newImagesLocalPaths and attaches the removal
     * observer to the new adapter's communicator view model.
     */
    private fun imageUploadResponseEvaluator(response: Pair<String, String>) {
        if (response.first == null) response.second?.let {
            val bottomFeedbackFragment = BottomFeedbackFragment
                .newInstance(it)
            val fragmentTransaction = requireActivity().supportFragmentManager
                .beginTransaction()
            fragmentTransaction.add(
                R.id.fcv_bottom_navigation,
                bottomFeedbackFragment
            )
            fragmentTransaction.commit()
        }
        //Reload files RecyclerView
        fileAttachmentsListAdapter = FileAttachmentsListAdapter(
            currentContext, newImagesLocalPaths
        )
        rvMessageMenuAttachments.adapter = fileAttachmentsListAdapter
        loadFileAttachmentsListAdapterCommunicatorViewModels(fileAttachmentsListAdapter)
    }

    /**
     * A removal event carries a list index; the same index is removed from filesArray and the
     * counter is refreshed. Each call adds one more observer tied to the view lifecycle.
     */
    private fun loadFileAttachmentsListAdapterCommunicatorViewModels(
        fileAttachmentsListAdapter: FileAttachmentsListAdapter
    ) {
        fileAttachmentsListAdapter.communicatorViewModel.removeByIndexMutableLiveData.observe(
            viewLifecycleOwner
        ) {
            filesArray.removeAt(it)
            tvMessageMenuFileAttachmentsCounter.text = filesArray.count().toString()
        }
    }

    /**
     * At four or more files the picker stays closed and a message is shown. Otherwise the system
     * document picker opens with multiple selection, limited to images, PDF, ZIP, Excel, Word and
     * plain text. The picked documents reach the launcher registered in onViewCreated.
     */
    private fun attachFile(view: View) {
        if (filesArray.count() >= 4) {
            val bottomFeedbackFragment = BottomFeedbackFragment.newInstance(
                view.context.getString(
                    R.string.messaging_menu_no_more_files_allowed
                )
            )
            val fragmentTransaction = requireActivity().supportFragmentManager
                .beginTransaction()
            fragmentTransaction.add(R.id.fcv_bottom_navigation, bottomFeedbackFragment)
            fragmentTransaction.commit()
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES, arrayOf(
                    "image/*",
                    "application/pdf",
                    "application/zip",
                    "application/vnd.ms-excel",
                    "application/msword",
                    "text/plain"
                )
            )
            newMessageResultLauncher.launch(intent)
        }
    }

    /**
     * Writes the same keys that onViewCreated reads. The pairs are split into two parallel lists
     * with matching indices.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        //Save delivery data
        outState.putInt("partnerId", partnerId)
        outState.putInt("adId", adId)
        outState.putBoolean("delivery", isDeliveryAllowed)

        //Save files list
        val fileNamesToStringArrayList: ArrayList<String> = arrayListOf()
        val filePathsToStringArrayList: ArrayList<String> = arrayListOf()
        for (x in filesArray.indices) {
            fileNamesToStringArrayList.add(filesArray[x].first)
            filePathsToStringArrayList.add(filesArray[x].second)
        }
        outState.putStringArrayList("fileNamesList", fileNamesToStringArrayList)
        outState.putStringArrayList("filePathsList", filePathsToStringArrayList)
    }
    //endregion

    //region Communicator view model access functions
    val communicatorViewModel: MessagingMenuFragmentCommunicatorViewModel by lazy {
        // Created on first access; the close button in onViewCreated reaches closeMessagingMenu
        // through it.
        MessagingMenuFragmentCommunicatorViewModel()
    }
    //endregion

    companion object {
        /**
         * Builds the fragment and sets the four fields directly. delivery and isFridayAd default
         * to false, so the address switch stays hidden and the default button look is kept unless
         * a caller asks otherwise.
         */
        @JvmStatic
        fun newInstance(
            partnerId: Int,
            adId: Int,
            delivery: Boolean = false,
            isFridayAd: Boolean = false
        ) =
            MessagingMenuFragment().apply {
                this.partnerId = partnerId
                this.adId = adId
                isDeliveryAllowed = delivery
                this.isFridayAd = isFridayAd
            }
    }
}
