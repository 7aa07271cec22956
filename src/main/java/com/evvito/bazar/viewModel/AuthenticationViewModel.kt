/*
 * Handles email and Google sign-in, logout and session-status checks against the backend through
 * CRUD, and keeps the stored login, guest, user and favourites files in step with each answer.
 * Every public method sends one request and, in its callback, posts a pair to its own LiveData,
 * with the first slot for success data and the second for an error. Login and Google sign-in send
 * the guest token while a guest session exists, and replace it with the returned login token on
 * success. Parse failures post a fixed internal-error text with a code and send a report to
 * Crashlytics.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.FavouritesCountersIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO

import org.json.JSONObject

class AuthenticationViewModel(context: Context) : ViewModel() {

    private val crud: CRUD = CRUD(context)
    private val currentUserIO = CurrentUserIO(context.filesDir)
    private val loginTokenIO = LoginTokenIO(context.filesDir)
    private val guestTokenIO = GuestTokenIO(context.filesDir)
    private val favouritesCountersIO = FavouritesCountersIO(context.filesDir)

    /**
     * The first slot holds the server's success message; the second, set only on failure, holds
     * the error message and whether reactivation is offered.
     */
    val loginMutableData: MutableLiveData<Pair<String?, Pair<String, Boolean>?>> = MutableLiveData()
    val googleMutableData: MutableLiveData<Pair<String?, Pair<String, Boolean>?>> = MutableLiveData()
    /**
     * Holds the success message on the left or the error message on the right, never both.
     */
    val logoutMutableData: MutableLiveData<Pair<String?, String?>> = MutableLiveData()
    /**
     * Holds the session flag from the server on the left, or an internal-error text on the right
     * when parsing fails.
     */
    val statusMutableData: MutableLiveData<Pair<Boolean?, String?>> = MutableLiveData()

    fun login(email: String, password: String) {

        // Builds one comma-separated string, for example "App version: 5.13.30, Manufacturer: X,
        // Model: Y, Android version: 14", in which only the version is fixed and the rest comes
        // from Build.
        val headers = hashMapOf(
            "metadata" to listOf(
                "App version: 5.13.30",
                "Manufacturer: ${Build.MANUFACTURER}",
                "Model: ${Build.MODEL}",
                "Android version: ${Build.VERSION.RELEASE}",
            ).joinToString(", ")
        )

        // The guest token is attached only while a guest session is stored; otherwise null is
        // passed.
        val guestToken = if (guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null

        crud.authenticate(
            "/api/v3/authentication/login",
            guestToken,
            headers,
            email,
            password
        ) { successJson, errorJson ->
            try {

                if (successJson != null) {

                    // A body that is not a JSON object makes this cast throw, which ends in the
                    // AUTH01 branch below.
                    val responseJson = successJson.nextValue() as JSONObject

                    // If "token" is missing, getString throws after these deletions, so the cached
                    // user and guest token are already gone when AUTH01 is posted.
                    currentUserIO.delete()

                    guestTokenIO.delete()

                    loginTokenIO.write(token = responseJson.getString("token"))

                    loginMutableData.postValue(Pair(responseJson.getString("message"), null))

                    return@authenticate
                }

                // When both arguments are null, neither branch runs and no value is posted.
                if (errorJson != null) {

                    val responseJson = errorJson.nextValue() as JSONObject

                    // The flag is true whenever "reactivationAllowed" is present with any non-null
                    // value, false included, because isNull only tests for absence or JSON null.
                    loginMutableData.postValue(Pair(null, Pair(responseJson.getString("message"), !responseJson.isNull("reactivationAllowed"))))

                    return@authenticate
                }

            }
            catch (e: Exception) {

                Log.d("DEVLOG", "login AUTH01 e : $e")

                // The reactivation flag is always false for internal errors.
                loginMutableData.postValue(Pair(null, Pair("Вътрешна грешка [КОД AUTH01]", false)))

                // Only whether a token is stored is reported, never the token itself
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "AUTH01")
                    setCustomKey("request_slug", "/api/v3/authentication/login")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    log("Response success present: ${successJson != null}")
                    // The full error body is logged here, unlike the success side, which logs only
                    // whether it was present.
                    log("Response error: $errorJson")
                    recordException(e)
                }

            }

        }

    }

    /**
     * Follows the same flow as login, but sends client_id and id_token as a JSON body through
     * crud.create and reports to googleMutableData under code AUTH05.
     */
    fun google(clientId: String, token: String) {

        val postData = JSONObject()
        postData.put("client_id", clientId)
        postData.put("id_token", token)

        val headers = hashMapOf(
            "metadata" to listOf(
                "App version: 5.13.30",
                "Manufacturer: ${Build.MANUFACTURER}",
                "Model: ${Build.MODEL}",
                "Android version: ${Build.VERSION.RELEASE}",
            ).joinToString(", ")
        )

        val guestToken = if (guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null

        crud.create(
            "/api/v3/authentication/google",
            guestToken,
            headers,
            null,
            postData
        ) { googleJson, googleErrorJson ->
            try {

                if (googleJson != null) {

                    val responseJson = googleJson.nextValue() as JSONObject

                    currentUserIO.delete()

                    guestTokenIO.delete()

                    // The returned token is written only after the cached user and guest token are
                    // removed, so a later failure on "message" still leaves the new login token
                    // stored.
                    loginTokenIO.write(token = responseJson.getString("token"))

                    googleMutableData.postValue(Pair(responseJson.getString("message"), null))

                    return@create
                }

                if (googleErrorJson != null) {

                    val responseJson = googleErrorJson.nextValue() as JSONObject

                    googleMutableData.postValue(Pair(null, Pair(responseJson.getString("message"), !responseJson.isNull("reactivationAllowed"))))

                    return@create
                }

            }
            catch (e: Exception) {

                Log.d("DEVLOG", "google login AUTH05 e : $e")

                googleMutableData.postValue(Pair(null, Pair("Вътрешна грешка [КОД AUTH05]", false)))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "AUTH05")
                    setCustomKey("request_slug", "/api/v3/authentication/google_login")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    log("Response success present: ${googleJson != null}")
                    log("Response error: $googleErrorJson")
                    recordException(e)
                }

            }

        }

    }

    fun logout() {

        // The user token is sent only when isLoggedIn reports a session; otherwise the request
        // goes out with no token.
        val logoutToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.read(
            "/api/v3/authentication/logout",
            logoutToken,
            null,
            null
        ) { logoutJson, logoutErrorJson ->
            try {

                // Local session data is wiped before the response is inspected, so the device is
                // signed out even when the server answers with an error or with nothing. The guest
                // token is not touched here.
                currentUserIO.delete()

                loginTokenIO.delete()

                favouritesCountersIO.delete()

                if (logoutJson != null) {

                    logoutMutableData.postValue(Pair((logoutJson.nextValue() as JSONObject).getString("message"), null))

                    return@read
                }

                if (logoutErrorJson != null) {

                    logoutMutableData.postValue(Pair(null, (logoutErrorJson.nextValue() as JSONObject).getString("message")))

                    return@read
                }

            }
            catch (e: Exception) {

                Log.d("DEVLOG", "logout AUTH02 e : $e")

                logoutMutableData.postValue(Pair(null, "Вътрешна грешка [КОД AUTH02]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "AUTH02")
                    setCustomKey("request_slug", "/api/v3/authentication/logout")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    log("Response success: $logoutJson")
                    log("Response error: $logoutErrorJson")
                    recordException(e)
                }

            }

        }

    }

    /**
     * Reads the session status; only a successful response is handled.
     */
    fun status() {

        // With no stored login, the request carries no token, and the server's answer decides what
        // status comes back.
        val statusToken = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.read(
            "/api/v3/authentication/status",
            statusToken,
            null,
            null
        ) { successJson, errorJson ->
            if (successJson != null) {
                // An error response is ignored here, so nothing is posted and observers keep the
                // previous value.
                try {

                    // org.json getBoolean also accepts the strings "true" or "false", in any case;
                    // any other value throws and is reported as AUTH04.
                    statusMutableData.postValue(Pair((successJson.nextValue() as JSONObject).getBoolean("status"), null))

                } catch (e: Exception) {

                    Log.d("DEVLOG", "status AUTH04 e : $e")

                    statusMutableData.postValue(Pair(null, "Вътрешна грешка [КОД AUTH04]"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "AUTH04")
                        setCustomKey("request_slug", "/api/v3/authentication/status")
                        // Only the login-token flag is recorded here, since this request never
                        // uses the guest token.
                        setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                        log("Response success: $successJson")
                        log("Response error: $errorJson")
                        recordException(e)
                    }

                }
            }
        }

    }

}
