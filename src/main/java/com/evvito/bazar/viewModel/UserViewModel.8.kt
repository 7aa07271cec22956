package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

// Calls that confirm or reactivate a user account and reconfirm an email, each posting its
// result to a LiveData as (success message, error message).
class UserViewModel(
    private val crud: CRUD,
    private val loginTokenIO: LoginTokenIO
) : ViewModel() {
    /**
     * Each LiveData carries (success message, error message). Every post sets exactly one side;
     * the other is null.
     */
    private val confirmChangeEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    private val confirmDeletionMutableData = MutableLiveData<Pair<String?, String?>>()
    private val reactivateMutableData = MutableLiveData<Pair<String?, String?>>()
    private val confirmReactivateMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Holds (toDisplay, isDelayAllowed, formattedDeadline) on success, or null and the error
     * message. The first slot is null whenever the second is set.
     */
    private val reconfirmEmailCheckerMutableData = MutableLiveData<Pair<Triple<Boolean, Boolean, String>?, String?>>()
    private val reconfirmEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    private val reconfirmEmailConfirmationMutableData = MutableLiveData<Pair<String?, String?>>()

    fun confirmChangeEmail(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_change_email"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // The callback may run off the main thread, so results go through postValue. If several
        // posts land before the main thread runs, observers see only the last one.
        this.crud.update(url, null, null, queryParams, null) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                // Success is checked first, so a non-null success wins even if error is also set.
                // When both are null, nothing is posted and observers are not notified.
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.confirmChangeEmailMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.confirmChangeEmailMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "confirmChangeEmail U32 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U32]")
                model.confirmChangeEmailMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                // U32 here matches the code in the Log line and in the user-facing message, so a
                // user report can be traced to this endpoint.
                crashlytics.setCustomKey("app_error_code", "U32")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/confirm_change_email"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                // The query params include the rand value, so it appears in the crash logs.
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun confirmDeletion(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_deletion"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // This is the only call here that goes through crud.delete. It uses the same query params
        // as confirmChangeEmail.
        this.crud.delete(url, null, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.confirmDeletionMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.confirmDeletionMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "confirmDeletion U33 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U33]")
                model.confirmDeletionMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                // U33 ties this failure to confirm_deletion. Each method in this class uses its
                // own code, from U32 to U38.
                crashlytics.setCustomKey("app_error_code", "U33")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/confirm_deletion")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun reactivate(email: String) {
        val url = "/api/v3/users/reactivate"
        val bodyParams = JSONObject()
        bodyParams.put("email", email)
        // The email travels in the last argument, the body params, not in the query params. This
        // is why the failure log prints body params.
        this.crud.update(url, null, null, null, bodyParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.reactivateMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.reactivateMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "reactivate U34 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U34]")
                model.reactivateMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U34")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/reactivate")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request body params: $bodyParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun confirmReactivation(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_reactivation"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // This confirmation goes through crud.read, not update, and it sends no user token.
        this.crud.read(url, null, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.confirmReactivateMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.confirmReactivateMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "confirmReactivation U35 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U35]")
                model.confirmReactivateMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U35")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/confirm_reactivation"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun reconfirmEmailChecker() {
        // When nobody is logged in, the token is null and the request is sent without a user
        // token. The server's reply then comes back through the error branch or the success branch
        // as usual.
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        this.crud.read(
            "/api/v3/users/reconfirm_email_checker",
            userToken,
            null,
            null
        ) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    // getBoolean and getString throw if a key is missing or has the wrong type.
                    // That sends a partial reply to the U36 handler instead of posting a Triple
                    // with default values.
                    val isPendingReconfirmedEmailObject = success.nextValue() as JSONObject
                    // The explicit type arguments make this Pair match the LiveData's type of
                    // Triple plus a nullable String.
                    val data = Pair<Triple<Boolean, Boolean, String>, String?>(
                        Triple(
                            isPendingReconfirmedEmailObject.getBoolean("toDisplay"),
                            isPendingReconfirmedEmailObject.getBoolean("isDelayAllowed"),
                            isPendingReconfirmedEmailObject.getString("formattedDeadline")
                        ), null
                    )
                    model.reconfirmEmailCheckerMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.reconfirmEmailCheckerMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "reconfirmEmailChecker U36 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U36]")
                model.reconfirmEmailCheckerMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U36")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/reconfirm_email_checker"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                // No request params are logged here, because this call sends none.
                crashlytics.recordException(e)
            }
        }
    }

    fun reconfirmEmail() {
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        // Only the user token identifies the account here. There are no query or body params.
        this.crud.update(
            "/api/v3/users/reconfirm_email",
            userToken,
            null,
            null,
            null
        ) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.reconfirmEmailMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.reconfirmEmailMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "reconfirmEmail U37 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U37]")
                model.reconfirmEmailMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U37")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/reconfirm_email")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }

    /**
     * The annotation only affects Java callers. Failures inside the callback are caught there and
     * posted as U38, not thrown.
     */
    @Throws(JSONException::class)
    fun reconfirmEmailConfirmation(userId: Int, rand: String) {
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        val url = "/api/v3/users/reconfirm_email_confirmation"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // This request carries both the user token, when one exists, and the user_id and rand
        // query params.
        this.crud.read(url, userToken, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                val model = this
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    model.reconfirmEmailConfirmationMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    model.reconfirmEmailConfirmationMutableData.postValue(data)
                }
            } catch (e: Exception) {
                val model = this
                Log.d(
                    "ALDER",
                    "reconfirmEmailConfirmation U38 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U38]")
                model.reconfirmEmailConfirmationMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U38")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/reconfirm_email_confirmation"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }


}
