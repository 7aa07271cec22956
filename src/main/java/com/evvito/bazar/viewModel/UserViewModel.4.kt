package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.settings.ChangeEmailErrorKeyEnum
import com.evvito.bazar.entity.settings.NotificationsData
import com.evvito.bazar.entity.settings.ProfileData
import com.evvito.bazar.entity.settings.UserTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import kotlin.Pair
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Each request has its own LiveData holding a Pair of (result, error message), with one side null.
 * Results arrive through callbacks and are published with postValue, which unlike setValue may be
 * called from any thread.
 */
class UserViewModel: ViewModel() {

    private val crud = CRUD()
    private val loginTokenIO: LoginTokenIO

    init{
        loginTokenIO = LoginTokenIO()
    }

    private val changeEmailResponseMutableData: MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<ChangeEmailErrorKeyEnum, String>>>?>> = MutableLiveData()

    fun changeEmail(currentPassword: String, newEmail: String, newEmailRepeat: String)
    {
        val jsonObject = JSONObject().apply {
            put("current_password", currentPassword)
            put("new_email", newEmail)
            put("new_email_repeat", newEmailRepeat)
        }

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null


        crud.update("/api/v3/users/change_email",
            tokenPair,
            null,
            null,
            jsonObject,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    // If the callback delivers both sides as null, nothing is posted and observers
                    // keep their previous value.
                    if (resultOK != null) {

                        val responeText = (resultOK.nextValue() as JSONObject).getString("message")

                        // The pair always has exactly one side set. On success the first side is
                        // the message and the error side is null.
                        getChangeEmailResponseMutableData().postValue(Pair(responeText, null))
                    }
                    else if (resultError != null) {

                        val responeObject = resultError.nextValue() as JSONObject
                        val errorsObject = responeObject.getJSONObject("errors")
                        val responeText = responeObject.getString("message")

                        val errorsKeysIterator = errorsObject.keys()
                        val errorsKeyPairList = ArrayList<Pair<ChangeEmailErrorKeyEnum, String>>()

                        while (errorsKeysIterator.hasNext()) {
                            val currentKey = errorsKeysIterator.next()
                            val currentEnumKey = ChangeEmailErrorKeyEnum.getEnumByString(currentKey)
                            // toString() keeps each value's JSON text. A string message stays as
                            // is, but an array of messages becomes its JSON form, for example
                            // ["too short","taken"].
                            val currentValue = errorsObject.get(currentKey).toString()
                            errorsKeyPairList.add(Pair(currentEnumKey, currentValue))
                        }

                        // An error result posts a null first side with the server message and the
                        // per-field list. A missing "errors" object throws at the getJSONObject
                        // call and falls through to the U12 fallback.
                        getChangeEmailResponseMutableData().postValue(Pair(null, Pair(responeText, errorsKeyPairList)))

                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "changeEmail U12 e : $e")
                    getChangeEmailResponseMutableData()
                        .postValue(Pair(null, Pair("Вътрешна грешка [КОД U12]", ArrayList())))

                    // The request body is not logged here because it holds the current password.
                    // Only the raw tokeners are recorded.
                    FirebaseCrashlytics.getInstance().apply {
                        // These custom keys let crash reports be filtered by the in-app code and
                        // the endpoint that produced them.
                        setCustomKey("app_error_code", "U12")
                        setCustomKey("request_slug", "/api/v3/users/change_email")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            })
    }

    private val viewNotificationsResponseMutableData: MutableLiveData<Pair<NotificationsData?,String?>> = MutableLiveData()

    fun viewNotifications()
    {
        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        crud.read("/api/v3/users/notifications/view",
            tokenPair,
            null,
            null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        // The response reads camelCase keys, while updateNotifications sends the
                        // same flags under snake_case names.
                        val notificationsObject = responeObject.getJSONObject("notifications")

                        // Arguments are positional and must follow NotificationsData's parameter
                        // order. Every key is required: one missing or non-boolean field throws
                        // and replaces the whole result with the U13 fallback.
                        getViewNotificationsResponseMutableData()
                            .postValue(
                                Pair(
                                    NotificationsData(
                                        notificationsObject.getBoolean("messageNotificationMobile"),
                                        notificationsObject.getBoolean("messageNotificationEmail"),
                                        notificationsObject.getBoolean("adminMessageNotificationMobile"),
                                        notificationsObject.getBoolean("adminMessageNotificationEmail"),
                                        notificationsObject.getBoolean("filterNotificationMobile"),
                                        notificationsObject.getBoolean("filterNotificationEmail"),
                                        notificationsObject.getBoolean("adNotificationMobile"),
                                        notificationsObject.getBoolean("adNotificationEmail"),
                                        notificationsObject.getBoolean("newAdNotificationEmail"),
                                        notificationsObject.getBoolean("newDeviceLoginNotificationEmail"),
                                        notificationsObject.getBoolean("expiredAdMessageSubscription"),
                                        notificationsObject.getBoolean("promotionsSubscription"),
                                        notificationsObject.getBoolean("receiveSMS")
                                    )
                                    , null
                                )
                            )
                    } else if (resultError != null) {
                        // The error side carries the server's "message" text. A body without it
                        // throws and is reported as U13 instead.
                        getViewNotificationsResponseMutableData()
                            .postValue(
                                Pair(
                                    null,
                                    (resultError.nextValue() as JSONObject).getString("message")
                                )
                            )
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewNotifications U13 e : $e")
                    getViewNotificationsResponseMutableData()
                        .postValue(Pair(null, "Вътрешна грешка [КОД U13]"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U13")
                        setCustomKey("request_slug", "/api/v3/users/notifications/view")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    private val updateNotificationsResponseMutableData: MutableLiveData<Pair<String?,String?>> = MutableLiveData()

    fun updateNotifications(notificationData: NotificationsData)
    {
        // Keys are snake_case and mirror the camelCase fields read in viewNotifications. A flag
        // added to NotificationsData must be added in both places.
        val requestBody = JSONObject().apply {
            put("message_notification_mobile", notificationData.messageNotificationMobile)
            put("message_notification_email", notificationData.messageNotificationEmail)
            put("admin_message_notification_mobile", notificationData.adminMessageNotificationMobile)
            put("admin_message_notification_email", notificationData.adminMessageNotificationEmail)
            put("filter_notification_mobile", notificationData.filterNotificationMobile)
            put("filter_notification_email", notificationData.filterNotificationEmail)
            put("ad_notification_mobile", notificationData.adNotificationMobile)
            put("ad_notification_email", notificationData.adNotificationEmail)
            put("new_ad_notification_email", notificationData.newAdNotificationEmail)
            put("new_device_login_notification_email", notificationData.newDeviceLoginNotificationEmail)
            put("expired_ad_message_subscription", notificationData.expiredAdMessageSubscription)
            put("promotions_subscription", notificationData.promotionsSubscription)
            put("receive_sms", notificationData.receiveSMS)
        }

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        crud.update("/api/v3/users/notifications/update",
            tokenPair,
            null,
            null,
            requestBody,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {
                        getUpdateNotificationsResponseMutableData()
                            .postValue(
                                Pair(
                                    (resultOK.nextValue() as JSONObject).getString("message"),
                                    null
                                )
                            )
                    } else if (resultError != null) {
                        getUpdateNotificationsResponseMutableData()
                            .postValue(
                                Pair(
                                    null,
                                    (resultError.nextValue() as JSONObject).getString("message")
                                )
                            )
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "updateNotifications U14 e : $e")
                    getUpdateNotificationsResponseMutableData()
                        .postValue(Pair(null, "Вътрешна грешка [КОД U14]"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U14")
                        setCustomKey("request_slug", "/api/v3/users/notifications/update")
                        // This body holds only the notification booleans, so it is logged with the
                        // response for diagnosis.
                        log("Request body content: $requestBody")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    private val profileDataMutableData: MutableLiveData<Pair<ProfileData?, String?>> = MutableLiveData()

    fun getProfile() {

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        crud.read("/api/v3/users/profile/view",
            tokenPair,
            null,
          null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        val profileObject = responeObject.getJSONObject("profile")

                        getProfileDataMutableData()
                            .postValue(Pair(
                                ProfileData(
                                    if (profileObject.isNull("confirmedTelephone")) null else profileObject.getString("confirmedTelephone"),
                                    if (profileObject.isNull("confirmedTelephoneDate")) null else profileObject.getString("confirmedTelephoneDate"),
                                    if (1 ==  profileObject.getInt("type")) UserTypeEnum.PRIVATE_INDIVIDUAL else UserTypeEnum.MERCHANT,
                                    profileObject.getString("name"),
                                    if(profileObject.isNull("domain")) null else profileObject.getString("domain"),
                                    profileObject.getBoolean("isRatingPublic"),
                                    profileObject.getBoolean("isOnlineStatusPublic"),
                                    profileObject.getBoolean("appendWatermarkToImages"),
                                    if (profileObject.isNull("mainPhoneNumber")) null else profileObject.getString("mainPhoneNumber"),
                                    if (profileObject.isNull("secondaryPhoneNumber")) null else profileObject.getString("secondaryPhoneNumber"),
                                    if (profileObject.isNull("website")) null else profileObject.getString("website"),
                                    profileObject.getInt("regionId"),
                                    profileObject.getInt("cityId"),
                                    profileObject.getInt("placeId"),
                                    if (profileObject.isNull("slogan")) null else profileObject.getString("slogan"),
                                    if (profileObject.isNull("email")) null else profileObject.getString("email")
                                ),
                                null
                            ))
                    } else if (resultError != null) {
                        getProfileDataMutableData()
                            .postValue(Pair(
                                null,
                                (resultError.nextValue() as JSONObject).getString("message")
                            ))
                    }
                } catch (e: Exception) {
                    // U15 and U16 use the same fallback shape as U12 to U14: a fixed message in
                    // the error side and the code and slug as Crashlytics keys.
                    Log.d("DEV_LOG", "getProfile U15 e : $e")
                    getProfileDataMutableData()
                        .postValue(Pair(null, "Вътрешна грешка U15"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U15")
                        setCustomKey("request_slug", "/api/v3/users/profile/view")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    private val isAllowedToChangeDomainMutableData: MutableLiveData<Pair<Boolean?,String?>> = MutableLiveData()

    fun isAllowedToChangeDomain()
    {

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        crud.read("/api/v3/users/profile/allow_domain_change_checker",
            tokenPair,
            null,
           null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        // "status" is the only field read. The boolean is posted with a null error
                        // side.
                        val isAllowed = responeObject.getBoolean("status")

                        isAllowedToChangeDomainMutableData().postValue(Pair(
                            isAllowed,
                            null
                        ))
                    } else if (resultError != null) {
                        val responeText = (resultError.nextValue() as JSONObject).getString("message")
                        isAllowedToChangeDomainMutableData().postValue(Pair(
                            null,
                            responeText
                        ))
                    }
                }
                catch (e: Exception)
                {
                    Log.d("DEV_LOG", "isAllowedToChangeDomain U16 e : $e")
                    isAllowedToChangeDomainMutableData()
                        .postValue(Pair(null, "Вътрешна грешка U16"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U16")
                        setCustomKey("request_slug", "/api/v3/users/profile/allow_domain_change_checker")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

}
