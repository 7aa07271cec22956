package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.CurrentUserSerializable
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONException
import org.json.JSONObject

// User-facing request methods: confirming registration, loading the current user,
// revealing an email, and the forgotten-password and wallet-amount calls, each
// reporting its result through a LiveData.
class UserViewModel : ViewModel() {
    private val crud: CRUD = CRUD()
    private val loginTokenIO: LoginTokenIO = LoginTokenIO()
    private val currentUserIO: CurrentUserIO = CurrentUserIO()
    private val guestTokenIO: GuestTokenIO = GuestTokenIO()
    private val confirmRegistrationMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val currentUserResponseMutableSerializable: MutableLiveData<Pair<CurrentUserSerializable?, String?>> = MutableLiveData()
    private val userEmailRevealResponseMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val forgottenPasswordResponseMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    private val walletAmountResponseMutableData: MutableLiveData<Pair<Double?, String?>> = MutableLiveData()

    // Спецификация на /api/v3_1_0/users/confirm_registration
    @Throws(JSONException::class)
    fun confirmRegistration(
        userId: Int,
        rand: String
    ) {
        // The query holds the confirmation pair as given; neither value is checked before sending.
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        crud.update("/api/v3_1_0/users/confirm_registration", null, null, queryParams, null) { success, error ->
            try {
                // success is checked first, so if both are non-null the error is ignored. If both
                // are null, nothing is posted and observers keep their previous value.
                if (success != null) {
                    // A body that is not a JSON object, or that lacks "message", throws here and
                    // is reported as U02 instead.
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    // postValue lets this callback run on any thread. If several posts land before
                    // the main thread runs, observers see only the last one.
                    getConfirmRegistrationMutableData().postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    getConfirmRegistrationMutableData().postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                // Each method has its own code, U02 to U07. The code is shown to the user and set
                // as app_error_code, so a report can be tied to the call that failed.
                Log.d("APP_DEBUG", "confirmRegistration U02 e : $e")
                getConfirmRegistrationMutableData().postValue(Pair(null, "Вътрешна грешка [КОД U02]"))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U02")
                    // Only whether a token is present, never the token itself
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3_1_0/users/confirm_registration")
                    log("Request queryParams: $queryParams")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/current
    fun currentUser() {
        // A stored user always wins: when one exists, no request is made, so fresh server data
        // arrives only once that store has been cleared.
        if (currentUserIO.exists()) {
            getCurrentUserResponseMutableSerializable().postValue(Pair(currentUserIO.read(), null))
        } else {
            crud.read(
                "/api/v3/users/current", if (loginTokenIO.isLoggedIn()) Pair(
                    CRUDTokenTypeEnum.USER, loginTokenIO.read()
                ) else null, null, null) { success, error ->
                try {
                    if (success != null) {
                        val responseSuccess = success.nextValue() as JSONObject
                        val id = responseSuccess.getInt("id")
                        val email = responseSuccess.getString("email")
                        val name = responseSuccess.getString("name")
                        val phone = responseSuccess.getString("phone")
                        // Both paths go through CDNUrlBuilder, so the stored and posted user holds
                        // the built values, not the raw response strings.
                        val avatar = CDNUrlBuilder().build(responseSuccess.getString("avatar"))
                        val cover = CDNUrlBuilder().build(responseSuccess.getString("cover"))
                        val isPremium = responseSuccess.getBoolean("isPremium")
                        val hasAcceptedTermsAndConditions =
                            responseSuccess.getBoolean("hasAcceptedTermsAndConditions")
                        // isNull is true for both a missing key and a JSON null. Either case gives
                        // a Kotlin null here rather than an exception or text.
                        val confirmedPhone = if (responseSuccess.isNull("confirmedPhone")) null
                        else responseSuccess.getString("confirmedPhone")
                        val currentUserSerializable = CurrentUserSerializable(
                            id,
                            email,
                            name,
                            phone,
                            avatar,
                            cover,
                            isPremium,
                            hasAcceptedTermsAndConditions,
                            confirmedPhone
                        )
                        // Written before posting, so a later call takes the cached branch above
                        // even if no observer has run yet.
                        currentUserIO.write(currentUserSerializable)
                        getCurrentUserResponseMutableSerializable().postValue(
                            Pair(currentUserSerializable, null)
                        )
                    } else if (error != null) {
                        val responseError = error.nextValue() as JSONObject
                        val message = responseError.getString("message")
                        getCurrentUserResponseMutableSerializable().postValue(Pair(null, message))
                    }
                } catch (e: Exception) {
                    Log.d("APP_DEBUG", "currentUser U03 e : $e")
                    getCurrentUserResponseMutableSerializable().postValue(
                        Pair(null, "Вътрешна грешка [КОД U03]")
                    )
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U03")
                        setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                        setCustomKey("request_slug", "/api/v3/users/current")
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                }
            }
        }
    }

    // Спецификация на /api/v3/users/email_reveal
    fun userEmailReveal(id: Int, hash: String) {
        val queryParams = JSONObject()
        queryParams.put("id", id)
        queryParams.put("hash", hash)
        // Sent with no token even when logged in; only id and hash go with the request.
        crud.read("/api/v3/users/email_reveal", null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val email = responseSuccess.getString("email")
                    getUserEmailRevealResponseMutableData().postValue(Pair(email, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    getUserEmailRevealResponseMutableData().postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "userEmailReveal U04 e : $e")
                getUserEmailRevealResponseMutableData().postValue(
                    Pair(null, "Вътрешна грешка [КОД U04]")
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U04")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/email_reveal")
                    log("Input Parameters: id $id")
                    log("Request queryParams: $queryParams")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/forgotten_password
    fun forgottenPassword(email: String) {
        val queryParams = JSONObject()
        queryParams.put("email", email)
        crud.update("/api/v3/users/forgotten_password", null, null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    getForgottenPasswordResponseMutableData().postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    getForgottenPasswordResponseMutableData().postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "forgottenPassword U05 e : $e")
                getForgottenPasswordResponseMutableData().postValue(
                    Pair(null, "Вътрешна грешка [КОД U05]")
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U05")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/forgotten_password")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/change_forgotten_password
    fun changeForgottenPassword(
        id: Int,
        email: String,
        rand: String,
        newPassword: String,
        newPasswordRepeat: String
    ) {
        val queryParams = JSONObject()
        queryParams.put("id", id)
        queryParams.put("email", email)
        queryParams.put("rand", rand)
        queryParams.put("new_password", newPassword)
        queryParams.put("new_password_repeat", newPasswordRepeat)
        crud.update("/api/v3/users/change_forgotten_password", null, null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    getChangeForgottenPasswordResponseMutableData().postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    // A missing or null "errors" key gives an empty object, so only "message" is
                    // required in an error body.
                    val errors = if (responseError.isNull("errors")) JSONObject()
                    else responseError.getJSONObject("errors")
                    val message = responseError.getString("message")
                    val list: ArrayList<Pair<String, String>> = arrayListOf()
                    // This adds one pair per field error, in the order keys() yields them. For
                    // example, {"new_password":"too short"} gives [("new_password", "too short")].
                    // A value that is not a string is kept as its JSON text.
                    for (i in errors.keys()) list.add(Pair(i, errors[i].toString()))
                    // Here the error side is itself a pair of the overall message and the
                    // per-field list. The internal-error branch below sends an empty list.
                    getChangeForgottenPasswordResponseMutableData().postValue(Pair(null, Pair(message,
                        list)))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "changeForgottenPassword U06 e : $e")
                getChangeForgottenPasswordResponseMutableData().postValue(
                    Pair(null, Pair("Вътрешна грешка [КОД U06]", arrayListOf()))
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U06")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/change_forgotten_password")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/wallet/amount
    fun walletAmount() {
        // Without a login the request still goes out, just with no token attached.
        crud.read("/api/v3/users/wallet/amount", if (loginTokenIO.isLoggedIn()) Pair(
            CRUDTokenTypeEnum.USER, loginTokenIO.read()
        ) else null, null, null) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    // getDouble also accepts a numeric string, so "12.50" yields 12.5. Any other
                    // value throws and is reported as U07.
                    val amount = responseSuccess.getDouble("amount")
                    getWalletAmountResponseMutableData().postValue(Pair(amount, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    getWalletAmountResponseMutableData().postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "walletAmount U07 e : $e")
                getWalletAmountResponseMutableData().postValue(Pair(null, "Вътрешна грешка [КОД U07]"))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U07")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/wallet/amount")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

}
