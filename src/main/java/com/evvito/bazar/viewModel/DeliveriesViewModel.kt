/*
 * Wraps the app's delivery REST endpoints so that screens can load, create, price, validate, track
 * and delete parcels, and look up places and saved participants. Each public request method
 * follows the same path. It builds a slug plus optional query or body JSON, attaches the stored
 * user token when a login exists, calls the shared CRUD client, parses the JSON reply into entity
 * objects, and posts a Pair of (result, error message) to that method's own MutableLiveData.
 * getByLoadingNumber turns a stored parcel back into the five wizard-step objects.
 * buildOrderJSONObject goes the other way: it layers order-only fields on top of
 * buildCalculateJSONObject, so validate and calculate send overlapping payloads built from the
 * same StepsParametersData. Parse failures fall back to a fixed message carrying a code from D01
 * to D16 and are reported to Crashlytics with the slug and the raw responses.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.DeliveriesCityData
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.OfficeData
import com.evvito.bazar.entity.deliveries.AgreementData
import com.evvito.bazar.entity.deliveries.DistrictData
import com.evvito.bazar.entity.deliveries.ParcelCountersData
import com.evvito.bazar.entity.deliveries.ParcelDataSerializable
import com.evvito.bazar.entity.deliveries.ParcelTrackingDataSerializable
import com.evvito.bazar.entity.deliveries.PayerTypeEnum
import com.evvito.bazar.entity.deliveries.PersonTypeEnum
import com.evvito.bazar.entity.deliveries.ReturnInstructionsTypeEnum
import com.evvito.bazar.entity.deliveries.StepFiveParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepFourParametersData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToAddressData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToOfficeData
import com.evvito.bazar.entity.deliveries.StepFourParametersReturnToSender
import com.evvito.bazar.entity.deliveries.StepOneParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepTwoParametersDataSerializable
import com.evvito.bazar.entity.deliveries.StepsParametersData
import com.evvito.bazar.entity.deliveries.StreetData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no parsed state of its own. Every request method is fire-and-forget, and its result
 * arrives later only through the matching LiveData field, so callers must observe that field
 * before or while calling the method.
 */
class DeliveriesViewModel {
    /**
     * Shared HTTP client built from the context. Its read, create, update and delete calls all
     * take (slug, token, ?, query params) plus a body for create and update, and they invoke the
     * callback with a success body or an error body.
     */
    private val crud: CRUD
    /**
     * Token store rooted in the app's files directory. It is checked with isLoggedIn before every
     * authenticated call, so requests made while logged out go out with a null token instead of
     * failing locally.
     */
    private val loginTokenIO: LoginTokenIO

    /**
     * Each field below is a Pair whose first element is the parsed result and whose second is a
     * user-facing error text. A successful parse posts (value, null) and a failure posts (null,
     * message), except validate, which posts false rather than null on failure.
     */
    val getByLoadingNumberMutableData: MutableLiveData<Pair<StepsParametersData?, String?>>
    val deleteMutableData: MutableLiveData<Pair<String?, String?>>
    /**
     * Carries the active and archive totals from the counts endpoint.
     */
    val countersMutableData: MutableLiveData<Pair<ParcelCountersData?, String?>>
    /**
     * Carries one page of the user's parcels. get() posts a fresh list per call, so appending
     * pages is up to the observer.
     */
    val getAllParcelsMutableData: MutableLiveData<Pair<ArrayList<ParcelDataSerializable>?, String?>>
    val viewReceiverMutableData: MutableLiveData<Pair<DeliveriesStepThreeParametersData?, String?>>
    /**
     * Fed only by viewReceiverLast. It is kept apart from viewReceiverMutableData so that a screen
     * can observe the last receiver and a specific receiver separately.
     */
    val viewReceiverLastMutableData: MutableLiveData<Pair<DeliveriesStepThreeParametersData?, String?>>
    val viewSenderMutableData: MutableLiveData<Pair<StepTwoParametersDataSerializable?, String?>>
    val viewReceiverSuggestionsMutableData: MutableLiveData<Pair<ArrayList<DeliveriesStepThreeParametersData>?, String?>>
    /**
     * On success the first element is the loading number the server assigned to the new order.
     */
    val orderMutableData: MutableLiveData<Pair<String?, String?>>
    /**
     * The Boolean is true only when the validate endpoint answered on the success side. An error
     * body yields false together with the server's message.
     */
    val validateMutableData: MutableLiveData<Pair<Boolean?, String?>>
    /**
     * Holds the price exactly as the server's string, without numeric parsing, so formatting stays
     * with the caller.
     */
    val calculateMutableData: MutableLiveData<Pair<String?, String?>>
    val refreshTrackingDataMutableData: MutableLiveData<Pair<ArrayList<ParcelTrackingDataSerializable>?, String?>>
    val citiesLocationsMutableData: MutableLiveData<Pair<ArrayList<DeliveriesCityData>?, String?>>
    val districtsLocationsMutableData: MutableLiveData<Pair<ArrayList<DistrictData>?, String?>>
    val streetsLocationsMutableData: MutableLiveData<Pair<ArrayList<StreetData>?, String?>>
    /**
     * Each outer element pairs a client string from the response with that client's agreements. An
     * element with no agreements carries an empty list rather than null.
     */
    val viewClientInformationViaEcontLoginMutableData: MutableLiveData<Pair<ArrayList<Pair<String, ArrayList<AgreementData>>>?, String?>>

    /**
     * Builds every LiveData up front and empty, so observers attached right after construction see
     * no value until the first request posts one.
     */
    constructor(context: Context) {
        crud = CRUD(context)
        // The token file lives under context.filesDir, so the login state seen here is shared with
        // any other LoginTokenIO created on the same directory.
        loginTokenIO = LoginTokenIO(context.filesDir)
        getByLoadingNumberMutableData = MutableLiveData()
        deleteMutableData = MutableLiveData()
        countersMutableData = MutableLiveData()
        getAllParcelsMutableData = MutableLiveData()
        viewReceiverMutableData = MutableLiveData()
        viewReceiverLastMutableData = MutableLiveData()
        viewSenderMutableData = MutableLiveData()
        viewReceiverSuggestionsMutableData = MutableLiveData()
        orderMutableData = MutableLiveData()
        validateMutableData = MutableLiveData()
        calculateMutableData = MutableLiveData()
        refreshTrackingDataMutableData = MutableLiveData()
        citiesLocationsMutableData = MutableLiveData()
        districtsLocationsMutableData = MutableLiveData()
        streetsLocationsMutableData = MutableLiveData()
        viewClientInformationViaEcontLoginMutableData = MutableLiveData()
    }

    /**
     * Loads one saved parcel by its loading number and rebuilds the five wizard steps from it.
     * Each section of the parcel JSON (shipment, sender, receiver, instructions, and services
     * together with payment) is optional, and a missing section leaves that step null. Any
     * required key missing inside a present section throws, and the shared catch then posts the
     * D01 fallback message.
     */
    fun getByLoadingNumber(loadingNumber: String) {
        // Fallback text shown when parsing throws. Its bracketed code matches errorCode, so a user
        // report can be tied to the Crashlytics entry carrying the same app_error_code.
        var errorMessage = "Вътрешна грешка [КОД D01]"
        var errorCode = "D01"
        // The loading number is put into the path as given, without encoding, so callers should
        // pass the plain number the server issued.
        var requestSlug = "/api/v3/deliveries/$loadingNumber"
        // Token is a Pair of the USER token type and the stored token when logged in, otherwise
        // null. The same expression recurs in every authenticated method.
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        // The callback receives a success body or an error body. Only the first non-null one is
        // examined, and if both are null nothing is posted.
        crud.read(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    // A body whose first value is not a JSON object makes this cast throw
                    // ClassCastException. That exception lands in the catch below and becomes the
                    // generic D01 error.
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        if (jsonValue.isNull("parcel")) {
                            // A reply without a parcel gets its own short message instead of the
                            // coded fallback, and it is not reported to Crashlytics.
                            getByLoadingNumberMutableData.postValue(Pair(null, "Вътрешна грешка!"))
                            return@let
                        }
                        val parcel = jsonValue.getJSONObject("parcel")
                        // Required: getString throws if the key is absent, which aborts the whole
                        // parse even when every other section is valid.
                        val deliveriesStepsLoadingNumber = parcel.getString("loadingNumber")

                        // Stays null when the reply has no shipment, so the caller must treat step
                        // one as not yet filled in.
                        var deliveriesStepOneParameters: StepOneParametersDataSerializable? = null
                        // These two flags are read from the shipment but carried into step four,
                        // so a parcel with instructions and no shipment gets false for both.
                        var payAfterAccept = false
                        var payAfterTest = false
                        if (!parcel.isNull("shipment")) {
                            val shipment = parcel.getJSONObject("shipment")
                            val deliveriesStepOneParametersDescription = shipment.getString("description")
                            val deliveriesStepOneParametersItemsCount = shipment.getInt("itemsCount")
                            val deliveriesStepOneParametersWeight = shipment.getInt("weight")
                            // Each dimension becomes null when its key is missing or JSON null, so
                            // a parcel without measurements still parses. The three values are
                            // passed to the constructor positionally in the order they are
                            // declared here.
                            val deliveriesStepOneParametersHeight = if (shipment.isNull("length")) null else shipment.getInt("length")
                            val deliveriesStepOneParametersWidth = if (shipment.isNull("width")) null else shipment.getInt("width")
                            val deliveriesStepOneParametersLength = if (shipment.isNull("height")) null else shipment.getInt("height")

                            deliveriesStepOneParameters = StepOneParametersDataSerializable(
                                deliveriesStepOneParametersDescription,
                                deliveriesStepOneParametersItemsCount,
                                deliveriesStepOneParametersWeight,
                                deliveriesStepOneParametersHeight,
                                deliveriesStepOneParametersWidth,
                                deliveriesStepOneParametersLength
                            )

                            // Both flags are required inside a shipment. org.json getBoolean
                            // accepts a real boolean or the strings "true" and "false", and
                            // anything else throws.
                            payAfterTest = shipment.getBoolean("pay_after_test")
                            payAfterAccept = shipment.getBoolean("pay_after_accept")
                        }

                        // Sender data becomes step two. Its constructor is positional, so adding a
                        // field to StepTwoParametersDataSerializable means inserting the matching
                        // local in the same position below.
                        var deliveriesStepTwoParameters: StepTwoParametersDataSerializable? = null
                        if (!parcel.isNull("sender")) {
                            val senderObject = parcel.getJSONObject("sender")
                            val senderTypeString = senderObject.getString("type")
                            val senderName = senderObject.getString("name")
                            var senderAuthorizedCompanyPerson: String? = null
                            // org.json getString turns a boolean false into the text "false". This
                            // check therefore treats a false flag from the backend the same as a
                            // missing person. For example, false becomes null and "Ivan" is kept.
                            if (!senderObject.isNull("authorizedCompanyPerson") && senderObject.getString("authorizedCompanyPerson") != "false") {
                                senderAuthorizedCompanyPerson = senderObject.getString("authorizedCompanyPerson")
                            }
                            val senderTelephone = senderObject.getString("telephone")
                            // Only the exact lowercase strings "door" and "office" are recognised.
                            // Any other value, such as "Door" or "apm", maps to OTHER.
                            val senderType: DeliveriesParticipantTypeEnum = if (senderTypeString == "door") {
                                DeliveriesParticipantTypeEnum.DOOR
                            } else if (senderTypeString == "office") {
                                DeliveriesParticipantTypeEnum.OFFICE
                            } else {
                                DeliveriesParticipantTypeEnum.OTHER
                            }
                            val senderCity = senderObject.getString("city")
                            // postCode is required and must be numeric. A numeric string such as
                            // "1000" is also accepted, because org.json getInt coerces it.
                            val senderPostCode = senderObject.getInt("postCode")
                            // The optional address fields below share one pattern: a missing key
                            // or JSON null gives a Kotlin null. Numeric ones still throw if the
                            // value is present but not a number, for example "12A" for
                            // streetNumber.
                            var senderOfficeCode: String? = null
                            if (!senderObject.isNull("officeCode")) {
                                senderOfficeCode = senderObject.getString("officeCode")
                            }
                            var senderDistrictName: String? = null
                            if (!senderObject.isNull("districtName")) {
                                senderDistrictName = senderObject.getString("districtName")
                            }
                            var senderStreetName: String? = null
                            if (!senderObject.isNull("streetName")) {
                                senderStreetName = senderObject.getString("streetName")
                            }
                            var senderStreetNumber: Int? = null
                            if (!senderObject.isNull("streetNumber")) {
                                senderStreetNumber = senderObject.getInt("streetNumber")
                            }
                            var senderBuildingNumber: Int? = null
                            if (!senderObject.isNull("buildingNumber")) {
                                senderBuildingNumber = senderObject.getInt("buildingNumber")
                            }
                            var senderEntrance: String? = null
                            if (!senderObject.isNull("entrance")) {
                                senderEntrance = senderObject.getString("entrance")
                            }
                            var senderFloor: Int? = null
                            if (!senderObject.isNull("floor")) {
                                senderFloor = senderObject.getInt("floor")
                            }
                            var senderApartmentNumber: Int? = null
                            if (!senderObject.isNull("apartmentNumber")) {
                                senderApartmentNumber = senderObject.getInt("apartmentNumber")
                            }
                            // Unlike the district and street ids, the generated city name and city
                            // id are required. A sender without them fails the whole response.
                            val senderGeneratedCityName = senderObject.getString("generatedCityName")
                            val senderCityId = senderObject.getInt("generatedCityId")
                            var senderDistrictId: Int? = null
                            if (!senderObject.isNull("generatedDistrictId")) {
                                senderDistrictId = senderObject.getInt("generatedDistrictId")
                            }
                            var senderStreetId: Int? = null
                            if (!senderObject.isNull("generatedStreetId")) {
                                senderStreetId = senderObject.getInt("generatedStreetId")
                            }
                            // Required even for door senders. A missing key throws, so the backend
                            // has to send at least an empty string.
                            val senderVisualsOfficeName = senderObject.getString("visualsOfficeName")

                            // The argument order must follow StepTwoParametersDataSerializable's
                            // constructor exactly, because several neighbouring parameters share
                            // the type Int? or String? and a swap would still compile.
                            deliveriesStepTwoParameters = StepTwoParametersDataSerializable(
                                senderName,
                                senderAuthorizedCompanyPerson,
                                senderTelephone,
                                senderType,
                                senderCity,
                                senderPostCode,
                                senderOfficeCode,
                                senderDistrictName,
                                senderStreetName,
                                senderStreetNumber,
                                senderBuildingNumber,
                                senderEntrance,
                                senderFloor,
                                senderApartmentNumber,
                                senderGeneratedCityName,
                                senderCityId,
                                senderDistrictId,
                                senderStreetId,
                                senderVisualsOfficeName
                            )
                        }

                        // Receiver parsing mirrors the sender block, except that it reads no
                        // authorized company person, so the two lists of locals differ by one
                        // field.
                        var deliveriesStepThreeParameters: DeliveriesStepThreeParametersData? = null
                        if (!parcel.isNull("receiver")) {
                            val receiverObject = parcel.getJSONObject("receiver")
                            val receiverTypeString = receiverObject.getString("type")
                            val receiverName = receiverObject.getString("name")
                            val receiverTelephone = receiverObject.getString("telephone")
                            // The same three-way mapping as for the sender: anything other than
                            // "door" or "office" becomes OTHER.
                            val receiverType: DeliveriesParticipantTypeEnum = if (receiverTypeString == "door") {
                                DeliveriesParticipantTypeEnum.DOOR
                            } else if (receiverTypeString == "office") {
                                DeliveriesParticipantTypeEnum.OFFICE
                            } else {
                                DeliveriesParticipantTypeEnum.OTHER
                            }
                            val receiverCity = receiverObject.getString("city")
                            val receiverPostCode = receiverObject.getInt("postCode")
                            var receiverOfficeCode: String? = null
                            if (!receiverObject.isNull("officeCode")) {
                                receiverOfficeCode = receiverObject.getString("officeCode")
                            }
                            var receiverDistrictName: String? = null
                            if (!receiverObject.isNull("districtName")) {
                                receiverDistrictName = receiverObject.getString("districtName")
                            }
                            var receiverStreetName: String? = null
                            if (!receiverObject.isNull("streetName")) {
                                receiverStreetName = receiverObject.getString("streetName")
                            }
                            var receiverStreetNumber: Int? = null
                            if (!receiverObject.isNull("streetNumber")) {
                                receiverStreetNumber = receiverObject.getInt("streetNumber")
                            }
                            var receiverBuildingNumber: Int? = null
                            if (!receiverObject.isNull("buildingNumber")) {
                                receiverBuildingNumber = receiverObject.getInt("buildingNumber")
                            }
                            var receiverEntrance: String? = null
                            if (!receiverObject.isNull("entrance")) {
                                receiverEntrance = receiverObject.getString("entrance")
                            }
                            var receiverFloor: Int? = null
                            if (!receiverObject.isNull("floor")) {
                                receiverFloor = receiverObject.getInt("floor")
                            }
                            var receiverApartmentNumber: Int? = null
                            if (!receiverObject.isNull("apartmentNumber")) {
                                receiverApartmentNumber = receiverObject.getInt("apartmentNumber")
                            }
                            val receiverGeneratedCityName = receiverObject.getString("generatedCityName")
                            val receiverCityId = receiverObject.getInt("generatedCityId")
                            var receiverDistrictId: Int? = null
                            if (!receiverObject.isNull("generatedDistrictId")) {
                                receiverDistrictId = receiverObject.getInt("generatedDistrictId")
                            }
                            var receiverStreetId: Int? = null
                            if (!receiverObject.isNull("generatedStreetId")) {
                                receiverStreetId = receiverObject.getInt("generatedStreetId")
                            }
                            // Required, like the sender's visualsOfficeName.
                            val receiverVisualsOfficeName = receiverObject.getString("visualsOfficeName")


                            // Positional as well. DeliveriesStepThreeParametersData takes name and
                            // telephone first, with no company-person slot.
                            deliveriesStepThreeParameters = DeliveriesStepThreeParametersData(
                                receiverName,
                                receiverTelephone,
                                receiverType,
                                receiverCity,
                                receiverPostCode,
                                receiverOfficeCode,
                                receiverDistrictName,
                                receiverStreetName,
                                receiverStreetNumber,
                                receiverBuildingNumber,
                                receiverEntrance,
                                receiverFloor,
                                receiverApartmentNumber,
                                receiverGeneratedCityName,
                                receiverCityId,
                                receiverDistrictId,
                                receiverStreetId,
                                receiverVisualsOfficeName
                            )
                        }


                        // Step four exists only when the parcel has an instructions object.
                        // Without one, payAfterAccept and payAfterTest are dropped along with it,
                        // because they only travel inside step four.
                        var deliveriesStepFourParameters: StepFourParametersData? = null
                        if (!parcel.isNull("instructions")) {
                            val instructions = parcel.getJSONObject("instructions")
                            var deliveriesStepFourParametersReturnInstructionsType: ReturnInstructionsTypeEnum? = null
                            if (!instructions.isNull("type")) {
                                // Maps the backend's type strings to ReturnInstructionsTypeEnum.
                                // An unknown string gives null, and a null type later makes
                                // isAddingRefusedInstructions false.
                                deliveriesStepFourParametersReturnInstructionsType = when (instructions.getString("type")) {
                                    "return_to_address" -> {
                                        ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS
                                    }
                                    "return_to_office" -> {
                                        ReturnInstructionsTypeEnum.RETURN_TO_OFFICE
                                    }
                                    "return_to_sender" -> {
                                        ReturnInstructionsTypeEnum.RETURN_TO_SENDER
                                    }
                                    "instruction" -> {
                                        ReturnInstructionsTypeEnum.PLAIN_TEXT
                                    }
                                    "contact" -> {
                                        ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }

                            // Payee data is built for all three return-style types. It is later
                            // exposed directly only for RETURN_TO_SENDER, while the address and
                            // office variants embed their own copy.
                            var deliveriesStepFourParametersReturnToSenderData: StepFourParametersReturnToSender? = null
                            if (listOf(
                                    ReturnInstructionsTypeEnum.RETURN_TO_SENDER, ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS, ReturnInstructionsTypeEnum.RETURN_TO_OFFICE
                                ).contains(deliveriesStepFourParametersReturnInstructionsType)
                            ) {
                                // Each payee defaults to RECEIVER and becomes SENDER only for the
                                // exact string "sender". For example, "Sender" or a missing key
                                // both give RECEIVER.
                                var deliveriesStepFourParametersReturnToSenderDeliveryPayee = PersonTypeEnum.RECEIVER
                                if (!instructions.isNull("deliveryPayee") && instructions.getString("deliveryPayee") == "sender") {
                                    deliveriesStepFourParametersReturnToSenderDeliveryPayee = PersonTypeEnum.SENDER
                                }

                                var deliveriesStepFourParametersReturnToSenderRejectionDeliveryPayee = PersonTypeEnum.RECEIVER
                                if (!instructions.isNull("rejectionDeliveryPayee") && instructions.getString("rejectionDeliveryPayee") == "sender") {
                                    deliveriesStepFourParametersReturnToSenderRejectionDeliveryPayee = PersonTypeEnum.SENDER
                                }
                                deliveriesStepFourParametersReturnToSenderData = StepFourParametersReturnToSender(
                                    deliveriesStepFourParametersReturnToSenderDeliveryPayee,
                                    deliveriesStepFourParametersReturnToSenderRejectionDeliveryPayee
                                )
                            }

                            // Filled only for RETURN_TO_ADDRESS. Required-looking text fields
                            // default to an empty string and numbers to 0, while the optional
                            // parts of the address stay null, so the resulting object is always
                            // constructible.
                            var deliveriesStepFourParametersReturnToAddressData: StepFourParametersReturnToAddressData? = null
                            if (ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS == deliveriesStepFourParametersReturnInstructionsType) {
                                var deliveriesStepFourParametersReturnToAddressName = ""
                                if (!instructions.isNull("name")) {
                                    deliveriesStepFourParametersReturnToAddressName = instructions.getString("name")
                                }
                                var deliveriesStepFourParametersReturnToAddressPhoneNumber = ""
                                if (!instructions.isNull("telephone")) {
                                    deliveriesStepFourParametersReturnToAddressPhoneNumber = instructions.getString("telephone")
                                }
                                var deliveriesStepFourParametersReturnToAddressCityName = ""
                                if (!instructions.isNull("cityName")) {
                                    deliveriesStepFourParametersReturnToAddressCityName = instructions.getString("cityName")
                                }
                                // A missing postCode becomes 0 rather than null. Code that reads
                                // the address data back cannot tell "absent" from a real 0.
                                var deliveriesStepFourParametersReturnToAddressPostCode = 0
                                if (!instructions.isNull("postCode")) {
                                    deliveriesStepFourParametersReturnToAddressPostCode = instructions.getInt("postCode")
                                }
                                var deliveriesStepFourParametersReturnToAddressDistrictName = ""
                                if (!instructions.isNull("districtName")) {
                                    deliveriesStepFourParametersReturnToAddressDistrictName = instructions.getString("districtName")
                                }
                                var deliveriesStepFourParametersReturnToAddressStreetName = ""
                                if (!instructions.isNull("streetName")) {
                                    deliveriesStepFourParametersReturnToAddressStreetName = instructions.getString("streetName")
                                }
                                var deliveriesStepFourParametersReturnToAddressStreetNumber = 0
                                if (!instructions.isNull("streetNumber")) {
                                    deliveriesStepFourParametersReturnToAddressStreetNumber = instructions.getInt("streetNumber")
                                }
                                var deliveriesStepFourParametersReturnToAddressBuildingNumber: Int? = null
                                if (!instructions.isNull("buildingNumber")) {
                                    deliveriesStepFourParametersReturnToAddressBuildingNumber = instructions.getInt("buildingNumber")
                                }
                                var deliveriesStepFourParametersReturnToAddressEntrance: String? = null
                                if (!instructions.isNull("entrance")) {
                                    deliveriesStepFourParametersReturnToAddressEntrance = instructions.getString("entrance")
                                }
                                var deliveriesStepFourParametersReturnToAddressFloor: Int? = null
                                if (!instructions.isNull("floor")) {
                                    deliveriesStepFourParametersReturnToAddressFloor = instructions.getInt("floor")
                                }
                                var deliveriesStepFourParametersReturnToAddressApartmentNumber: Int? = null
                                if (!instructions.isNull("apartmentNumber")) {
                                    deliveriesStepFourParametersReturnToAddressApartmentNumber = instructions.getInt("apartmentNumber")
                                }
                                var deliveriesStepFourParametersReturnToAddressOtherData: String? = null
                                if (!instructions.isNull("otherData")) {
                                    deliveriesStepFourParametersReturnToAddressOtherData = instructions.getString("otherData")
                                }
                                // For RETURN_TO_ADDRESS the payee block above has already run, so
                                // the left side is non-null here. The elvis default of two
                                // RECEIVERs only satisfies the non-null parameter type.
                                val deliveriesStepFourParametersReturnToAddressReturnToSenderData = deliveriesStepFourParametersReturnToSenderData
                                    ?: StepFourParametersReturnToSender(PersonTypeEnum.RECEIVER, PersonTypeEnum.RECEIVER)

                                // The generated city name defaults to an empty string, but the
                                // three generated ids stay null when absent, matching the nullable
                                // types of the constructor.
                                var deliveriesStepFourParametersReturnToAddressGeneratedCityName = ""
                                if (!instructions.isNull("generatedCityName")) {
                                    deliveriesStepFourParametersReturnToAddressGeneratedCityName = instructions.getString("generatedCityName")
                                }
                                var deliveriesStepFourParametersReturnToAddressGeneratedCityId: Int? = null
                                if (!instructions.isNull("generatedCityId")) {
                                    deliveriesStepFourParametersReturnToAddressGeneratedCityId = instructions.getInt("generatedCityId")
                                }
                                var deliveriesStepFourParametersReturnToAddressGeneratedDistrictId: Int? = null
                                if (!instructions.isNull("generatedDistrictId")) {
                                    deliveriesStepFourParametersReturnToAddressGeneratedDistrictId = instructions.getInt("generatedDistrictId")
                                }
                                var deliveriesStepFourParametersReturnToAddressGeneratedStreetId: Int? = null
                                if (!instructions.isNull("generatedStreetId")) {
                                    deliveriesStepFourParametersReturnToAddressGeneratedStreetId = instructions.getInt("generatedStreetId")
                                }

                                deliveriesStepFourParametersReturnToAddressData = StepFourParametersReturnToAddressData(
                                    deliveriesStepFourParametersReturnToAddressName,
                                    deliveriesStepFourParametersReturnToAddressPhoneNumber,
                                    deliveriesStepFourParametersReturnToAddressCityName,
                                    deliveriesStepFourParametersReturnToAddressPostCode,
                                    deliveriesStepFourParametersReturnToAddressDistrictName,
                                    deliveriesStepFourParametersReturnToAddressStreetName,
                                    deliveriesStepFourParametersReturnToAddressStreetNumber,
                                    deliveriesStepFourParametersReturnToAddressBuildingNumber,
                                    deliveriesStepFourParametersReturnToAddressEntrance,
                                    deliveriesStepFourParametersReturnToAddressFloor,
                                    deliveriesStepFourParametersReturnToAddressApartmentNumber,
                                    deliveriesStepFourParametersReturnToAddressOtherData,
                                    deliveriesStepFourParametersReturnToAddressReturnToSenderData,
                                    deliveriesStepFourParametersReturnToAddressGeneratedCityName,
                                    deliveriesStepFourParametersReturnToAddressGeneratedCityId,
                                    deliveriesStepFourParametersReturnToAddressGeneratedDistrictId,
                                    deliveriesStepFourParametersReturnToAddressGeneratedStreetId
                                )
                            }

                            var deliveriesStepFourParametersReturnToOfficeData: StepFourParametersReturnToOfficeData? = null
                            // Office return data mirrors the address variant with an office code
                            // in place of the street fields, and it reads no generated district or
                            // street ids.
                            if (ReturnInstructionsTypeEnum.RETURN_TO_OFFICE == deliveriesStepFourParametersReturnInstructionsType) {
                                var deliveriesStepFourParametersReturnToOfficeName = ""
                                if (!instructions.isNull("name")) {
                                    deliveriesStepFourParametersReturnToOfficeName = instructions.getString("name")
                                }
                                var deliveriesStepFourParametersReturnToOfficePhoneNumber = ""
                                if (!instructions.isNull("telephone")) {
                                    deliveriesStepFourParametersReturnToOfficePhoneNumber = instructions.getString("telephone")
                                }
                                var deliveriesStepFourParametersReturnToOfficeCityName = ""
                                if (!instructions.isNull("cityName")) {
                                    deliveriesStepFourParametersReturnToOfficeCityName = instructions.getString("cityName")
                                }
                                var deliveriesStepFourParametersReturnToOfficePostCode = 0
                                if (!instructions.isNull("postCode")) {
                                    deliveriesStepFourParametersReturnToOfficePostCode = instructions.getInt("postCode")
                                }
                                var deliveriesStepFourParametersReturnToOfficeCode: String? = null
                                if (!instructions.isNull("officeCode")) {
                                    deliveriesStepFourParametersReturnToOfficeCode = instructions.getString("officeCode")
                                }
                                // As with the address variant, the payee data is always present
                                // for RETURN_TO_OFFICE, and the fallback is never actually used.
                                val deliveriesStepFourParametersReturnToOfficeReturnToSenderData = deliveriesStepFourParametersReturnToSenderData
                                    ?: StepFourParametersReturnToSender(PersonTypeEnum.RECEIVER, PersonTypeEnum.RECEIVER)

                                var deliveriesStepFourParametersReturnToOfficeGeneratedCityName = ""
                                if (!instructions.isNull("generatedCityName")) {
                                    deliveriesStepFourParametersReturnToOfficeGeneratedCityName = instructions.getString("generatedCityName")
                                }
                                var deliveriesStepFourParametersReturnToOfficeGeneratedCityId: Int? = null
                                if (!instructions.isNull("generatedCityId")) {
                                    deliveriesStepFourParametersReturnToOfficeGeneratedCityId = instructions.getInt("generatedCityId")
                                }
                                // The office display name is not read from the response, so a
                                // reloaded office return always carries an empty visuals name.
                                val deliveriesStepFourParametersReturnToOfficeVisualsOfficeName = ""

                                deliveriesStepFourParametersReturnToOfficeData = StepFourParametersReturnToOfficeData(
                                    deliveriesStepFourParametersReturnToOfficeName,
                                    deliveriesStepFourParametersReturnToOfficePhoneNumber,
                                    deliveriesStepFourParametersReturnToOfficeCityName,
                                    deliveriesStepFourParametersReturnToOfficePostCode,
                                    deliveriesStepFourParametersReturnToOfficeCode,
                                    deliveriesStepFourParametersReturnToOfficeReturnToSenderData,
                                    deliveriesStepFourParametersReturnToOfficeGeneratedCityName,
                                    deliveriesStepFourParametersReturnToOfficeGeneratedCityId,
                                    deliveriesStepFourParametersReturnToOfficeVisualsOfficeName
                                )
                            }

                            // True for any recognised return type, including contact and
                            // plain-text instructions. Only an absent or unknown type gives false.
                            val deliveriesStepFourParametersIsAddingRefusedInstructions = (deliveriesStepFourParametersReturnInstructionsType != null)
                            var deliveriesStepFourParametersReturnInstructionsToSender: StepFourParametersReturnToSender? = null
                            // The top-level to-sender slot is filled only for RETURN_TO_SENDER.
                            // For address and office returns the same payee data lives inside
                            // their own objects instead.
                            if (ReturnInstructionsTypeEnum.RETURN_TO_SENDER == deliveriesStepFourParametersReturnInstructionsType) {
                                deliveriesStepFourParametersReturnInstructionsToSender = deliveriesStepFourParametersReturnToSenderData
                            }
                            val deliveriesStepFourParametersReturnInstructionsToAddressData = deliveriesStepFourParametersReturnToAddressData

                            val deliveriesStepFourParametersReturnInstructionsToOfficeData = deliveriesStepFourParametersReturnToOfficeData


                            // Contact and plain-text values are read only when the type matches. A
                            // telephoneOrEmail key sent with another type is ignored.
                            var deliveriesStepFourParametersReturnInstructionsTelephoneOrEmail: String? = null
                            if (ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL == deliveriesStepFourParametersReturnInstructionsType) {
                                if (!instructions.isNull("telephoneOrEmail")) {
                                    deliveriesStepFourParametersReturnInstructionsTelephoneOrEmail = instructions.getString("telephoneOrEmail")
                                }
                            }

                            var deliveriesStepFourParametersReturnInstructionsPlainText: String? = null
                            if (ReturnInstructionsTypeEnum.PLAIN_TEXT == deliveriesStepFourParametersReturnInstructionsType) {
                                if (!instructions.isNull("plainText")) {
                                    deliveriesStepFourParametersReturnInstructionsPlainText = instructions.getString("plainText")
                                }
                            }

                            // The receiver e-mail comes from parcel.senderServices rather than
                            // from instructions. It is still read only inside this block, so it is
                            // lost when instructions are missing.
                            var deliveriesStepFourParametersReceiverEmail: String? = null
                            if (!parcel.isNull("senderServices")) {
                                val senderServices = parcel.getJSONObject("senderServices")
                                if (!senderServices.isNull("emailOnDelivery")) {
                                    deliveriesStepFourParametersReceiverEmail = senderServices.getString("emailOnDelivery")
                                }
                            }

                            // Courier notes are independent of the return type and are read
                            // whenever present.
                            var deliveriesStepFourParametersInstructionsTowardsReceivingCourier: String? = null
                            if (!instructions.isNull("towardsReceivingCourier")) {
                                deliveriesStepFourParametersInstructionsTowardsReceivingCourier = instructions.getString("towardsReceivingCourier")
                            }

                            var deliveriesStepFourParametersInstructionsTowardsForwardingCourier: String? = null
                            if (!instructions.isNull("towardsForwardingCourier")) {
                                deliveriesStepFourParametersInstructionsTowardsForwardingCourier = instructions.getString("towardsForwardingCourier")
                            }

                            // The twelve positional arguments mirror StepFourParametersData's
                            // constructor, with the two shipment flags first.
                            deliveriesStepFourParameters = StepFourParametersData(
                                payAfterAccept,
                                payAfterTest,
                                deliveriesStepFourParametersIsAddingRefusedInstructions,
                                deliveriesStepFourParametersReturnInstructionsType,
                                deliveriesStepFourParametersReturnInstructionsToSender,
                                deliveriesStepFourParametersReturnInstructionsToAddressData,
                                deliveriesStepFourParametersReturnInstructionsToOfficeData,
                                deliveriesStepFourParametersReturnInstructionsTelephoneOrEmail,
                                deliveriesStepFourParametersReturnInstructionsPlainText,
                                deliveriesStepFourParametersReceiverEmail,
                                deliveriesStepFourParametersInstructionsTowardsReceivingCourier,
                                deliveriesStepFourParametersInstructionsTowardsForwardingCourier
                            )
                        }

                        // Step five needs both services and payment. If either is missing the
                        // whole step stays null, even when a courier request or a packing list is
                        // present.
                        var deliveriesStepFiveParameters: StepFiveParametersDataSerializable? = null
                        if (!parcel.isNull("services") && !parcel.isNull("payment")) {
                            val services = parcel.getJSONObject("services")
                            val payment = parcel.getJSONObject("payment")

                            // The time window comes from a separate courierRequest object. Either
                            // bound may be null independently.
                            var deliveriesStepFiveParametersRequestTimeFrom: String? = null
                            var deliveriesStepFiveParametersRequestTimeTo: String? = null
                            if (!parcel.isNull("courierRequest")) {
                                val courierRequest = parcel.getJSONObject("courierRequest")
                                if (!courierRequest.isNull("timeFrom")) {
                                    deliveriesStepFiveParametersRequestTimeFrom = courierRequest.getString("timeFrom")
                                }
                                if (!courierRequest.isNull("timeTo")) {
                                    deliveriesStepFiveParametersRequestTimeTo = courierRequest.getString("timeTo")
                                }
                            }
                            // Each packing-list row is stored as Triple(inventory number,
                            // description, Triple(weight, count, price)). buildOrderJSONObject
                            // reads it back by the same first, second and third positions.
                            val deliveriesStepFiveParametersPackingListArrayList: ArrayList<Triple<String, String, Triple<String, Int, String>>> = arrayListOf()
                            if (!parcel.isNull("packingList")) {
                                val packingListJSONArray = parcel.getJSONArray("packingList")
                                for (index in 0 until packingListJSONArray.length()) {
                                    // Each element must be an object. A non-object entry throws
                                    // and fails the whole parcel load.
                                    val packingListJSONObject = packingListJSONArray[index] as JSONObject
                                    var deliveriesStepFiveParametersInventoryNumber = ""
                                    if (!packingListJSONObject.isNull("inventory_number")) {
                                        deliveriesStepFiveParametersInventoryNumber = packingListJSONObject.getString("inventory_number")
                                    }
                                    var deliveriesStepFiveParametersDescription = ""
                                    if (!packingListJSONObject.isNull("description")) {
                                        deliveriesStepFiveParametersDescription = packingListJSONObject.getString("description")
                                    }
                                    var deliveriesStepFiveParametersWeight = ""
                                    if (!packingListJSONObject.isNull("weight")) {
                                        deliveriesStepFiveParametersWeight = packingListJSONObject.getString("weight")
                                    }
                                    // Count arrives as text and is parsed leniently. For example,
                                    // "3" gives 3, while "3.5", "" or a missing key give 0 instead
                                    // of throwing.
                                    var deliveriesStepFiveParametersItemsCount = 0
                                    if (!packingListJSONObject.isNull("count")) {
                                        val itemsCountString = packingListJSONObject.getString("count")
                                        itemsCountString.toIntOrNull()?.let {
                                            deliveriesStepFiveParametersItemsCount = itemsCountString.toInt()
                                        }
                                    }
                                    var deliveriesStepFiveParametersPrice = ""
                                    if (!packingListJSONObject.isNull("price")) {
                                        deliveriesStepFiveParametersPrice = packingListJSONObject.getString("price")
                                    }
                                    deliveriesStepFiveParametersPackingListArrayList.add(
                                        Triple(
                                            deliveriesStepFiveParametersInventoryNumber,
                                            deliveriesStepFiveParametersDescription,
                                            Triple(deliveriesStepFiveParametersWeight, deliveriesStepFiveParametersItemsCount, deliveriesStepFiveParametersPrice)
                                        )
                                    )
                                }
                            }
                            // The payer string is mapped by StepFiveParametersDataSerializable's
                            // own helper, and the key is required.
                            val deliveriesStepFiveParametersPayerTypeString = payment.getString("payer")
                            val deliveriesStepFiveParametersPayer = StepFiveParametersDataSerializable.Companion.getPayerTypeFromString(deliveriesStepFiveParametersPayerTypeString)


                            // These amounts are read as text and then parsed, so an empty or
                            // non-numeric value becomes null instead of throwing. For example,
                            // "12.50" gives 12.5f and "" gives null. A missing key still throws
                            // through getString.
                            val deliveriesStepFiveParametersReceiverShareSum = payment.getString("receiverShareSum").toFloatOrNull()
                            val deliveriesStepFiveParametersTotalAmount = payment.getString("totalAmount").toFloatOrNull()
                            val deliveriesStepFiveParametersCashOnDeliveryValue = services.getString("cashOnDeliveryValue").toFloatOrNull()
                            val deliveriesStepFiveParametersDeclaredValue = services.getString("declaredValue").toFloatOrNull()
                            // Required. org.json getBoolean accepts a real boolean or the strings
                            // "true" and "false".
                            val deliveriesStepFiveParametersSmsNotification = services.getBoolean("smsNotification")
                            var deliveriesStepFiveParametersAgreementNumber: String? = null
                            if (!services.isNull("agreementNumber")) {
                                deliveriesStepFiveParametersAgreementNumber = services.getString("agreementNumber")
                            }
                            var deliveriesStepFiveParametersInvoiceNumber: String? = null
                            if (!services.isNull("invoiceNumber")) {
                                deliveriesStepFiveParametersInvoiceNumber = services.getString("invoiceNumber")
                            }

                            // Day, month and year are parsed like count, but a non-numeric value
                            // leaves null rather than 0. For example, "07" gives 7 and "July"
                            // gives null.
                            var deliveriesStepFiveParametersInvoiceDay: Int? = null
                            if (!services.isNull("invoiceDay")) {
                                val invoiceDayString = services.getString("invoiceDay")
                                invoiceDayString.toIntOrNull()?.let {
                                    deliveriesStepFiveParametersInvoiceDay = invoiceDayString.toInt()
                                }
                            }

                            var deliveriesStepFiveParametersInvoiceMonth: Int? = null
                            if (!services.isNull("invoiceMonth")) {
                                val invoiceMonthString = services.getString("invoiceMonth")
                                invoiceMonthString.toIntOrNull()?.let {
                                    deliveriesStepFiveParametersInvoiceMonth = invoiceMonthString.toInt()
                                }
                            }

                            var deliveriesStepFiveParametersInvoiceYear: Int? = null
                            if (!services.isNull("invoiceYear")) {
                                val invoiceYearString = services.getString("invoiceYear")
                                invoiceYearString.toIntOrNull()?.let {
                                    deliveriesStepFiveParametersInvoiceYear = invoiceYearString.toInt()
                                }
                            }
                            // Positional arguments. The packing list is passed last, always
                            // non-null, and empty when the parcel has none.
                            deliveriesStepFiveParameters = StepFiveParametersDataSerializable(
                                deliveriesStepFiveParametersPayer,
                                deliveriesStepFiveParametersReceiverShareSum,
                                deliveriesStepFiveParametersTotalAmount,
                                deliveriesStepFiveParametersCashOnDeliveryValue,
                                deliveriesStepFiveParametersDeclaredValue,
                                deliveriesStepFiveParametersSmsNotification,
                                deliveriesStepFiveParametersRequestTimeFrom,
                                deliveriesStepFiveParametersRequestTimeTo,
                                deliveriesStepFiveParametersAgreementNumber,
                                deliveriesStepFiveParametersInvoiceNumber,
                                deliveriesStepFiveParametersInvoiceDay,
                                deliveriesStepFiveParametersInvoiceMonth,
                                deliveriesStepFiveParametersInvoiceYear,
                                deliveriesStepFiveParametersPackingListArrayList
                            )
                        }

                        // Posts all six parts together. Any step object may be null here, and only
                        // the loading number is guaranteed.
                        getByLoadingNumberMutableData.postValue(
                            Pair(
                                StepsParametersData(
                                    deliveriesStepsLoadingNumber,
                                    deliveriesStepOneParameters,
                                    deliveriesStepTwoParameters,
                                    deliveriesStepThreeParameters,
                                    deliveriesStepFourParameters,
                                    deliveriesStepFiveParameters
                                ), null
                            )
                        )
                        // Leaves the CRUD callback entirely, so the error branch is never reached
                        // for a handled success.
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getByLoadingNumber $errorCode e : " + e.toString())
                    getByLoadingNumberMutableData.postValue(Pair(null, errorMessage))
                    // Tags the report with the app error code and the slug and attaches both raw
                    // response values. The same report shape is repeated in every method's two
                    // catch blocks.
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        getByLoadingNumberMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getByLoadingNumber $errorCode e : " + e.toString())
                    getByLoadingNumberMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Deletes the parcel with the given loading number. On success the server's confirmation
     * message is posted as the result, not as an error.
     */
    fun delete(loadingNumber: String) {
        var errorMessage = "Вътрешна грешка [КОД D02]"
        var errorCode = "D02"
        var requestSlug = "/api/v3/deliveries/$loadingNumber"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.delete(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val deliveriesDeleteSuccessMessage = jsonValue.getString("message")
                        deleteMutableData.postValue(Pair(deliveriesDeleteSuccessMessage, null))
                        return@delete
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "delete $errorCode e : " + e.toString())
                    deleteMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@delete
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        deleteMutableData.postValue(Pair(null, errorMessage))
                        return@delete
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "delete $errorCode e : " + e.toString())
                    deleteMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@delete
                }
            }
        }
    }

    /**
     * Fetches the active and archived parcel totals for the logged-in user in a single request.
     */
    fun counters() {
        var errorMessage = "Вътрешна грешка [КОД D03]"
        var errorCode = "D03"
        var requestSlug = "/api/v3/deliveries/counts"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.read(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val countersMutableDataValue = ParcelCountersData(
                            jsonValue.getInt("active"), jsonValue.getInt("archive")
                        )
                        countersMutableData.postValue(Pair(countersMutableDataValue, null))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "counters $errorCode e : " + e.toString())
                    countersMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        countersMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "counters $errorCode e : " + e.toString())
                    countersMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Lists the user's parcels, one page per call. The defaults (active parcels, first page) send
     * no query parameters at all.
     */
    fun get(
        archived: Boolean = false,
        page: Int = 1
    ) {
        var errorMessage = "Вътрешна грешка [КОД D04]"
        var errorCode = "D04"
        var requestSlug = "/api/v3/deliveries/my"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        // Query keys are added only when they differ from the server's presumed defaults. For
        // example, get(true, 1) sends {"archive":true} and get(false, 3) sends {"page":3}.
        val params = JSONObject()
        if (archived) {
            params.put("archive", true)
        }
        if (page > 1) {
            params.put("page", page)
        }
        crud.read(requestSlug, userToken, null, params) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        if (!jsonValue.isNull("parcels")) {
                            val accounts: ArrayList<ParcelDataSerializable> = arrayListOf()
                            val accountJSONArray = jsonValue.getJSONArray("parcels")
                            for (index in 0 until accountJSONArray.length()) {
                                val accountJSONObject = accountJSONArray[index] as JSONObject

                                // Tracking events are parsed per parcel. finalizedTrackingData is
                                // required, and an empty array gives an empty list.
                                var tracking: ArrayList<ParcelTrackingDataSerializable> = arrayListOf()
                                val finalizedTrackingData = accountJSONObject.getJSONArray("finalizedTrackingData")
                                for (trackIndex in 0 until finalizedTrackingData.length()) {
                                    val trackObject = finalizedTrackingData[trackIndex] as JSONObject

                                    val event = trackObject.getString("event")
                                    val name = trackObject.getString("name")
                                    val date = trackObject.getString("date")
                                    tracking.add(ParcelTrackingDataSerializable(event, name, date))
                                }

                                accounts.add(
                                    ParcelDataSerializable(
                                        accountJSONObject.getString("loadingNumber"),
                                        accountJSONObject.getString("date"),
                                        ParcelDataSerializable.Companion.getPayerTypeFromString(accountJSONObject.getString("payer")),
                                        accountJSONObject.getString("description"),
                                        if (!accountJSONObject.isNull("cashOnDeliveryValue") && accountJSONObject.get("cashOnDeliveryValue").toString().toDoubleOrNull() != null) {
                                            accountJSONObject.getDouble("cashOnDeliveryValue")
                                        } else {
                                            0.0
                                        },
                                        accountJSONObject.getString("receiverName"),
                                        accountJSONObject.getString("receiverAddress"),
                                        accountJSONObject.getBoolean("isDelivered"),
                                        accountJSONObject.getBoolean("isWithdrawn"),
                                        accountJSONObject.getBoolean("isBeingDelivered"),
                                        accountJSONObject.getString("pdf"),
                                        tracking,
                                        accountJSONObject.getString("deliveryDate"),
                                        accountJSONObject.getDouble("deliveryPrice"),
                                        if (accountJSONObject.isNull("receiverShareSum")) {
                                            null
                                        } else {
                                            accountJSONObject.getDouble("receiverShareSum")
                                        },
                                        accountJSONObject.getString("phone"),
                                        accountJSONObject.getString("deliveryType")
                                    )
                                )
                            }

                            getAllParcelsMutableData.postValue(Pair(accounts, null))
                            return@read
                        } else if (!jsonValue.isNull("message")) {
                            val errorMessage = jsonValue.getString("message")
                            getAllParcelsMutableData.postValue(Pair(null, errorMessage))
                            return@read
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "get $errorCode e : " + e.toString())
                    getAllParcelsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        // The query params are logged as well, so a failing page or archive flag
                        // can be seen in the report.
                        log("Response query params object: $params")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        getAllParcelsMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "get $errorCode e : " + e.toString())
                    getAllParcelsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Response query params object: $params")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Loads one saved receiver by id for prefilling step three. This endpoint's fields can come
     * back as booleans or text instead of numbers, so most fields are checked several ways before
     * use.
     */
    fun viewReceiver(id: Int) {
        var errorMessage = "Вътрешна грешка [КОД D05]"
        var errorCode = "D05"
        var requestSlug = "/api/v3/deliveries/view_receiver/$id"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.read(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        if (!jsonValue.isNull("receiver")) {
                            val receiver = jsonValue.getJSONObject("receiver")
                            // The receiver counts as an office receiver only when office is
                            // non-null and not blank. For example, "" or " " give DOOR and "1234"
                            // gives OFFICE with that office code.
                            val deliveriesStepThreeParametersData = DeliveriesStepThreeParametersData(receiver.getString("name"), receiver.getString("telephone"), if (!receiver.isNull("office") && receiver.getString("office").length > 0 && !receiver.getString("office").isBlank()) {
                                DeliveriesParticipantTypeEnum.OFFICE
                            } else {
                                DeliveriesParticipantTypeEnum.DOOR
                            }, receiver.getString("city"), receiver.getInt("postCode"),

                                if (!receiver.isNull("office") && receiver.getString("office").length > 0 && !receiver.getString("office").isBlank()) {
                                    receiver.getString("office")
                                } else {
                                    null
                                },
                                if (!receiver.isNull("districtName")) {
                                    // The backend may send false in place of a missing name. A
                                    // boolean is mapped to null so that "false" never shows up as
                                    // a district.
                                    if (receiver.get("districtName") is Boolean) {
                                        null
                                    } else {
                                        receiver.getString("districtName")
                                    }
                                } else {
                                    null
                                },
                                if (!receiver.isNull("streetName")) {
                                    if (receiver.get("streetName") is Boolean) {
                                        null
                                    } else {
                                        receiver.getString("streetName")
                                    }
                                } else {
                                    null
                                }, if (receiver.getString("streetNumber").length > 0 && receiver.getString("streetNumber").toIntOrNull() != null) {
                                    receiver.getString("streetNumber").toInt()
                                } else {
                                    null
                                },
                                if (!receiver.isNull("buildingNumber") && receiver.getString("buildingNumber").length > 0 && !receiver.getString("buildingNumber").isBlank() && receiver.getString("buildingNumber").toIntOrNull() != null) {
                                    receiver.getString("buildingNumber").toInt()
                                } else {
                                    null
                                },
                                if (!receiver.isNull("entrance") && receiver.getString("entrance") != "false") {
                                    receiver.getString("entrance")
                                } else {
                                    null
                                },
                                if (!receiver.isNull("floor") && receiver.getString("floor").length > 0 && !receiver.getString("floor").isBlank() && receiver.getString("floor").toIntOrNull() != null) {
                                    receiver.getString("floor").toInt()
                                } else {
                                    null
                                },
                                if (!receiver.isNull("apartmentNumber") && receiver.getString("apartmentNumber").length > 0 && !receiver.getString("apartmentNumber").isBlank() && receiver.getString("apartmentNumber").toIntOrNull() != null) {
                                    receiver.getString("apartmentNumber").toInt()
                                } else {
                                    null
                                },
                                if (!receiver.isNull("generatedCityName")) {
                                    receiver.getString("generatedCityName")
                                } else {
                                    null
                                },
                                if (!receiver.isNull("cityId")) {
                                    receiver.getInt("cityId")
                                } else {
                                    null
                                },
                                if (!receiver.isNull("generatedDistrictId")) {
                                    // Booleans are screened out before getInt, which would
                                    // otherwise throw on false and fail the whole receiver.
                                    if (receiver.get("generatedDistrictId") is Boolean) {
                                        null
                                    } else {
                                        receiver.getInt("generatedDistrictId")
                                    }
                                } else {
                                    null
                                },
                                if (!receiver.isNull("generatedStreetId")) {
                                    if (receiver.get("generatedStreetId") is Boolean) {
                                        null
                                    } else {
                                        receiver.getInt("generatedStreetId")
                                    }
                                } else {
                                    null
                                },
                                null
                            )
                            viewReceiverMutableData.postValue(Pair(deliveriesStepThreeParametersData, null))
                            return@read
                        } else {
                            // An empty receiver gets its own fixed message instead of the coded
                            // fallback, and it is not reported to Crashlytics.
                            errorMessage = "Няма запаметени данни за приемач"
                            viewReceiverMutableData.postValue(Pair(null, errorMessage))
                            return@read
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiver $errorCode e : " + e.toString())
                    viewReceiverMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        viewReceiverMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiver $errorCode e : " + e.toString())
                    viewReceiverMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Loads the logged-in user's saved sender details for prefilling step two. The token is
     * attached when present, and a missing sender gets a fixed message.
     */
    fun viewSender() {
        var errorMessage = "Вътрешна грешка [КОД D06]"
        var errorCode = "D06"
        var requestSlug = "/api/v3/deliveries/view_sender"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.read(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        if (!jsonValue.isNull("sender")) {
                            val jsonObject = jsonValue.getJSONObject("sender")
                            val stepTwoParametersDataSerialaze = StepTwoParametersDataSerializable(
                                jsonObject.getString("name"),
                                if (!jsonObject.isNull("contact") && jsonObject.getString("contact") != "false") {
                                    jsonObject.getString("contact")
                                } else {
                                    null
                                },
                                jsonObject.getString("telephone"),
                                if (!jsonObject.isNull("office")) {
                                    DeliveriesParticipantTypeEnum.OFFICE
                                } else {
                                    DeliveriesParticipantTypeEnum.DOOR
                                },
                                jsonObject.getString("city"),
                                if (!jsonObject.isNull("postCode")) {
                                    jsonObject.getInt("postCode")
                                } else {
                                    0
                                },
                                if (!jsonObject.isNull("office")) {
                                    jsonObject.getString("office")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("districtName")) {
                                    jsonObject.getString("districtName")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("streetName")) {
                                    jsonObject.getString("streetName")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("streetNumber")) {
                                    jsonObject.getInt("streetNumber")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("buildingNumber") && jsonObject.get("buildingNumber").toString().toIntOrNull() != null) {
                                    jsonObject.getInt("buildingNumber")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("entrance")) {
                                    jsonObject.getString("entrance")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("floor")) {
                                    jsonObject.getInt("floor")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("apartmentNumber")) {
                                    jsonObject.getInt("apartmentNumber")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("generatedCityName")) {
                                    jsonObject.getString("generatedCityName")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("cityId")) {
                                    jsonObject.getInt("cityId")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("generatedDistrictId")) {
                                    jsonObject.getInt("generatedDistrictId")
                                } else {
                                    null
                                },
                                if (!jsonObject.isNull("generatedStreetId")) {
                                    jsonObject.getInt("generatedStreetId")
                                } else {
                                    null
                                },
                                null
                            )
                            viewSenderMutableData.postValue(Pair(stepTwoParametersDataSerialaze, null))
                            return@read
                        } else {
                            errorMessage = "Няма запаметени данни за изпращач"
                            viewSenderMutableData.postValue(Pair(null, errorMessage))
                            return@read
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewSender $errorCode e : " + e.toString())
                    viewSenderMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        viewSenderMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewSender $errorCode e : " + e.toString())
                    viewSenderMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Submits an order from a prepared body and posts the loading number that the server returns.
     */
    fun order(bodyParamsObject: JSONObject, deliveryId: Int?) {
        var errorMessage = "Вътрешна грешка [КОД D07]"
        var errorCode = "D07"
        var requestSlug = "/api/v3_1_0/deliveries/order"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val myMessage = JSONObject()
        // When deliveryId is given, {"delivery_id": id} is added under message. This changes the
        // caller's bodyParamsObject in place, so reusing the same object keeps that key for later
        // calls.
        deliveryId?.let { number ->
            myMessage.put("delivery_id", number)
            bodyParamsObject.put("message", myMessage)
        }
        // The path is written out again here and matches requestSlug, which is used only for the
        // Crashlytics key. Both need to change together.
        crud.create("/api/v3_1_0/deliveries/order", userToken, null, null, bodyParamsObject) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val loadingNumber = jsonValue.getString("loadingNumber")
                        orderMutableData.postValue(Pair(loadingNumber, null))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "order $errorCode e : " + e.toString())
                    orderMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        // Order reports also log the full request body, so the exact submitted
                        // fields can be checked.
                        log("Request body parameters: $bodyParamsObject")
                        recordException(e)
                    }
                    return@create
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        orderMutableData.postValue(Pair(null, errorMessage))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "order $errorCode e : " + e.toString())
                    orderMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request body parameters: $bodyParamsObject")
                        recordException(e)
                    }
                    return@create
                }
            }
        }
    }

    /**
     * Sends the full order payload to the server's validator without creating an order. Only
     * whether the server answered on the success side matters here.
     */
    fun validate(stepsParametersData: StepsParametersData) {
        var errorMessage = "Вътрешна грешка [КОД D08]"
        var errorCode = "D08"
        var requestSlug = "/api/v3_1_0/deliveries/validate"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        // Uses the same builder as an order body, so validation checks exactly what
        // buildOrderJSONObject would produce for these steps.
        val parameters = buildOrderJSONObject(
            stepsParametersData.stepOneParametersDataSerializable,
            stepsParametersData.stepTwoParametersDataSerializable,
            stepsParametersData.deliveriesStepThreeParametersData,
            stepsParametersData.stepFourParametersData,
            stepsParametersData.stepFiveParametersDataSerializable
        )
        crud.create("/api/v3_1_0/deliveries/validate", userToken, null, null, parameters) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    // The success body is not parsed at all. Any success reply, whatever its
                    // content, counts as valid.
                    validateMutableData.postValue(Pair(true, null))
                    return@create
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "validate $errorCode e : " + e.toString())
                    validateMutableData.postValue(Pair(false, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request body parameters: $parameters")
                        recordException(e)
                    }
                    return@create
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        // A rejected payload posts false with the server's message, which the
                        // caller can show as the reason.
                        validateMutableData.postValue(Pair(false, errorMessage))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "validate $errorCode e : " + e.toString())
                    validateMutableData.postValue(Pair(false, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request body parameters: $parameters")
                        recordException(e)
                    }
                    return@create
                }
            }
        }
    }

    /**
     * Asks the server for a price based on size, endpoints and services only.
     */
    fun calculate(stepsParametersData: StepsParametersData) {
        var errorMessage = "Вътрешна грешка [КОД D09]"
        var errorCode = "D09"
        var requestSlug = "/api/v3_1_0/deliveries/calculate"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        // Step four is not needed for pricing, so return instructions and pay-after flags are not
        // sent.
        val parameters = buildCalculateJSONObject(
            stepsParametersData.stepOneParametersDataSerializable,
            stepsParametersData.stepTwoParametersDataSerializable,
            stepsParametersData.deliveriesStepThreeParametersData,
            stepsParametersData.stepFiveParametersDataSerializable
        )
        crud.create("/api/v3_1_0/deliveries/calculate", userToken, null, null, parameters) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {

                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val price = jsonValue.getString("price")
                        calculateMutableData.postValue(Pair(price, null))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "calculate $errorCode e : " + e.toString())
                    calculateMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request body parameters: $parameters")
                        recordException(e)
                    }
                    return@create
                }
            } else if (error != null) {
                try {

                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        calculateMutableData.postValue(Pair(null, errorMessage))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "calculate $errorCode e : " + e.toString())
                    calculateMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request body parameters: $parameters")
                        recordException(e)
                    }
                    return@create
                }
            }
        }
    }

    /**
     * Searches cities, with their offices, by wildcard. No user token is sent, so the search works
     * while logged out.
     */
    fun getCitiesLocations(
        wildcard: String, type: String, direction: String
    ) {
        val errorMessage = "Вътрешна грешка [КОД D10]"
        var errorCode = "D10"
        var requestSlug = "/api/v3_1_0/deliveries/location/cities"
        // All three values are sent as given. The meaning of type and direction is up to the
        // server, and they are not checked here.
        val params = JSONObject()
        params.put("wildcard", wildcard)
        params.put("type", type)
        params.put("direction", direction)
        crud.read("/api/v3_1_0/deliveries/location/cities", null, null, params) { success, error ->
            var responseJson: Any?

            if (success != null) {
                try {
                    responseJson = success.nextValue()
                    responseJson?.let { jsonValue ->
                        val deliveriesCitiesArrayList: ArrayList<DeliveriesCityData> = arrayListOf()
                        // An object instead of an array throws here and becomes the D10 fallback.
                        val citiesJSONArray = jsonValue as JSONArray
                        for (index in 0 until citiesJSONArray.length()) {

                            val cityJSONObject = citiesJSONArray[index] as JSONObject


                            val officesArrayList: ArrayList<OfficeData> = arrayListOf()
                            // Every city must carry an offices array. An empty array gives a city
                            // with no offices.
                            val officesJSONArray = cityJSONObject.getJSONArray("offices")
                            for (officeIndex in 0 until officesJSONArray.length()) {
                                val officeJSONObject = officesJSONArray[officeIndex] as JSONObject
                                val office = OfficeData(
                                    officeJSONObject.getString("officeCode"), officeJSONObject.getString("name")
                                )

                                officesArrayList.add(office)
                            }

                            // Positional order: id, post code, short name, long name, offices.
                            val cityData = DeliveriesCityData(
                                cityJSONObject.getInt("id"),
                                cityJSONObject.getInt("postCode"),
                                cityJSONObject.getString("name"),
                                cityJSONObject.getString("longName"),
                                officesArrayList
                            )

                            deliveriesCitiesArrayList.add(cityData)
                        }
                        citiesLocationsMutableData.postValue(Pair(deliveriesCitiesArrayList, null))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getCitiesLocations $errorCode e : " + e.toString())
                    citiesLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue()
                    responseJson?.let { jsonValue ->
                        val errorMessage = (jsonValue as JSONObject).getString("message")
                        citiesLocationsMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getCitiesLocations $errorCode e : " + e.toString())
                    citiesLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Searches districts within one city by name. The call is anonymous like the other location
     * lookups, and the reply must be a bare array.
     */
    fun getDistrictsLocations(cityId: Int, districtName: String) {
        val errorMessage = "Вътрешна грешка [КОД D11]"
        var errorCode = "D11"
        var requestSlug = "/api/v3/deliveries/location/districts"
        val params = JSONObject()
        params.put("city_id", cityId)
        params.put("name", districtName)
        crud.read(requestSlug, null, null, params) { success, error ->
            var responseJson: Any?
            if (success != null) {
                try {
                    responseJson = success.nextValue()
                    responseJson?.let { jsonValue ->
                        val deliveriesDistrictArrayList: ArrayList<DistrictData> = arrayListOf()
                        // Parses {id, name} objects into DistrictData. The local names say
                        // streets, but the items are districts.
                        val streetsJSONArray = jsonValue as JSONArray
                        for (index in 0 until streetsJSONArray.length()) {

                            val streetJSONObject = streetsJSONArray[index] as JSONObject
                            val deliveriesDistrictData = DistrictData(
                                streetJSONObject.getInt("id"), streetJSONObject.getString("name")
                            )

                            deliveriesDistrictArrayList.add(deliveriesDistrictData)
                        }
                        districtsLocationsMutableData.postValue(Pair(deliveriesDistrictArrayList, null))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getDistrictsLocations $errorCode e : " + e.toString())
                    districtsLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue()
                    responseJson?.let { jsonValue ->
                        val errorMessage = (jsonValue as JSONObject).getString("message")
                        districtsLocationsMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getDistrictsLocations $errorCode e : " + e.toString())
                    districtsLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Searches streets within one city by name. It uses the same array-of-{id, name} reply shape
     * as the district lookup.
     */
    fun getStreetsLocations(cityId: Int, streetName: String) {
        val errorMessage = "Вътрешна грешка [КОД D12]"
        var errorCode = "D12"
        var requestSlug = "/api/v3/deliveries/location/streets"
        val params = JSONObject()
        params.put("city_id", cityId)
        params.put("name", streetName)
        crud.read(requestSlug, null, null, params) { success, error ->
            var responseJson: Any?
            if (success != null) {
                try {
                    responseJson = success.nextValue()
                    responseJson?.let { jsonValue ->
                        val deliveriesStreetArrayList: ArrayList<StreetData> = arrayListOf()
                        val streetsJSONArray = jsonValue as JSONArray
                        for (index in 0 until streetsJSONArray.length()) {
                            val streetJSONObject = streetsJSONArray[index] as JSONObject
                            val deliveriesStreetData = StreetData(
                                streetJSONObject.getInt("id"), streetJSONObject.getString("name")
                            )

                            deliveriesStreetArrayList.add(deliveriesStreetData)
                        }

                        streetsLocationsMutableData.postValue(Pair(deliveriesStreetArrayList, null))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getStreetsLocations $errorCode e : " + e.toString())
                    streetsLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue()
                    responseJson?.let { jsonValue ->
                        val errorMessage = (jsonValue as JSONObject).getString("message")
                        streetsLocationsMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getStreetsLocations $errorCode e : " + e.toString())
                    streetsLocationsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        log("Request query params: $params")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Asks the server to refresh one parcel's tracking through the update call with no body. It
     * posts the refreshed event list.
     */
    fun refreshTrackingData(loadingNumber: String) {
        val errorMessage = "Вътрешна грешка [КОД D13]"
        var errorCode = "D13"
        var requestSlug = "/api/v3/deliveries/refresh_tracking_data/$loadingNumber"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.update(requestSlug, userToken, null, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val parcelTrackingDataArrayList: ArrayList<ParcelTrackingDataSerializable> = arrayListOf()

                        // Required. An empty array gives an empty list, which observers receive as
                        // a successful result.
                        val parcelTrackingDataJSONArray = jsonValue.getJSONArray("trackingData")
                        for (index in 0 until parcelTrackingDataJSONArray.length()) {

                            val parcelTrackingDataJSONObject = parcelTrackingDataJSONArray[index] as JSONObject

                            val parcelTrackingData = ParcelTrackingDataSerializable(
                                parcelTrackingDataJSONObject.getString("event"),
                                parcelTrackingDataJSONObject.getString("name"),
                                parcelTrackingDataJSONObject.getString("date")
                            )

                            parcelTrackingDataArrayList.add(parcelTrackingData)
                        }

                        refreshTrackingDataMutableData.postValue(Pair(parcelTrackingDataArrayList, null))
                        return@update
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "refreshTrackingData $errorCode e : " + e.toString())
                    refreshTrackingDataMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@update
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        refreshTrackingDataMutableData.postValue(Pair(null, errorMessage))
                        return@update
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "refreshTrackingData $errorCode e : " + e.toString())
                    refreshTrackingDataMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@update
                }
            }
        }
    }

    /**
     * Fetches receivers matching a free-text query. Each suggestion becomes a full
     * DeliveriesStepThreeParametersData that can prefill step three.
     */
    fun viewReceiverSuggestions(query: String) {
        var errorMessage = "Вътрешна грешка [КОД D14]"
        var errorCode = "D14"
        var requestSlug = "/api/v3/deliveries/view_receiver_suggestions"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params = JSONObject()
        params.put("query", query)
        crud.read(requestSlug, userToken, null, params) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val deliveriesStepThreeParametersDataArrayList: ArrayList<DeliveriesStepThreeParametersData> = arrayListOf()
                        val suggestionsJSONArray = jsonValue.getJSONArray("suggestions")
                        for (index in 0 until suggestionsJSONArray.length()) {
                            val suggestionJSONObject = suggestionsJSONArray[index] as JSONObject
                            val name = suggestionJSONObject.getString("name")
                            val telephone = suggestionJSONObject.getString("telephone")
                            // A numeric type above 1 means OFFICE, and anything else DOOR. For
                            // example, 2 gives OFFICE and 1 or 0 give DOOR, so OTHER never comes
                            // from suggestions.
                            val type = if (suggestionJSONObject.getInt("type") > 1) {
                                DeliveriesParticipantTypeEnum.OFFICE
                            } else {
                                DeliveriesParticipantTypeEnum.DOOR
                            }
                            val city = suggestionJSONObject.getString("city")
                            val postCode = suggestionJSONObject.getInt("postCode")
                            val officeCode = if (!suggestionJSONObject.isNull("officeCode")) {
                                suggestionJSONObject.getString("officeCode")
                            } else {
                                null
                            }
                            val districtName = if (!suggestionJSONObject.isNull("districtName")) {
                                suggestionJSONObject.getString("districtName")
                            } else {
                                null
                            }
                            val streetName = if (!suggestionJSONObject.isNull("streetName")) {
                                suggestionJSONObject.getString("streetName")
                            } else {
                                null
                            }

                            // Numeric fields here use a plain getInt after the null check, so a
                            // text value like "12A" fails the whole suggestion list.
                            val streetNumber = if (!suggestionJSONObject.isNull("streetNumber")) {
                                suggestionJSONObject.getInt("streetNumber")
                            } else {
                                null
                            }
                            val buildingNumber = if (!suggestionJSONObject.isNull("buildingNumber")) {
                                suggestionJSONObject.getInt("buildingNumber")
                            } else {
                                null
                            }
                            val entrance = if (!suggestionJSONObject.isNull("entrance")) {
                                suggestionJSONObject.getString("entrance")
                            } else {
                                null
                            }
                            val floor = if (!suggestionJSONObject.isNull("floor")) {
                                suggestionJSONObject.getInt("floor")
                            } else {
                                null
                            }
                            val apartmentNumber = if (!suggestionJSONObject.isNull("apartmentNumber")) {
                                suggestionJSONObject.getInt("apartmentNumber")
                            } else {
                                null
                            }
                            val generatedCityName = if (!suggestionJSONObject.isNull("generatedCityName")) {
                                suggestionJSONObject.getString("generatedCityName")
                            } else {
                                null
                            }
                            // Read from cityId, as in viewReceiver, and stored as the generated
                            // city id.
                            val generatedCityId = if (!suggestionJSONObject.isNull("cityId")) {
                                suggestionJSONObject.getInt("cityId")
                            } else {
                                null
                            }
                            val generatedDistrictId = if (!suggestionJSONObject.isNull("generatedDistrictId")) {
                                suggestionJSONObject.getInt("generatedDistrictId")
                            } else {
                                null
                            }
                            val generatedStreetId = if (!suggestionJSONObject.isNull("generatedStreetId")) {
                                suggestionJSONObject.getInt("generatedStreetId")
                            } else {
                                null
                            }
                            // Suggestions carry no office display name, so an empty string is
                            // passed instead of null.
                            val visuals_office_name = ""
                            val deliveriesStepThreeParametersData = DeliveriesStepThreeParametersData(
                                name,
                                telephone,
                                type,
                                city,
                                postCode,
                                officeCode,
                                districtName,
                                streetName,
                                streetNumber,
                                buildingNumber,
                                entrance,
                                floor,
                                apartmentNumber,
                                generatedCityName,
                                generatedCityId,
                                generatedDistrictId,
                                generatedStreetId,
                                visuals_office_name
                            )

                            deliveriesStepThreeParametersDataArrayList.add(deliveriesStepThreeParametersData)
                        }
                        viewReceiverSuggestionsMutableData.postValue(Pair(deliveriesStepThreeParametersDataArrayList, null))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiverSuggestions $errorCode e : " + e.toString())
                    viewReceiverSuggestionsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        viewReceiverSuggestionsMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiverSuggestions $errorCode e : " + e.toString())
                    viewReceiverSuggestionsMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Sends a username and password to the server, which returns the matching client records and
     * their agreements. The credentials go in the request body of a create call, and the catch
     * blocks log the slug and the responses but not these params.
     */
    fun viewClientInformationViaEcontLogin(username: String, password: String) {
        val errorMessage = "Вътрешна грешка [КОД D15]"
        var errorCode = "D15"
        var requestSlug = "/api/v3/deliveries/view_client_information_via_econt_login"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params = JSONObject()
        params.put("username", username)
        params.put("password", password)
        crud.create(requestSlug, userToken, null, null, params) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val contentJSONArray = jsonValue.getJSONArray("content")
                        val result: ArrayList<Pair<String, ArrayList<AgreementData>>> = arrayListOf()
                        for (index in 0 until contentJSONArray.length()) {
                            val contentJSONObject = contentJSONArray[index] as JSONObject
                            val agreementsArrayList: ArrayList<AgreementData> = arrayListOf()
                            // Agreements are optional per client. Without the key the client is
                            // still listed with an empty agreement list.
                            if (!contentJSONObject.isNull("agreements")) {
                                val agreementsJSONArray = contentJSONObject.getJSONArray("agreements")
                                for (agreementIndex in 0 until agreementsJSONArray.length()) {
                                    val agreementJSONObject = agreementsJSONArray[agreementIndex] as JSONObject
                                    // Each agreement needs its number and both flags. A missing
                                    // flag fails the whole lookup.
                                    val agreementData = AgreementData(
                                        agreementJSONObject.getString("number"), agreementJSONObject.getBoolean("isBank"), agreementJSONObject.getBoolean("isDepartmentNumberDefined")
                                    )
                                    agreementsArrayList.add(agreementData)
                                }
                            }

                            val element = Pair(
                                contentJSONObject.getString("client"), agreementsArrayList
                            )

                            result.add(element)
                        }

                        viewClientInformationViaEcontLoginMutableData.postValue(Pair(result, null))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewClientInformationViaEcontLogin $errorCode e : " + e.toString())
                    viewClientInformationViaEcontLoginMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@create
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        viewClientInformationViaEcontLoginMutableData.postValue(Pair(null, errorMessage))
                        return@create
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewClientInformationViaEcontLogin $errorCode e : " + e.toString())
                    viewClientInformationViaEcontLoginMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@create
                }
            }
        }
    }

    /**
     * Loads the receiver from the user's most recent delivery for prefilling step three. It is
     * parsed more defensively than viewReceiver, because numbers may come back as text.
     */
    fun viewReceiverLast() {
        var errorMessage = "Вътрешна грешка [КОД D16]"
        var errorCode = "D16"
        var requestSlug = "/api/v3/deliveries/view_receiver_last"
        val userToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        crud.read(requestSlug, userToken, null, null) { success, error ->
            var responseJson: JSONObject?
            if (success != null) {
                try {
                    responseJson = success.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        if (!jsonValue.isNull("receiver")) {
                            val receiverJSONObject = jsonValue.getJSONObject("receiver")
                            val currentDeliveriesStepThreeParametersData = DeliveriesStepThreeParametersData(
                                receiverJSONObject.getString("name"),
                                receiverJSONObject.getString("telephone"),
                                when (receiverJSONObject.getInt("type")) {
                                    1 -> {
                                        DeliveriesParticipantTypeEnum.DOOR
                                    }
                                    2 -> {
                                        DeliveriesParticipantTypeEnum.OFFICE
                                    }
                                    else -> {
                                        DeliveriesParticipantTypeEnum.OTHER
                                    }
                                },
                                receiverJSONObject.getString("city"),
                                receiverJSONObject.getInt("postCode"),
                                if (!receiverJSONObject.isNull("office")) {
                                    receiverJSONObject.getString("office")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("districtName")) {
                                    receiverJSONObject.getString("districtName")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("streetName")) {
                                    receiverJSONObject.getString("streetName")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("streetNumber")) {
                                    // Numeric text is accepted and anything else becomes null. For
                                    // example, "15" gives 15 and "15A" gives null.
                                    if (receiverJSONObject.getString("streetNumber").toIntOrNull() == null) {
                                        null
                                    } else {
                                        receiverJSONObject.getString("streetNumber").toInt()
                                    }
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("buildingNumber") && receiverJSONObject.getString("buildingNumber").length > 0 && !receiverJSONObject.getString("buildingNumber").isBlank() && receiverJSONObject.getString("buildingNumber").toIntOrNull() != null) {
                                    receiverJSONObject.getString("buildingNumber").toInt()
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("entrance") && receiverJSONObject.getString("entrance") != "false") {
                                    receiverJSONObject.getString("entrance")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("floor") && receiverJSONObject.getString("floor").length > 0 && !receiverJSONObject.getString("floor").isBlank() && receiverJSONObject.getString("floor").toIntOrNull() != null) {
                                    receiverJSONObject.getString("floor").toInt()
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("apartmentNumber") && receiverJSONObject.getString("apartmentNumber").length > 0 && !receiverJSONObject.getString("apartmentNumber").isBlank() && receiverJSONObject.getString("apartmentNumber").toIntOrNull() != null) {
                                    receiverJSONObject.getString("apartmentNumber").toInt()
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("generatedCityName")) {
                                    receiverJSONObject.getString("generatedCityName")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("cityId")) {
                                    receiverJSONObject.getInt("cityId")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("generatedDistrictId") && receiverJSONObject.getString("generatedDistrictId").length > 0 && !receiverJSONObject.getString("generatedDistrictId").isBlank() && receiverJSONObject.getString("generatedDistrictId").toIntOrNull() != null) {
                                    receiverJSONObject.getInt("generatedDistrictId")
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("generatedStreetId")) {
                                    if (receiverJSONObject.getString("generatedStreetId").toIntOrNull() == null) {
                                        null
                                    } else {
                                        receiverJSONObject.getInt("generatedStreetId")
                                    }
                                } else {
                                    null
                                },
                                if (!receiverJSONObject.isNull("visualsOfficeName")) {
                                    receiverJSONObject.getString("visualsOfficeName")
                                } else {
                                    null
                                }
                            )

                            viewReceiverLastMutableData.postValue(Pair(currentDeliveriesStepThreeParametersData, null))
                            return@read
                        } else {
                            errorMessage = "Няма запаметени данни за приемач"
                            viewReceiverLastMutableData.postValue(Pair(null, errorMessage))
                            return@read
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiverLast $errorCode e : " + e.toString())
                    viewReceiverLastMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            } else if (error != null) {
                try {
                    responseJson = error.nextValue() as JSONObject
                    responseJson?.let { jsonValue ->
                        val errorMessage = jsonValue.getString("message")
                        viewReceiverLastMutableData.postValue(Pair(null, errorMessage))
                        return@read
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewReceiverLast $errorCode e : " + e.toString())
                    viewReceiverLastMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", errorCode)
                        setCustomKey("request_slug", requestSlug)
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                    return@read
                }
            }
        }
    }

    /**
     * Builds the full order body: the calculate body plus description, pay-after flags, sender and
     * receiver contact and address details, return instructions, payment, courier window, sender
     * services, invoice data and packing list. Any step may be null, and its section then stays as
     * whatever the calculate body put there, or empty. validate uses it, and callers can reuse it
     * to build the body they pass to order.
     */
    fun buildOrderJSONObject(
        stepOneParametersDataSerializable: StepOneParametersDataSerializable?,
        stepTwoParametersDataSerializable: StepTwoParametersDataSerializable?,
        deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData?,
        stepFourParametersData: StepFourParametersData?,
        stepFiveParametersDataSerializable: StepFiveParametersDataSerializable?
    ): JSONObject {
        // Starting from the calculate body keeps the shared fields identical between pricing and
        // ordering. This builder only adds to the nested objects.
        val root = buildCalculateJSONObject(stepOneParametersDataSerializable, stepTwoParametersDataSerializable, deliveriesStepThreeParametersData, stepFiveParametersDataSerializable)

        // getJSONObject returns the nested object itself, so the puts below change root directly.
        // The re-put at the end stores the same instance again.
        val shipment = root.getJSONObject("shipment")
        stepOneParametersDataSerializable?.let { parameters ->
            shipment.put("description", parameters.description)
        }

        // Step four's flags are written into shipment, which is where getByLoadingNumber reads
        // them back from.
        stepFourParametersData?.let { parameters ->
            shipment.put("pay_after_accept", parameters.payAfterAccept)
            shipment.put("pay_after_test", parameters.payAfterTest)
        }

        val sender = root.getJSONObject("sender")
        // With org.json, putting a null value removes the key. A null company person, district or
        // floor is therefore simply left out of the body instead of being sent as null.
        stepTwoParametersDataSerializable?.let { parameters ->
            sender.put("authorized_company_person", parameters.authorizedCompanyPerson)
            sender.put("telephone", parameters.telephone)
            sender.put("generated_city_name", parameters.generatedCityName)
            sender.put("generated_city_id", parameters.generatedCityId)
            // Door participants get full address fields and office participants get only the
            // display name. OTHER receives neither, although the calculate body already labelled
            // it "office".
            if (DeliveriesParticipantTypeEnum.DOOR == parameters.type) {
                sender.put("district_name", parameters.districtName)
                sender.put("street_name", parameters.streetName)
                sender.put("street_number", parameters.streetNumber)
                sender.put("building_number", parameters.buildingNumber)
                sender.put("entrance", parameters.entrance)
                sender.put("floor", parameters.floor)
                sender.put("apartment_number", parameters.apartmentNumber)
                sender.put("generated_district_id", parameters.generatedDistrictId)
                sender.put("generated_street_id", parameters.generatedStreetId)
            } else if (DeliveriesParticipantTypeEnum.OFFICE == parameters.type) {
                sender.put("visuals_office_name", parameters.visualsOfficeName)
            }
        }

        // The receiver name is added here because the calculate body sends only type, city and
        // post code for the receiver.
        val receiver = root.getJSONObject("receiver")
        deliveriesStepThreeParametersData?.let { parameters ->
            receiver.put("name", parameters.name)
            receiver.put("telephone", parameters.telephone)
            receiver.put("generated_city_name", parameters.generatedCityName)
            receiver.put("generated_city_id", parameters.generatedCityId)
            if (DeliveriesParticipantTypeEnum.DOOR == parameters.type) {
                receiver.put("district_name", parameters.districtName)
                receiver.put("street_name", parameters.streetName)
                receiver.put("street_number", parameters.streetNumber)
                receiver.put("building_number", parameters.buildingNumber)
                receiver.put("entrance", parameters.entrance)
                receiver.put("floor", parameters.floor)
                receiver.put("apartment_number", parameters.apartmentNumber)
                receiver.put("generated_district_id", parameters.generatedDistrictId)
                receiver.put("generated_street_id", parameters.generatedStreetId)
            } else if (DeliveriesParticipantTypeEnum.OFFICE == parameters.type) {
                receiver.put("visuals_office_name", parameters.visualsOfficeName)
            }
        }

        // Both objects start empty and are always attached to root, so the body carries {} when
        // step four adds nothing.
        val senderServices = JSONObject()
        val instructions = JSONObject()
        stepFourParametersData?.let { parameters ->
            if (parameters.isAddingRefusedInstructions) {
                when {
                    // Payees are sent as lowercase "sender" or "receiver", the same strings that
                    // getByLoadingNumber parses back.
                    parameters.returnInstructionsType == ReturnInstructionsTypeEnum.RETURN_TO_SENDER && parameters.returnInstructionsToSender != null -> {
                        parameters.returnInstructionsToSender.let { returnInstructionsToSender ->
                            instructions.put("type", "return_to_sender")
                            instructions.put(
                                "delivery_payee", if (returnInstructionsToSender.deliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                            instructions.put(
                                "rejection_delivery_payee", if (returnInstructionsToSender.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                        }
                    }
                    parameters.returnInstructionsType == ReturnInstructionsTypeEnum.RETURN_TO_ADDRESS && parameters.returnInstructionsToAddressData != null -> {
                        parameters.returnInstructionsToAddressData.let { returnInstructionsToAddressData ->
                            instructions.put("type", "return_to_address")
                            instructions.put("name", returnInstructionsToAddressData.name)
                            instructions.put("telephone", returnInstructionsToAddressData.phoneNumber)
                            instructions.put("city_name", returnInstructionsToAddressData.cityName)
                            instructions.put("post_code", returnInstructionsToAddressData.postCode)
                            instructions.put("district_name", returnInstructionsToAddressData.districtName)
                            instructions.put("street_name", returnInstructionsToAddressData.streetName)
                            instructions.put("street_number", returnInstructionsToAddressData.streetNumber)
                            instructions.put("building_number", returnInstructionsToAddressData.buildingNumber)
                            instructions.put("entrance", returnInstructionsToAddressData.entrance)
                            instructions.put("floor", returnInstructionsToAddressData.floor)
                            instructions.put("apartment_number", returnInstructionsToAddressData.apartmentNumber)
                            instructions.put("other_data", returnInstructionsToAddressData.otherData)
                            instructions.put(
                                "delivery_payee", if (returnInstructionsToAddressData.returnToSenderData.deliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                            instructions.put(
                                "rejection_delivery_payee", if (returnInstructionsToAddressData.returnToSenderData.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                            instructions.put("generated_city_name", returnInstructionsToAddressData.generatedCityName)
                            instructions.put("generated_city_id", returnInstructionsToAddressData.generatedCityId)
                            instructions.put("generated_district_id", returnInstructionsToAddressData.generatedDistrictId)
                            instructions.put("generated_street_id", returnInstructionsToAddressData.generatedStreetId)
                        }
                    }
                    parameters.returnInstructionsType == ReturnInstructionsTypeEnum.RETURN_TO_OFFICE && parameters.returnInstructionsToOfficeData != null -> {
                        parameters.returnInstructionsToOfficeData.let { returnInstructionsToOfficeData ->
                            instructions.put("type", "return_to_office")
                            instructions.put("name", returnInstructionsToOfficeData.name)
                            instructions.put("telephone", returnInstructionsToOfficeData.phoneNumber)
                            instructions.put("city_name", returnInstructionsToOfficeData.cityName)
                            instructions.put("post_code", returnInstructionsToOfficeData.postCode)
                            instructions.put("office_code", returnInstructionsToOfficeData.officeCode)
                            instructions.put(
                                "delivery_payee", if (returnInstructionsToOfficeData.returnToSenderData.deliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                            instructions.put(
                                "rejection_delivery_payee", if (returnInstructionsToOfficeData.returnToSenderData.rejectionDeliveryPayee == PersonTypeEnum.SENDER) {
                                    "sender"
                                } else {
                                    "receiver"
                                }
                            )
                            instructions.put("generated_city_name", returnInstructionsToOfficeData.generatedCityName)
                            instructions.put("generated_city_id", returnInstructionsToOfficeData.generatedCityId)
                            instructions.put("visuals_office_name", returnInstructionsToOfficeData.visualsOfficeName)
                        }
                    }
                    // Contact and plain-text instructions use the type strings "contact" and
                    // "instruction", again matching the names that getByLoadingNumber maps back.
                    parameters.returnInstructionsType == ReturnInstructionsTypeEnum.TELEPHONE_OR_EMAIL && parameters.returnInstructionsTelephoneOrEmail != null -> {
                        instructions.put("type", "contact")
                        instructions.put("telephone_or_email", parameters.returnInstructionsTelephoneOrEmail)
                    }
                    parameters.returnInstructionsType == ReturnInstructionsTypeEnum.PLAIN_TEXT && parameters.returnInstructionsPlainText != null -> {
                        instructions.put("type", "instruction")
                        instructions.put("plain_text", parameters.returnInstructionsPlainText)
                    }
                }
            }
            // Courier notes are sent only when non-empty. An empty string is skipped rather than
            // sent as "", and a null never reaches put.
            parameters.instructionsTowardsReceivingCourier?.let { towardsReceivingCourier ->
                if (towardsReceivingCourier.isNotEmpty()) {
                    instructions.put("towards_receiving_courier", parameters.instructionsTowardsReceivingCourier)
                }
            }
            parameters.instructionsTowardsForwardingCourier?.let { towardsForwardingCourier ->
                if (towardsForwardingCourier.isNotEmpty()) {
                    instructions.put("towards_forwarding_courier", parameters.instructionsTowardsForwardingCourier)
                }
            }
            // The receiver e-mail goes under sender_services, not instructions, matching where it
            // is read from on load.
            parameters.receiverEmail?.let { receiverEmail ->
                if (receiverEmail.isNotEmpty()) {
                    senderServices.put("email_on_delivery", parameters.receiverEmail)
                }
            }
        }

        val payment = JSONObject()
        val courierRequest = JSONObject()
        val packingList = JSONArray()
        // Payment, courier request and packing list stay empty when step five is null, but they
        // are still attached to root at the end.
        stepFiveParametersDataSerializable?.let { parameters ->
            payment.put(
                "payer", if (PayerTypeEnum.SENDER == parameters.payer) {
                    "SENDER"
                } else if (PayerTypeEnum.RECEIVER == parameters.payer) {
                    "RECEIVER"
                } else {
                    "custom"
                }
            )
            payment.put("total_amount", parameters.totalAmount)
            // Both branches send receiverShareSum as payer_amount, so SENDER, RECEIVER and CUSTOM
            // payers all carry it. A null share drops the key.
            if (PayerTypeEnum.CUSTOM == parameters.payer) {
                payment.put("payer_amount", parameters.receiverShareSum)
            } else if (PayerTypeEnum.RECEIVER == parameters.payer || PayerTypeEnum.SENDER == parameters.payer) {
                payment.put("payer_amount", parameters.receiverShareSum)
            }

            // A courier pickup window is sent only for a door sender with both times set. An
            // office sender or a half-filled window sends an empty courier_request.
            if (stepTwoParametersDataSerializable != null && stepTwoParametersDataSerializable.type == DeliveriesParticipantTypeEnum.DOOR && parameters.requestTimeFrom != null && parameters.requestTimeTo != null) {
                courierRequest.put("time_from", parameters.requestTimeFrom)
                courierRequest.put("time_to", parameters.requestTimeTo)
            }

            // Invoice fields and the packing list are added only when an agreement number exists.
            // Without one the packing list is sent as an empty array even if rows were entered.
            parameters.agreementNumber?.let {
                // This is the services object that buildCalculateJSONObject already filled with
                // amounts and the agreement number, so the invoice keys sit beside them.
                val services = root.getJSONObject("services")

                parameters.invoiceNumber?.let {
                    services.put("invoice_number", parameters.invoiceNumber)
                }

                parameters.invoiceDay?.let {
                    services.put("invoice_day", parameters.invoiceDay)
                }

                parameters.invoiceMonth?.let {
                    services.put("invoice_month", parameters.invoiceMonth)
                }

                parameters.invoiceYear?.let {
                    services.put("invoice_year", parameters.invoiceYear)
                }

                root.put("services", services)
                parameters.packingList?.let { packingListArrayList ->
                    for (packingListArrayListElement in packingListArrayList) {
                        val packingListElement = JSONObject()

                        // Unpacks the nested Triple in the order getByLoadingNumber packed it:
                        // inventory number, description, then weight, count and price.
                        packingListElement.put("inventory_number", packingListArrayListElement.first)
                        packingListElement.put("description", packingListArrayListElement.second)
                        packingListElement.put("weight", packingListArrayListElement.third.first)
                        packingListElement.put("count", packingListArrayListElement.third.second)
                        packingListElement.put("price", packingListArrayListElement.third.third)
                        packingList.put(packingListElement)
                    }
                }
            }
        }

        // Re-attaching shipment, sender and receiver replaces each with the same instance, so no
        // data is lost. New sections are added under snake_case keys.
        root.put("payment", payment)
        root.put("shipment", shipment)
        root.put("instructions", instructions)
        root.put("sender", sender)
        root.put("receiver", receiver)
        root.put("courier_request", courierRequest)
        root.put("sender_services", senderServices)
        root.put("packing_list", packingList)

        return root
    }

    /**
     * Builds the smaller body that pricing needs: dimensions, endpoint types and locations, and
     * service values. It is private and also serves as the base of buildOrderJSONObject.
     */
    private fun buildCalculateJSONObject(
        stepOneParametersDataSerializable: StepOneParametersDataSerializable?,
        stepTwoParametersDataSerializable: StepTwoParametersDataSerializable?,
        deliveriesStepThreeParametersData: DeliveriesStepThreeParametersData?,
        stepFiveParametersDataSerializable: StepFiveParametersDataSerializable?
    ): JSONObject {
        val root = JSONObject()

        val shipment = JSONObject()
        // Items count and weight are always sent when step one exists. Each dimension is added
        // only when set, so a null length leaves the key out rather than sending null.
        stepOneParametersDataSerializable?.let { parameters ->
            shipment.put("items_count", parameters.itemsCount)
            shipment.put("weight", parameters.weight)
            parameters.length?.let {
                shipment.put("length", parameters.length)
            }
            parameters.width?.let {
                shipment.put("width", parameters.width)
            }
            parameters.height?.let {
                shipment.put("height", parameters.height)
            }
        }

        val sender = JSONObject()
        stepTwoParametersDataSerializable?.let { parameters ->
            sender.put("type", if (parameters.type == DeliveriesParticipantTypeEnum.DOOR) "door" else "office")
            sender.put("name", parameters.name)
            sender.put("city", parameters.city)
            sender.put("post_code", parameters.postCode)
            if (parameters.type == DeliveriesParticipantTypeEnum.OFFICE) {
                sender.put("office_code", parameters.officeCode)
            }
        }

        val receiver = JSONObject()
        // The receiver gets no name here, because the price does not depend on it.
        // buildOrderJSONObject adds it for orders.
        deliveriesStepThreeParametersData?.let { parameters ->
            receiver.put("type", if (parameters.type == DeliveriesParticipantTypeEnum.DOOR) "door" else "office")
            receiver.put("city", parameters.city)
            receiver.put("post_code", parameters.postCode)
            if (parameters.type == DeliveriesParticipantTypeEnum.OFFICE) {
                receiver.put("office_code", parameters.officeCode)
            }
        }

        // Cash-on-delivery and declared values may be null, and a null removes the key, since
        // org.json put drops null values. sms_notifications is always present when step five
        // exists.
        val services = JSONObject()
        stepFiveParametersDataSerializable?.let { parameters ->
            services.put("cash_on_delivery_value", parameters.cashOnDeliveryValue)
            services.put("declared_value", parameters.declaredValue)
            services.put("sms_notifications", parameters.smsNotification)
            parameters.agreementNumber?.let {
                services.put("agreement_number", parameters.agreementNumber)
            }
        }

        // Each section is attached even when its step was null, so the server always receives
        // these four keys, possibly as {}.
        root.put("shipment", shipment)
        root.put("services", services)
        root.put("sender", sender)
        root.put("receiver", receiver)

        return root
    }
}
