package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.settings.UpdateProfileErrorKeyEnum
import com.evvito.bazar.entity.settings.UserTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONObject
import org.json.JSONTokener

class UserViewModel(
        private val crud: CRUD,
        private val loginTokenIO: LoginTokenIO
) : ViewModel() {

    /**
     * Holds the type-change check result as (allowed, error message). Exactly one side is non-null
     * on every posted value.
     */
    private val isAllowedToChangeTypeMutableData: MutableLiveData<Pair<Boolean?, String?>> = MutableLiveData()
    /**
     * Holds the profile update result as (success message, (error message, per-field errors)). The
     * error list is never null once posted, and on the internal error path it is empty.
     */
    private val updateProfileResponseMutableData: MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>>?>> = MutableLiveData()
    /**
     * Each of these holds (success message, error message), and exactly one side is non-null per
     * posted value.
     */
    private val deactivateProfileResponseMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val deleteProfileResponseMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val telephoneRequestMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val telephoneConfirmationMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()

    fun isAllowedToChangeType() {
        crud.read(
                "/api/v3/users/profile/allow_type_change_checker",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        // A non-null success body takes precedence over the error body. If both
                        // are null, nothing is posted and observers keep their previous value.
                        if (responseSuccessBody != null) {
                            // Throws ClassCastException if the body is not a JSON object, for
                            // example an array. The catch below turns that into the U17 message.
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            // Throws JSONException when "status" is missing or not boolean, which
                            // is also routed to the catch.
                            val status: Boolean = json.getBoolean("status")

                            // postValue can be called from any thread, and it hands the value to
                            // the main thread. If several values are posted before that thread
                            // runs, observers see only the last one.
                            isAllowedToChangeTypeMutableData().postValue(Pair(status, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            isAllowedToChangeTypeMutableData().postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "isAllowedToChangeType U17 e : $e")
                        // The code U17 in the message and in the Crashlytics keys tells which
                        // request failed. Each method in this class uses its own code, U17 through
                        // U22.
                        isAllowedToChangeTypeMutableData().postValue(Pair(null, "Вътрешна грешка U17"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U17")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/profile/allow_type_change_checker")
                        // Both raw bodies are logged so the report shows which response could not
                        // be parsed.
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    /**
     * The server reports field-level validation failures here, which the UI can show next to each
     * field.
     */
    fun updateProfile(
            type: UserTypeEnum,
            domain: String?,
            alias: String,

            isRatingPublic: Boolean,
            isOnlineStatusPublic: Boolean,
            appendWatermarkToImages: Boolean,

            mainPhoneNumber: String,
            secondaryPhoneNumber: String,
            website: String,

            slogan: String,

            regionId: Int,
            cityId: Int,
            districtId: Int,
    ) {
        val body: JSONObject = JSONObject()
        // Any type other than PRIVATE_INDIVIDUAL is sent as 2.
        body.put("type", if (type == UserTypeEnum.PRIVATE_INDIVIDUAL) 1 else 2)
        // With org.json, putting a null value removes the key, so a null domain leaves "domain"
        // out of the body entirely.
        body.put("domain", domain)
        body.put("alias", alias)

        body.put("is_rating_public", isRatingPublic)
        body.put("is_online_status_public", isOnlineStatusPublic)
        body.put("append_watermark_to_images", appendWatermarkToImages)

        body.put("main_phone_number", mainPhoneNumber)
        body.put("secondary_phone_number", secondaryPhoneNumber)
        body.put("website", website)

        body.put("slogan", slogan)

        body.put("region_id", regionId)
        body.put("city_id", cityId)
        // The server names this field "place_id", while the parameter is districtId.
        body.put("place_id", districtId)

        crud.update(
                "/api/v3/users/profile/update",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            getUpdateProfileResponseMutableData().postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val errors: ArrayList<Pair<UpdateProfileErrorKeyEnum, String>> = ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>()
                            // isNull is true both when "errors" is absent and when it is JSON
                            // null. In either case the list stays empty and only the message is
                            // posted.
                            val errorsJsonNull = json.isNull("errors")
                            if (!errorsJsonNull) {
                                // Throws if "errors" is present but not an object, for example an
                                // array. That sends the U18 fallback instead of a partial list.
                                val errorsJson: JSONObject = json.getJSONObject("errors")

                                errorsJson.keys().forEach { key: String ->
                                    val e = UpdateProfileErrorKeyEnum.getEnumByString(key)
                                    // getString fails for a null value but turns numbers and
                                    // booleans into strings. Each key yields one pair, so a
                                    // response like {"alias": "...", "slogan": "..."} gives two
                                    // entries.
                                    val m = errorsJson.getString(key)
                                    val p: Pair<UpdateProfileErrorKeyEnum, String> = Pair(e, m)
                                    errors.add(p)
                                }
                            }

                            // This is read after the field errors, so a missing "message" throws
                            // away the parsed errors and the U18 fallback is posted instead.
                            val message: String = json.getString("message")
                            val pair: Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>> = Pair(message, errors)
                            getUpdateProfileResponseMutableData().postValue(Pair(null, pair))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "updateProfile U18 e : $e")
                        // The fallback keeps the same shape as a server error, with a message and
                        // an empty list, so observers need no separate branch.
                        val pair: Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>> = Pair("Вътрешна грешка U18", ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>())
                        getUpdateProfileResponseMutableData().postValue(Pair(null, pair))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U18")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/profile/update")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        // The request body is added to the report because the failure may depend
                        // on what was sent.
                        crashlytics.log("Request body content: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun deactivateProfile() {
        // The last argument before the callback is the request body, and it is null here:
        // deactivation sends no body.
        crud.update(
                "/api/v3/users/deactivate",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            getDeactivateProfileResponseMutableData().postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            getDeactivateProfileResponseMutableData().postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "deactivateProfile U19 e : $e")
                        getDeactivateProfileResponseMutableData().postValue(Pair(null, "Вътрешна грешка U19"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U19")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/deactivate")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun deleteProfile() {
        // Unlike update and create, delete takes no body argument.
        crud.delete(
                "/api/v3/users/delete",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            getDeleteProfileResponseMutableData().postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            getDeleteProfileResponseMutableData().postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "deleteProfile U20 e : $e")
                        getDeleteProfileResponseMutableData().postValue(Pair(null, "Вътрешна грешка U20"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U20")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/delete")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun telephoneRequest(telephoneNumber: String) {
        val body: JSONObject = JSONObject()
        // The number is sent as given, with no formatting or validation on this side.
        body.put("telephone", telephoneNumber)

        // The server's message is passed through unchanged. The confirmation code is expected to
        // be submitted later through telephoneConfirmation.
        crud.create(
                "/api/v3/users/telephone/request",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            getTelephoneRequestMutableData().postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            getTelephoneRequestMutableData().postValue(Pair(null, message))
                        }
                    } catch(e: Exception) {
                        Log.d("NIKOLA", "telephoneRequest U21 e : $e")
                        getTelephoneRequestMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U21]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U21")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/telephone/request")
                        crashlytics.log("Response success: $responseSuccessBody")
                        crashlytics.log("Response error: $responseErrorBody")
                        // The telephone number goes into the crash report together with the
                        // response bodies.
                        crashlytics.log("Request body params: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun telephoneConfirmation(code: String) {
        val body: JSONObject = JSONObject()
        body.put("code", code)

        // This is sent as an update, while the matching telephone request is sent as a create.
        crud.update(
                "/api/v3/users/telephone/confirmation",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            getTelephoneConfirmationMutableData().postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            getTelephoneConfirmationMutableData().postValue(Pair(null, message))
                        }
                    } catch(e: Exception) {
                        Log.d("NIKOLA", "telephoneConfirmation U22 e : $e")
                        getTelephoneConfirmationMutableData().postValue(Pair(null, "Вътрешна грешка [Код: U22]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U22")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/telephone/confirmation")
                        crashlytics.log("Response success: $responseSuccessBody")
                        crashlytics.log("Response error: $responseErrorBody")
                        // The submitted code is included in the crash report.
                        crashlytics.log("Request body params: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

}
