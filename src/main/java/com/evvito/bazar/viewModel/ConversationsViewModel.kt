/*
 * Sends the conversation and messaging requests of the remote API and turns each reply into data
 * for the UI. Every public method builds a JSON body, sends it through crud with a USER token when
 * loginTokenIO reports a login, and reads the reply inside a callback. No method returns a result:
 * each posts into its own MutableLiveData field a pair that holds either data or an error text, so
 * screens observe those fields and may call the methods in any order. In every callback, any
 * exception posts a fixed message tagged with a code from C01 to C10 and is recorded to
 * Crashlytics with the reply and the inputs.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import com.evvito.bazar.entity.DeliveriesStepThreeParametersData
import com.evvito.bazar.entity.conversations.ConversationData
import com.evvito.bazar.entity.conversations.ConversationFilesData
import com.evvito.bazar.entity.conversations.ConversationMessageData
import com.evvito.bazar.entity.conversations.ConversationsCountData
import com.evvito.bazar.entity.conversations.ConversationsListData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO

import org.json.JSONArray
import org.json.JSONObject

/**
 * Context is used only to build crud and loginTokenIO. It is not kept as a property of this class.
 */
class ConversationsViewModel(context: Context) : ViewModel() {
    /**
     * Shared by all methods. Each call passes its own path, auth pair, body and callback, so no
     * per-request state is stored on this object.
     */
    private val crud = CRUD(context)
    /**
     * Checked on every request rather than once, so a login or logout between calls changes which
     * requests carry the USER token. When isLoggedIn() is false, the auth argument is null.
     */
    private val loginTokenIO = LoginTokenIO(context.filesDir)

    /**
     * Filled by createMessage. First is true only when the server replied with success, and false
     * on a server failure or a local parse error. Second is the text to show in either case.
     */
    val createMessageResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    /**
     * Filled by getConversation. On a server failure or a parse error the data part is null, and
     * second holds the server message or the C02 text.
     */
    val getConversationResponseMutableData =
        MutableLiveData<Pair<ConversationData?, String?>>() //if no error than the error part is null
    /**
     * Filled by conversationsCount. It holds either the six counters or an error string, never
     * both.
     */
    val conversationsCountResponseMutableData =
        MutableLiveData<Pair<ConversationsCountData?, String?>>() //if no error than the error part is null
    /**
     * Filled by getConversationsWithParams, with the inner pair ordered (received, sent). Unlike
     * the other fields, the error part is a whole JSONObject. On a server failure the data part is
     * a pair of empty lists rather than null, so observers must test the error part first.
     */
    val conversationsResponseMutableData =
        MutableLiveData<Pair<Pair<ArrayList<ConversationsListData>, ArrayList<ConversationsListData>>?, JSONObject?>>() //if no error than the error part is null
    /**
     * Filled by toggleImportant. The inner pair is (bookmarked state returned by the server,
     * message).
     */
    val conversationToggleImportantResponseMutableData =
        MutableLiveData<Pair<Pair<Boolean, String>?, String?>>() //if no error than the error part is null
    /**
     * Filled by commandConversation. The inner pair is (message, command echoed by the server), in
     * that order.
     */
    val commandConversationResponseMutableData =
        MutableLiveData<Pair<Pair<String, String>?, String?>>() //if no error than the error part is null
    /**
     * Filled by toggleBlockUser. The inner pair is (isBlocked returned by the server, message).
     */
    val toggleBlockUserResponseMutableData =
        MutableLiveData<Pair<Pair<Boolean, String>?, String?>>() //if no error than the error part is null
    /**
     * Filled by batchActionsConversations. It holds true with the server message on success, and
     * false with the server message or the C08 text otherwise.
     */
    val batchActionsConversationsResponseMutableData =
        MutableLiveData<Pair<Boolean, String>>()
    /**
     * Filled only by batchBookmarkToggle. It holds true with the server message on success, and
     * false with the failure message or the C09 text otherwise.
     */
    val batchToggleImportantConversationsResponseMutableData =
        MutableLiveData<Pair<Boolean, String>>()

    /**
     * Filled by setMessagesAdRead. First is the server success message and second the error text,
     * and in each posted value exactly one side is non-null.
     */
    val setMessageAsReadMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Sends a new message, optionally with attached files and a delivery request, and posts the
     * outcome to createMessageResponseMutableData. The files pairs are mapped in list order, so
     * [("/a/x.jpg","x.jpg")] becomes [{"name":"x.jpg","path":"/a/x.jpg"}]. unblock defaults to
     * false and is sent as given.
     */
    fun createMessage(
        receiverUserId: Int,
        adId: Int,
        subject: String,
        body: String,
        unblock: Boolean = false,
        files: ArrayList<Pair<String, String>>,
        delivery: DeliveriesStepThreeParametersData? = null
    ) {
        val jsonBody = JSONObject()
        // Stays empty unless delivery is given. It is still put under the delivery key below, so
        // the server always receives that key, as {} when there is no delivery.
        val jsonDelivery = JSONObject()
        // Optional address parts are replaced by an empty string when null. JSONObject.put with a
        // null value drops the key, and the empty string keeps each of these keys present.
        if (delivery != null) {
            val jsonObject = JSONObject()
            jsonObject.put("name", delivery.name)
            jsonObject.put("telephone", delivery.telephone)
            // getConversation reads the receiver type back as a string, where door and office map
            // to their enum values and anything else to OTHER.
            jsonObject.put("type", delivery.type)
            jsonObject.put("city", delivery.city)
            // The request uses snake_case keys such as post_code and district_name.
            // getConversation reads the same receiver fields back with camelCase keys such as
            // postCode and districtName.
            jsonObject.put("post_code", delivery.postCode)
            jsonObject.put("district_name", delivery.districtName)
            jsonObject.put("street_name", delivery.streetName)
            jsonObject.put("street_number", if (delivery.streetNumber != null) delivery.streetNumber else "")
            jsonObject.put("building_number", if (delivery.buildingNumber != null) delivery.buildingNumber else "")
            jsonObject.put("entrance", if (delivery.entrance != null) delivery.entrance else "")
            jsonObject.put("floor", if (delivery.floor != null) delivery.floor else "")
            jsonObject.put(
                "apartment_number",
                if (delivery.apartmentNumber != null) delivery.apartmentNumber else ""
            )
            // The generated city, district and street values are put exactly as the delivery
            // object holds them, with no empty-string substitution.
            jsonObject.put("generated_city_id", delivery.generatedCityId)
            jsonObject.put("generated_city_name", delivery.generatedCityName)
            jsonObject.put("generated_district_id", delivery.generatedDistrictId)
            jsonObject.put("generated_street_id", delivery.generatedStreetId)
            // Always sent as an empty string, whatever delivery contains.
            jsonObject.put("additional_information", "")
            jsonObject.put("office_code", if (delivery.officeCode != null) delivery.officeCode else "")
            // office_name is filled from visualsOfficeName. getConversation reads the receiver's
            // visualsOfficeName back into the same field.
            jsonObject.put("office_name", if (delivery.visualsOfficeName != null) delivery.visualsOfficeName else "")
            // Nested one level deeper, so the final shape of the request is delivery.receiver
            // followed by these fields.
            jsonDelivery.put("receiver", jsonObject)
        }

        // Top-level keys of the create request use snake_case names. Only delivery and files are
        // nested.
        jsonBody.put("receiver_user_id", receiverUserId)
        jsonBody.put("ad_id", adId)
        jsonBody.put("message_subject", subject)
        jsonBody.put("message_body", body)
        jsonBody.put("unblock", unblock)
        jsonBody.put("delivery", jsonDelivery)

        // The array is built even when files is empty, so the files key is always sent, possibly
        // as [].
        val filesJSONArray = JSONArray()
        for (i in 0 until files.size) {
            val filesJSONObject = JSONObject()
            filesJSONObject.put("name", files[i].second) //Pair.Second is with the name: files[i].second
            filesJSONObject.put("path", files[i].first) //Pair.First is with the path: files[i].first
            filesJSONArray.put(filesJSONObject)
        }
        jsonBody.put("files", filesJSONArray)

        // The arguments are the path, the auth pair, two further arguments left null, the body and
        // the callback. The callback gets a success value or a failure value, and each is read
        // with nextValue().
        crud.create(
            "/api/v3_0_1/conversations/messages/create",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            jsonBody,
            { resultSuccess, resultFail ->
                try {
                    // Both branches expect a JSON object with a message string. A non-object reply
                    // fails the cast, and a missing key throws; either way control goes to the
                    // catch, which replaces the server text with the C01 message.
                    if (resultSuccess != null) {
                        createMessageResponseMutableData.postValue(
                            Pair(
                                true,
                                (resultSuccess.nextValue() as JSONObject).getString("message")
                            )
                        )
                    } else if (resultFail != null) {
                        // A server failure still posts the server's own message, paired with
                        // false.
                        createMessageResponseMutableData.postValue(
                            Pair(
                                false,
                                (resultFail.nextValue() as JSONObject).getString("message")
                            )
                        )
                    }

                } catch (e: Exception) {
                    // Logged under the DEVLOG tag with the same code as the Crashlytics report, so
                    // logcat lines and reports can be matched.
                    Log.d("DEVLOG", "sendMessage C01 e : $e")

                    // Posts false, so observers handle a parse error the same way as a server
                    // failure.
                    createMessageResponseMutableData.postValue(
                        Pair(
                            false,
                            "Вътрешна грешка [КОД C01]"
                        )
                    )

                    // Custom keys attach the request inputs, including the subject and body text,
                    // to the report. They are set before recordException, so the recorded
                    // non-fatal carries them.
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "C01")
                        setCustomKey(
                            "request_slug",
                            "/api/v3_0_1/conversations/messages/create"
                        )
                        // receiverUserId and adId are Int values, so the Int overload of
                        // setCustomKey stores them as numbers.
                        setCustomKey(
                            "receiverUserId",
                            receiverUserId
                        )
                        setCustomKey(
                            "adId",
                            adId
                        )
                        setCustomKey(
                            "subject",
                            subject
                        )
                        setCustomKey(
                            "body",
                            body
                        )
                        // Both raw reply objects are logged as strings, and whichever one is
                        // absent shows as null.
                        log(("Response success: $resultSuccess"))
                        log(("Response error: $resultFail"))
                        recordException(e)
                    }
                }
            })
    }

    /**
     * Loads one conversation with its ad, messages, files and delivery details, and posts it as
     * ConversationData. Parsing is strict: getJSONObject, getInt, getString and getBoolean throw
     * on a missing key. One absent required field anywhere therefore aborts the whole conversation
     * and posts the C02 text instead of partial data.
     */
    fun getConversation(id: Int) {
        crud.read(
            "/api/v3/conversations/$id",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null
        ) { resultSuccess, resultFail ->
            try {
                // Only the object under the reply's conversation key is used. Other top-level keys
                // are ignored.
                if (resultSuccess != null) {
                    // A missing conversation key throws here, before any field is read.
                    val conversationJSONObject = (resultSuccess.nextValue() as JSONObject).getJSONObject("conversation")
                    //Conversation Ad Data
                    val conversationAdDataJSONObject = conversationJSONObject.getJSONObject("ad")
                    // The ad carries one image string. It is wrapped in a list because the
                    // Triple's third slot takes a list of images.
                    val images = ArrayList<String>()
                    images.add(conversationAdDataJSONObject.getString("image"))
                    // A Triple of the ad id, the title (null when the JSON title is null or
                    // absent) and the image list.
                    val conversationAdData = Triple(
                        conversationAdDataJSONObject.getInt("id"),
                        (if (conversationAdDataJSONObject.isNull("title")) null else conversationAdDataJSONObject.getString("title")),
                        if (images.isEmpty()) arrayListOf<String>() else images
                    )
                    //Conversation Messages Data
                    val conversationMessagesJSONArray = conversationJSONObject.getJSONArray("messages")
                    // Filled in the order the server sends. No sorting by date is done here.
                    val conversationMessagesData = ArrayList<ConversationMessageData>()

                    // For each message, the date text comes from date.date.shortest and the time
                    // from date.time.short. Both are required, along with messageId, senderId,
                    // receiverId, body and read.
                    for (i in 0 until conversationMessagesJSONArray.length()) {
                        // Each element is cast to JSONObject, so a non-object element throws and
                        // sends the whole call to the catch.
                        val messageJSONObject = (conversationMessagesJSONArray.get(i) as JSONObject)
                        //Message Files Data
                        val messageFilesData = ArrayList<ConversationFilesData>()
                        // An absent or null files key gives an empty list. Each entry present must
                        // hold file, fileName and an integer fileType.
                        if (!messageJSONObject.isNull("files")){
                            val messageFilesJSONArray = messageJSONObject.getJSONArray("files")
                            for (j in 0 until messageFilesJSONArray.length()) {
                                val messageFilesJSONObject = (messageFilesJSONArray.get(j) as JSONObject)
                                messageFilesData.add(
                                    ConversationFilesData(
                                        messageFilesJSONObject.getString("file"),
                                        messageFilesJSONObject.getString("fileName"),
                                        messageFilesJSONObject.getInt("fileType")
                                    )
                                )
                            }
                        }
                        //Delivery Data
                        val messageDelivery = ArrayList<DeliveriesStepThreeParametersData>()
                        // An absent or null delivery gives an empty list. Otherwise the list gets
                        // exactly one DeliveriesStepThreeParametersData built from
                        // delivery.receiver.
                        if (!messageJSONObject.isNull("delivery")){
                            val messageDeliveryJSONObject = messageJSONObject.getJSONObject("delivery")
                            // Receiver fields use camelCase keys. The type string door maps to
                            // DOOR, office maps to OFFICE, and any other string maps to OTHER.
                            val messageDeliveryReceiverJSONObject = messageDeliveryJSONObject.getJSONObject("receiver")
                            // officeCode that is empty or blank becomes null. streetNumber "12"
                            // gives 12, but "12A" or "" gives null. buildingNumber, floor and
                            // apartmentNumber follow the same integer rule after a null check.
                            // entrance that is null or the text false becomes null, and any other
                            // text is kept. generatedStreetId that is null or a Boolean becomes
                            // null. detailsId is read from the delivery object itself, not from
                            // receiver.
                            messageDelivery.add(
                                DeliveriesStepThreeParametersData(
                                    messageDeliveryReceiverJSONObject.getString("name"),
                                    messageDeliveryReceiverJSONObject.getString("telephone"),
                                    when (messageDeliveryReceiverJSONObject.getString("type")){
                                        "door" -> DeliveriesParticipantTypeEnum.DOOR
                                        "office" -> DeliveriesParticipantTypeEnum.OFFICE
                                        else -> DeliveriesParticipantTypeEnum.OTHER
                                    },
                                    messageDeliveryReceiverJSONObject.getString("city"),
                                    messageDeliveryReceiverJSONObject.getInt("postCode"),
                                    if (messageDeliveryReceiverJSONObject.isNull("officeCode")) null else (if (messageDeliveryReceiverJSONObject.getString("officeCode").isNotEmpty() && messageDeliveryReceiverJSONObject.getString("officeCode").isNotBlank()) messageDeliveryReceiverJSONObject.getString("officeCode") else null),
                                    if (messageDeliveryReceiverJSONObject.isNull("districtName")) null else messageDeliveryReceiverJSONObject.getString("districtName"),
                                    if (messageDeliveryReceiverJSONObject.isNull("streetName")) null else messageDeliveryReceiverJSONObject.getString("streetName"),
                                    if (messageDeliveryReceiverJSONObject.getString("streetNumber").isNotEmpty() && messageDeliveryReceiverJSONObject.getString("streetNumber").toIntOrNull() != null) messageDeliveryReceiverJSONObject.getString("streetNumber").toInt() else null,
                                    if (messageDeliveryReceiverJSONObject.isNull("buildingNumber")) null else   (if (messageDeliveryReceiverJSONObject.getString("buildingNumber").isNotEmpty() && messageDeliveryReceiverJSONObject.getString("buildingNumber").isNotBlank() && messageDeliveryReceiverJSONObject.getString("buildingNumber").toIntOrNull() != null) messageDeliveryReceiverJSONObject.getString("buildingNumber").toInt() else null),
                                    if (messageDeliveryReceiverJSONObject.isNull("entrance") || messageDeliveryReceiverJSONObject.getString("entrance") == "false") null else messageDeliveryReceiverJSONObject.getString("entrance"),
                                    if (messageDeliveryReceiverJSONObject.isNull("floor")) null else   (if (messageDeliveryReceiverJSONObject.getString("floor").isNotEmpty() && messageDeliveryReceiverJSONObject.getString("floor").isNotBlank() && messageDeliveryReceiverJSONObject.getString("floor").toIntOrNull() != null) messageDeliveryReceiverJSONObject.getString("floor").toInt() else null),
                                    if (messageDeliveryReceiverJSONObject.isNull("apartmentNumber")) null else   (if (messageDeliveryReceiverJSONObject.getString("apartmentNumber").isNotEmpty() && messageDeliveryReceiverJSONObject.getString("apartmentNumber").isNotBlank() && messageDeliveryReceiverJSONObject.getString("apartmentNumber").toIntOrNull() != null) messageDeliveryReceiverJSONObject.getString("apartmentNumber").toInt() else null),
                                    messageDeliveryReceiverJSONObject.getString("generatedCityName"),
                                    messageDeliveryReceiverJSONObject.getInt("generatedCityId"),
                                    if (messageDeliveryReceiverJSONObject.isNull("generatedDistrictId")) null else messageDeliveryReceiverJSONObject.getInt("generatedDistrictId"),
                                    if (messageDeliveryReceiverJSONObject.isNull("generatedStreetId") || messageDeliveryReceiverJSONObject.get("generatedStreetId") is Boolean) null else messageDeliveryReceiverJSONObject.getInt("generatedStreetId"),
                                    messageDeliveryReceiverJSONObject.getString("visualsOfficeName"),
                                    if (messageDeliveryJSONObject.isNull("detailsId")) null else messageDeliveryJSONObject.getInt("detailsId"),
                                )
                            )
                        }
                        //Conversations Message Data Item
                        conversationMessagesData.add(
                            ConversationMessageData(
                                messageJSONObject.getInt("messageId"),
                                messageJSONObject.getInt("senderId"),
                                messageJSONObject.getInt("receiverId"),
                                messageJSONObject.getString("body"),
                                messageJSONObject.getBoolean("read"),
                                messageJSONObject.getJSONObject("date").getJSONObject("date").getString("shortest"),
                                messageJSONObject.getJSONObject("date").getJSONObject("time").getString("short"),
                                messageFilesData,
                                messageDelivery
                            )
                        )
                    }
                    // The partner alias, avatar, last presence and partner id may be JSON null and
                    // then become Kotlin null. The bookmark, deliveryAllowed, isOnline,
                    // isFromAdmin and blocked flags are required booleans.
                    val conversationData = ConversationData(
                        conversationJSONObject.getBoolean("conversationIsBookmarked"),
                        conversationAdData,
                        conversationMessagesData,
                        conversationJSONObject.getBoolean("deliveryAllowed"),
                        if (conversationJSONObject.isNull("conversationPartnerAlias")) null else conversationJSONObject.getString("conversationPartnerAlias"),
                        if (conversationJSONObject.isNull("conversationPartnerAvatar")) null else conversationJSONObject.getString("conversationPartnerAvatar"),
                        if (conversationJSONObject.isNull("lastPresence")) null else conversationJSONObject.getString("lastPresence"),
                        if (conversationJSONObject.isNull("partnerId")) null else conversationJSONObject.getInt("partnerId"),
                        conversationJSONObject.getBoolean("isOnline"),
                        conversationJSONObject.getBoolean("isFromAdmin"),
                        conversationJSONObject.getBoolean("isConversationPartnerBlocked"),
                    )
                    getConversationResponseMutableData.postValue(
                        Pair(conversationData, null)
                    )
                } else if (resultFail != null) {
                    // A server failure posts null data with the message string taken from the
                    // failure reply.
                    getConversationResponseMutableData.postValue(
                        Pair(
                            null,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "getConversation C02 e : $e")

                // The parse-error path also posts null data, so observers tell the two error kinds
                // apart only by the text.
                getConversationResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД C02]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C02")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/$id"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    // The report records id, the only input, next to the request path that
                    // contains it.
                    log("Input Parameters: id $id")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Fetches per-folder conversation counters. Only non-null arguments are added to the body, so
     * a call with no arguments sends an empty object. For example, page=1 with query=null sends
     * {"page":1}.
     */
    fun conversationsCount(
        page: Int? = null,
        limit: Int? = null,
        state: Int? = null,
        query: String? = null,
    ) {
        val body = JSONObject()
        if (page != null) body.put("page", page)
        if (limit != null) body.put("limit", limit)
        if (state != null) body.put("state", state)
        if (query != null) body.put("query", query)

        // The body goes in read's fourth argument, where getConversation passes null.
        crud.read(
            "/api/v3/conversations/my_count",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // The reply must hold all six counters as integers: all, buyer, seller, trash,
                // important and unread. A missing counter throws and posts the C03 text instead.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    conversationsCountResponseMutableData.postValue(
                        Pair(
                            ConversationsCountData(
                                jsonObject.getInt("all"),
                                jsonObject.getInt("buyer"),
                                jsonObject.getInt("seller"),
                                jsonObject.getInt("trash"),
                                jsonObject.getInt("important"),
                                jsonObject.getInt("unread"),
                            ),
                            null
                        )
                    )
                } else if (resultFail != null) {
                    // A server failure posts null data with the server message.
                    conversationsCountResponseMutableData.postValue(
                        Pair(
                            null,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "conversationsCount C03 e : $e")

                conversationsCountResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД C03]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C03")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/my_count"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    // Every filter argument is logged, null ones included, so a report shows which
                    // filters were set.
                    log("Input Parameters: page $page / limit $limit / state $state / query $query")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Lists the user's conversations, split into received and sent. isArchived has no default and
     * always sets status, so the body carries status even when every optional argument is null.
     * For example, page=2 with isArchived=true gives {"page":2,"status":2}.
     */
    fun getConversationsWithParams(
        page: Int? = null,
        limit: Int? = null,
        type: String? = null,
        isArchived: Boolean,
        query: String? = null,
    ) {
        val body = JSONObject()
        if (page != null) body.put("page", page)
        if (limit != null) body.put("limit", limit)
        if (type != null) body.put("type", type)
        if (isArchived) body.put("status", 2) else body.put("status", 1)  //archived when status is 2
        if (query != null) body.put("query", query)

        crud.read(
            "/api/v3_0_1/conversations/my",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // Every entry is parsed before anything is posted, so one malformed conversation
                // replaces the whole result with the C04 error.
                if (resultSuccess != null) {
                    val jsonObject = resultSuccess.nextValue() as JSONObject
                    val received = ArrayList<ConversationsListData>()
                    val sent = ArrayList<ConversationsListData>()
                    // The conversations key is required. An empty array posts two empty lists with
                    // a null error.
                    val conversationsListData =
                        jsonObject.getJSONArray("conversations")
                    for (i in 0 until conversationsListData.length()) {
                        val messageJsonObject = (conversationsListData[i] as JSONObject)
                        // adStatus may be JSON null or absent. In that case the when below falls
                        // through to STOPPED.
                        val status = if(messageJsonObject.isNull("adStatus")) null else messageJsonObject.getInt("adStatus")
                        // Maps numeric ad status codes to enum values. Null and any code not
                        // listed, such as 3 or 4, map to STOPPED.
                        val ads = when (status) {
                            5 -> AdDataStatusEnum.EXPIRING
                            6 -> AdDataStatusEnum.PENDING_PAYMENT
                            2 -> AdDataStatusEnum.ARCHIVED
                            111 -> AdDataStatusEnum.REFUSED
                            0 -> AdDataStatusEnum.WAITING
                            1 -> AdDataStatusEnum.ACTIVE
                            else -> AdDataStatusEnum.STOPPED
                        }

                        // isReceived decides which list an entry joins. Both branches build the
                        // same ConversationsListData, and each list keeps the server's order.
                        if (messageJsonObject.getBoolean("isReceived")) {
                            received.add(
                                ConversationsListData(
                                    messageJsonObject.getInt("conversationId"),
                                    messageJsonObject.getBoolean("conversationIsBookmarked"),
                                    messageJsonObject.getString("conversationPartnerAlias"),
                                    messageJsonObject.getString("adMainPhoto"),
                                    messageJsonObject.getString("lastMessageDate"),
                                    messageJsonObject.getString("lastMessageBody"),
                                    messageJsonObject.getBoolean("isRead"),
                                    if (messageJsonObject.isNull("adTitle")) null else messageJsonObject.getString(
                                        "adTitle"
                                    ),
                                    messageJsonObject.getBoolean("isOnline"),
                                    messageJsonObject.getInt("fromUserId"),
                                    messageJsonObject.getBoolean("isFromAdmin"),
                                    ads
                                )
                            )
                        } else {
                            // Same fields and same required keys as the received branch. Only the
                            // target list differs.
                            sent.add(
                                ConversationsListData(
                                    messageJsonObject.getInt("conversationId"),
                                    messageJsonObject.getBoolean("conversationIsBookmarked"),
                                    messageJsonObject.getString("conversationPartnerAlias"),
                                    messageJsonObject.getString("adMainPhoto"),
                                    messageJsonObject.getString("lastMessageDate"),
                                    messageJsonObject.getString("lastMessageBody"),
                                    messageJsonObject.getBoolean("isRead"),
                                    if (messageJsonObject.isNull("adTitle")) null else messageJsonObject.getString(
                                        "adTitle"
                                    ),
                                    messageJsonObject.getBoolean("isOnline"),
                                    messageJsonObject.getInt("fromUserId"),
                                    messageJsonObject.getBoolean("isFromAdmin"),
                                    ads
                                )
                            )
                        }
                    }
                    // The pair is ordered (received, sent), and observers must read it in that
                    // order.
                    val combined = Pair(received, sent)
                    conversationsResponseMutableData.postValue(
                        Pair(combined, null)
                    )
                } else if (resultFail != null) {
                    // A server failure posts two empty lists instead of null data. The error part
                    // is the whole failure JSONObject, not just its message string.
                    conversationsResponseMutableData.postValue(
                        Pair(
                            Pair(arrayListOf(), arrayListOf()),
                            (resultFail.nextValue() as JSONObject)
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "getConversationsWithParams C04 e : $e")

                // This exception path is the only one here that posts null data. It wraps the C04
                // text under a message key in a new JSONObject, so observers read it the same way
                // as a server failure object.
                conversationsResponseMutableData.postValue(
                    Pair(
                        null,
                        JSONObject().put("message", "Вътрешна грешка [КОД C04]")
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C04")
                    setCustomKey(
                        "request_slug",
                        "/api/v3_0_1/conversations/my"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    log("Input Parameters: page $page / limit $limit / type $type / query $query")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Flips the bookmark flag of one conversation. The id goes in the path, and update is called
     * with a null body. The new state is read from the reply, not computed here.
     */
    fun toggleImportant(
        conversationId: Int,
    ) {
        crud.update(
            "/api/v3/conversations/$conversationId/bookmark_toggle",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null
        ) { resultSuccess, resultFail ->
            try {
                // The reply must hold both bookmarked and message. A missing key posts the C05
                // text instead.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    conversationToggleImportantResponseMutableData.postValue(
                        Pair(
                            Pair(
                                jsonObject.getBoolean("bookmarked"),
                                jsonObject.getString("message")
                            ),
                            null
                        )
                    )
                } else if (resultFail != null) {
                    // A server failure posts null data with the failure message.
                    conversationToggleImportantResponseMutableData.postValue(
                        Pair(
                            null,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "toggleImportant C05 e : $e")

                conversationToggleImportantResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД C05]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C05")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/$conversationId/bookmark_toggle"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    // The report carries the conversation id alongside the full path built from
                    // it.
                    log("Input Parameters: conversationId $conversationId")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Sends a free-form command string for one conversation. For example, command "x" sends
     * {"command":"x"}. The command value is not checked on the client.
     */
    fun commandConversation(
        conversationId: Int,
        command: String
    ) {
        val body = JSONObject()
        body.put("command", command)
        crud.update(
            "/api/v3/conversations/$conversationId/commands",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // The reply must hold message and command. The posted inner pair is (message,
                // command), with the message first.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    commandConversationResponseMutableData.postValue(
                        Pair(
                            Pair(
                                jsonObject.getString("message"),
                                jsonObject.getString("command")
                            ),
                            null
                        )
                    )
                } else if (resultFail != null) {
                    // A server failure posts null data with the failure message.
                    commandConversationResponseMutableData.postValue(
                        Pair(
                            null,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "commandConversation C06 e : $e")

                commandConversationResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД C06]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C06")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/$conversationId/commands"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    log("Input Parameters: conversationId $conversationId / command $command")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Toggles whether userId is on the user's block list. The id is sent in the body as
     * block_user_id, not in the path.
     */
    fun toggleBlockUser(
        userId: Int,
    ) {
        val body = JSONObject()
        body.put("block_user_id", userId)
        crud.update(
            "/api/v3_0_1/conversations/blacklist_user_toggle",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // The new block state comes from isBlocked in the reply, not from any local flag.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    toggleBlockUserResponseMutableData.postValue(
                        Pair(
                            Pair(
                                jsonObject.getBoolean("isBlocked"),
                                jsonObject.getString("message")
                            ),
                            null
                        )
                    )
                } else if (resultFail != null) {
                    // A server failure posts null data with the failure message.
                    toggleBlockUserResponseMutableData.postValue(
                        Pair(
                            null,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "toggleBlockUser C07 e : $e")

                toggleBlockUserResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД C07]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C07")
                    setCustomKey(
                        "request_slug",
                        "/api/v3_0_1/conversations/blacklist_user_toggle"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    log("Input Parameters: userId $userId")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Applies one command to many conversations. The body holds command plus either batchDelete or
     * ids, never both, and ids are sent only when batchDelete is null. For example, list=[3,7],
     * command "x" and batchDelete=null give {"command":"x","ids":[3,7]}. With batchDelete=false
     * the body is {"command":"x","batchDelete":false}, and list is not sent.
     */
    fun batchActionsConversations(
        list: ArrayList<Int>? = null,
        command: String,
        batchDelete: Boolean? = null,
    ) {
        // Converted from the list in its order. This array reaches the request only on the ids
        // branch below.
        val idsArray = JSONArray(list)

        val body = JSONObject()

        body.put("command", command)
        if (batchDelete != null) body.put("batchDelete", batchDelete) else body.put("ids", idsArray)

        crud.update(
            "/api/v3_0_1/conversations/batch/commands",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // Only message is read from the success reply, and it is posted with true.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    batchActionsConversationsResponseMutableData.postValue(
                        Pair(
                            true,
                            jsonObject.getString("message")
                        )
                    )
                } else if (resultFail != null) {
                    batchActionsConversationsResponseMutableData.postValue(
                        Pair(
                            false,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "batchActionsConversations C08 e : $e")

                // A parse error posts false with the C08 text, the same shape as a server failure.
                batchActionsConversationsResponseMutableData.postValue(
                    Pair(
                        false,
                        "Вътрешна грешка [КОД C08]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C08")
                    setCustomKey(
                        "request_slug",
                        "/api/v3_0_1/conversations/batch/commands"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    // Logs list, command and batchDelete, so a report shows which branch built the
                    // body.
                    log("Input Parameters: conversationsList $list / command $command / batchDelete $batchDelete")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Toggles the bookmark flag of every listed conversation in one request. The body is only
     * {"ids":[...]}, sent as [] when list is empty, and the reply's message is posted with true.
     */
    fun batchBookmarkToggle(
        list: ArrayList<Int>,
    ) {
        val idsArray = JSONArray(list)
        val body = JSONObject()
        body.put("ids", idsArray)

        // Unlike batchActionsConversations, list is required here, so the ids key is always
        // present.
        crud.update(
            "/api/v3/conversations/batch/bookmark_toggle",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    batchToggleImportantConversationsResponseMutableData.postValue(
                        Pair(
                            true,
                            jsonObject.getString("message")
                        )
                    )
                } else if (resultFail != null) {
                    // A server failure posts false with the failure message.
                    batchToggleImportantConversationsResponseMutableData.postValue(
                        Pair(
                            false,
                            (resultFail.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "batchBookmarkToggle C09 e : $e")

                batchToggleImportantConversationsResponseMutableData.postValue(
                    Pair(
                        false,
                        "Вътрешна грешка [КОД C09]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C09")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/batch/bookmark_toggle"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    log("Input Parameters: conversationsList $list")
                    recordException(e)
                }
            }
        }
    }


    //MARK: Conversation message
    fun setMessagesAdRead(
        senderUserId: Int,
        messageIds: ArrayList<Int>
    ) {
        // Marks the given messages from senderUserId as read. For example, senderUserId=9 with
        // [4,5] gives {"sender_user_id":9,"message_ids":[4,5]}. An empty messageIds list still
        // sends the request, with message_ids as [].
        val body = JSONObject().apply {
            // Add sender user ID
            put("sender_user_id", senderUserId)

            // Create message IDs array
            val messageIdsArray = JSONArray().apply {
                messageIds.forEach { id ->
                    put(id)
                }
            }
            put("message_ids", messageIdsArray)
        }

        crud.update(
            "/api/v3/conversations/messages/read",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            body
        ) { resultSuccess, resultFail ->
            try {
                // Success posts the server message with a null error part.
                if (resultSuccess != null) {
                    val jsonObject = (resultSuccess.nextValue() as JSONObject)
                    setMessageAsReadMutableData.postValue(
                        Pair(
                            jsonObject.getString("message"),
                            null
                        )
                    )
                } else if (resultFail != null) {
                    // A failure reads message from the failure object the same way and posts it as
                    // the error part.
                    val jsonObject = (resultFail.nextValue() as JSONObject)
                    setMessageAsReadMutableData.postValue(
                        Pair(
                            null,
                            jsonObject.getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "setMessagesAdRead C10 e : $e")

                // The fixed text here is worded differently from the C01 to C09 texts, so any
                // matching on it must not assume one format.
                setMessageAsReadMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [Код: C10]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "C10")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/conversations/messages/read"
                    )
                    log(("Response success: $resultSuccess"))
                    log(("Response error: $resultFail"))
                    // Logs the whole request body, which already holds both inputs, instead of
                    // listing the parameters one by one.
                    log("Request body params: $body")
                    recordException(e)
                }
            }
        }
    }
}
