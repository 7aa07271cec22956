package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.PremiumTextsData
import com.evvito.bazar.entity.help.HelpUsersPremiumStatusData
import com.evvito.bazar.entity.settings.ChangePasswordErrorKeyEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each request posts its outcome to its own LiveData with postValue, so the response callbacks may
 * run on any thread.
 */
class UserViewModel : ViewModel() {

    //CRUD
    private val crud = CRUD

    //IO
    private val loginTokenIO = LoginTokenIO
    private val currentUserIO = CurrentUserIO

    /**
     * Holds ((content list, premiumPrice), message); on an error response or an exception the list
     * and the price are both null.
     */
    private val premiumTextsResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<PremiumTextsData>?, Int?>, String?>>()
    fun getPremiumTextsResponseMutableData(): MutableLiveData<Pair<Pair<ArrayList<PremiumTextsData>?, Int?>, String?>> { return premiumTextsResponseMutableData }

    private val activatePremiumResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    fun getActivatePremiumResponseMutableData(): MutableLiveData<Pair<Boolean, String?>> { return activatePremiumResponseMutableData }

    /**
     * Sends no body. Without a login the request goes out with no user token.
     */
    fun activatePremium() {
        crud.update(
            "/api/v3/users/premium/activate",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        //Data
                        activatePremiumResponseMutableData.postValue(Pair(true, (jsonTokenizerSuccess.nextValue() as JSONObject).getString("message")))

                        //Deleting currentUserData
                        currentUserIO.delete()
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        // If both tokenizers are null, nothing is posted and observers get no
                        // result for this call.
                        activatePremiumResponseMutableData.postValue(Pair(false, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "activatePremium U08 e : $e")

                    //SEND DATA
                    activatePremiumResponseMutableData.postValue(Pair(false, "Вътрешна грешка [Код: U08]"))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        // Custom keys stay set on later Crashlytics reports until overwritten, so
                        // each handler sets both keys again before recording.
                        setCustomKey("app_error_code", "U08")
                        setCustomKey("request_slug", "/api/v3/users/premium/activate")
                        log("Response success: $jsonTokenizerSuccess")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun premiumTexts() {
        crud.read(
            "/api/v3/users/premium/texts",
            null,
            null,
            null
        ) { jsonTokenizerSuccess, jsonTokenizerError ->
            try {
                //SUCCESS
                if (jsonTokenizerSuccess != null) {
                    //Data
                    val data = (jsonTokenizerSuccess.nextValue() as JSONObject)
                    // getJSONObject and getJSONArray throw when "premium" or "content" is missing,
                    // so the whole response ends as U45 instead of an empty list.
                    val contentJsonArray = data.getJSONObject("premium").getJSONArray("content")
                    val arrayList: ArrayList<PremiumTextsData> = ArrayList()
                    for (i in 0 until contentJsonArray.length()) {
                        // A non-object element fails the cast and drops the entire list, not just
                        // that entry.
                        val premiumContentJSONObject = contentJsonArray.get(i) as JSONObject
                        //title
                        val title = premiumContentJSONObject.optString("title")
                        //header
                        val header = premiumContentJSONObject.optString("header")
                        //subHeader
                        val subHeader: List<String>? = if (premiumContentJSONObject.has("subHeader")) {
                            // "subHeader" may be a single string or an array; "a" becomes ["a"],
                            // ["a","b"] stays two items, and any other type, JSON null included,
                            // gives null.
                            when (val subHeaderValue = premiumContentJSONObject.get("subHeader")) {
                                is String -> {
                                    listOf(subHeaderValue)
                                }
                                is JSONArray -> {
                                    (0 until subHeaderValue.length()).map { subHeaderValue.getString(it) }
                                }
                                else -> null
                            }
                        } else null
                        //container
                        val container: List<String>? = if (premiumContentJSONObject.has("container")) {
                            // Same shape rules as subHeader: a string is wrapped in a one-item
                            // list, an array is copied, anything else is null.
                            when (val containerValue = premiumContentJSONObject.get("container")) {
                                is String -> {
                                    listOf(containerValue)
                                }
                                is JSONArray -> {
                                    (0 until containerValue.length()).map { containerValue.getString(it) }
                                }
                                else -> null
                            }
                        } else null
                        //info
                        val info = premiumContentJSONObject.optString("info")

                        //ADD
                        arrayList.add(PremiumTextsData(title, header, subHeader, container, info))
                    }
                    // premiumPrice and the top-level message are required; if either is missing,
                    // the parsed list is discarded and U45 is posted.
                    premiumTextsResponseMutableData.postValue(Pair(Pair(arrayList, (data.getJSONObject("premium").getInt("premiumPrice"))), data.getString("message")))
                }
                //ERROR
                else if (jsonTokenizerError != null) {
                    // On an error response the message must still be present, or the catch posts
                    // U45 instead.
                    premiumTextsResponseMutableData.postValue(Pair(Pair(null, null), (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                //DEBUG
                Log.d("DEVLOG", "premiumTexts U45 e : $e")

                //SEND DATA
                premiumTextsResponseMutableData.postValue(Pair(Pair(null, null), "Вътрешна грешка [Код: U45]"))

                //CRASHLYTICS RECORD
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U45")
                    setCustomKey("request_slug", "/api/v3/users/premium/texts")
                    log("Response success: $jsonTokenizerSuccess")
                    log("Response error: $jsonTokenizerError")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Holds (status, null) on success and (null, message) on failure, so exactly one side is
     * non-null.
     */
    private val premiumStatusResponseMutableData = MutableLiveData<Pair<HelpUsersPremiumStatusData?, String?>>()
    fun getPremiumStatusResponseMutableData(): MutableLiveData<Pair<HelpUsersPremiumStatusData?, String?>> { return premiumStatusResponseMutableData }

    fun getPremiumStatus() {
        crud.read(
            "/api/v3/users/premium/status",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null
        ) { jsonTokenizerSuccess, jsonTokenizerError ->
            try {
                //SUCCESS
                if (jsonTokenizerSuccess != null) {
                    // All five fields are required; getBoolean also accepts the strings
                    // "true"/"false", but a missing field leads to U09.
                    val premiumStatus = jsonTokenizerSuccess.nextValue() as JSONObject
                    premiumStatusResponseMutableData.postValue(
                        Pair(
                            HelpUsersPremiumStatusData(
                                premiumStatus.getBoolean("isUserPremium"),
                                premiumStatus.getBoolean("isAutoRenew"),
                                premiumStatus.getBoolean("hasUsedUpFreePremium"),
                                premiumStatus.getBoolean("canUseFreePremium"),
                                premiumStatus.getString("dateExpire")
                            ),
                            null
                        )
                    )
                }
                //ERROR
                else if (jsonTokenizerError != null) {
                    premiumStatusResponseMutableData.postValue(Pair(null, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                //DEBUG
                Log.d("DEVLOG", "getPremiumStatus U09 e : $e")

                //SEND DATA
                premiumStatusResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U09]"))

                //CRASHLYTICS RECORD
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U09")
                    setCustomKey("request_slug", "/api/v3/users/premium/status")
                    log("Response success: $jsonTokenizerSuccess")
                    log("Response error: $jsonTokenizerError")
                    recordException(e)
                }
            }
        }
    }

    /**
     * The Boolean is true only when the success body parsed; the message comes from the server in
     * both cases.
     */
    private val togglePremiumAutoRenewResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    fun getTogglePremiumAutoRenewResponseMutableData(): MutableLiveData<Pair<Boolean, String?>> { return togglePremiumAutoRenewResponseMutableData }

    fun togglePremiumAutoRenew() {
        crud.update(
            "/api/v3/users/premium/toggle_auto_renew",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        //Data
                        val messagePair = (jsonTokenizerSuccess.nextValue() as JSONObject).getString("message")
                        // Only the server message is kept; the new auto-renew state is not read
                        // here, so refetch the status to learn it.
                        togglePremiumAutoRenewResponseMutableData.postValue(Pair(true, messagePair))
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        togglePremiumAutoRenewResponseMutableData.postValue(Pair(false, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "togglePremiumAutoRenew U10 e : $e")

                    //SEND DATA
                    togglePremiumAutoRenewResponseMutableData.postValue(Pair(false, "Вътрешна грешка [Код: U10]"))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U10")
                        setCustomKey("request_slug", "/api/v3/users/premium/toggle_auto_renew")
                        log("Response success: $jsonTokenizerSuccess")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }

    /**
     * First = (message, token) on success; second = (message, field errors) on failure. The one
     * not used is null.
     */
    private val changePasswordResponseMutableData = MutableLiveData<Pair<Pair<String, String?>?, Pair<String?, ArrayList<Pair<ChangePasswordErrorKeyEnum, String?>>?>?>>()
    fun getChangePasswordResponseMutableData(): MutableLiveData<Pair<Pair<String, String?>?, Pair<String?, ArrayList<Pair<ChangePasswordErrorKeyEnum, String?>>?>?>> { return changePasswordResponseMutableData }
    /**
     * The three values are sent as given; no local check that the new password and its repeat
     * match.
     */
    fun changePassword(currentPassword: String, newPassword: String, newPasswordRepeat: String) {
        // These key names form the request body the server validates; renaming them changes which
        // fields it reports in "errors".
        val postData = JSONObject().apply {
            put("current_password", currentPassword)
            put("new_password", newPassword)
            put("new_password_repeat", newPasswordRepeat)
        }
        crud.update(
            "/api/v3/users/change_password",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            postData,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        val data = jsonTokenizerSuccess.nextValue() as JSONObject
                        // The token is required: a success body without it posts U11 even though
                        // the server accepted the change.
                        changePasswordResponseMutableData.postValue(Pair(Pair(data.getString("message"), data.getString("token")), null))
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        val data = jsonTokenizerError.nextValue() as JSONObject
                        val message = data.getString("message")
                        val errors = ArrayList<Pair<ChangePasswordErrorKeyEnum, String?>>()

                        // isNull is true both when "errors" is absent and when it is JSON null; in
                        // either case an empty list is posted.
                        if (data.isNull("errors").not()) {
                            val errorsObject = data.getJSONObject("errors")
                            // Each key is mapped through getEnumByString, and its value is
                            // stringified as-is, so an array value like ["too short"] arrives as
                            // the text ["too short"].
                            errorsObject.keys()
                                .forEach { key ->
                                    errors.add(Pair(ChangePasswordErrorKeyEnum.getEnumByString(key), errorsObject.get(key).toString()))
                                }
                        }
                        // errors is never null on this path, only possibly empty.
                        changePasswordResponseMutableData.postValue(Pair(null, Pair(message, errors)))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "changePassword U11 e : $e")

                    //SEND DATA
                    changePasswordResponseMutableData.postValue(Pair(null, Pair("Вътрешна грешка [КОД U11]", ArrayList())))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U11")
                        setCustomKey("request_slug", "/api/v3/users/change_password")
                        log("Response success: $jsonTokenizerSuccess")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }
}
