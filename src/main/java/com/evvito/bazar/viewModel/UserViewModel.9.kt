package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each request posts its result to its own LiveData as a pair of (result, error message). A
 * successful parse fills only the first side and every failure fills only the second.
 */
class UserViewModel(
    private val crud: CRUD,
    private val loginTokenIO: LoginTokenIO
) : ViewModel() {

    /**
     * The first side is (status, email), where the email may be null. The second side is the error
     * message.
     */
    private val allowEmailChangeMutableData = MutableLiveData<Pair<Pair<Boolean, String?>?, String?>?>()
    private val cancelEmailChangeRequestsMutableData = MutableLiveData<Pair<String?, String?>?>()
    private val registerPushNotificationMutableData = MutableLiveData<Pair<String?, String?>?>()
    private val deregisterPushNotificationMutableData = MutableLiveData<Pair<String?, String?>?>()

    /**
     * When logged out, the request is sent with no bearer token rather than being skipped.
     */
    fun allowEmailChangeChecker() {
        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        this.crud.read(
            "/api/v3/users/allow_email_change_checker",
            bearerToken, null, null
        ) { success, error ->
            try {
                // If both success and error are null, nothing is posted and observers never hear
                // back.
                if (success != null) {
                    // A body that is not a JSON object, or that lacks a read key, throws here and
                    // is reported through the catch below.
                    val successJsonObject = success.nextValue() as JSONObject
                    // isNull is true for a missing key as well as a JSON null, so either case
                    // yields a null email instead of throwing.
                    this.getAllowEmailChangeMutableData().postValue(Pair(Pair(successJsonObject.getBoolean("status"), if (successJsonObject.isNull("email")) null else successJsonObject.getString("email")), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.getAllowEmailChangeMutableData().postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "allowEmailChangeChecker U39 e : $e")

                // The code in this message matches the app_error_code key set below, so a code the
                // user reports can be matched to its crash report.
                this.getAllowEmailChangeMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U39]"))

                // The custom keys are set before recordException so they are attached to this
                // report. The next failure overwrites them.
                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U39")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/allow_email_change_checker")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun cancelEmailChangeRequests() {
        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        this.crud.update(
            "/api/v3/users/cancel_email_change_requests",
            bearerToken, null, null, null
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.getCancelEmailChangeRequestsMutableData().postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.getCancelEmailChangeRequestsMutableData().postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "cancelEmailChangeRequests U40 e : $e")

                this.getCancelEmailChangeRequestsMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U40]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U40")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/cancel_email_change_requests")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * No bearer token is sent. The result goes to GenerateGuestUuidCallback, which is given this
     * view model along with both trigger flags.
     */
    fun generateGuestUUID(
        isTriggeredByGenericLogic: Boolean = false,
        isTriggeredByBottomNavigationMenu: Boolean = false
    ) {
        this.crud.read(
            "/api/v3/users/generate_guest_uuid",
            null, null, null,
            GenerateGuestUuidCallback(
                isTriggeredByGenericLogic,
                this,
                isTriggeredByBottomNavigationMenu
            )
        )
    }

    /**
     * The body sent is
     * {"subscriptions":["offer","message","notification"],"registration_id":<registrationId>,"carrier":"fcm"}.
     * The request carries the user token only when logged in.
     */
    public fun registerPushNotification(registrationId: String) {
        val bodyJsonObject = JSONObject()

        val bodyJsonObjectSubscriptions = JSONArray()
        bodyJsonObjectSubscriptions.put("offer")
        bodyJsonObjectSubscriptions.put("message")
        bodyJsonObjectSubscriptions.put("notification")

        bodyJsonObject.put("subscriptions", bodyJsonObjectSubscriptions)
        bodyJsonObject.put("registration_id", registrationId)
        bodyJsonObject.put("carrier", "fcm")

        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        this.crud.create(
            "/api/v3/users/notifications/register_push_notification",
            bearerToken, null, null, bodyJsonObject
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.getRegisterPushNotificationMutableData().postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.getRegisterPushNotificationMutableData().postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "registerPushNotification U43 e : $e")

                this.getRegisterPushNotificationMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U43]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U43")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/notifications/register_push_notification")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                // The body is logged along with the response so the registration id that failed
                // appears in the report.
                FirebaseCrashlytics.getInstance().log("Request body params: $bodyJsonObject")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Unlike registration, this request sends no bearer token. The id and carrier travel as query
     * parameters, not as a body.
     */
    public fun deregisterPushNotification(registrationId: String) {
        val queryParamsJsonObject = JSONObject()
        queryParamsJsonObject.put("registration_id", registrationId)
        queryParamsJsonObject.put("carrier", "fcm")

        this.crud.delete(
            "/api/v3_1_0/users/notifications/deregister_push_notification",
            null, null, queryParamsJsonObject
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.getDeregisterPushNotificationMutableData().postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.getDeregisterPushNotificationMutableData().postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "deregisterPushNotification U44 e : $e")

                this.getDeregisterPushNotificationMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U44]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U44")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/notifications/deregister_push_notification")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                FirebaseCrashlytics.getInstance().log("Request query params: $queryParamsJsonObject")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
