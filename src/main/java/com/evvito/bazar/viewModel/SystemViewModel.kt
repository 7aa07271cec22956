/*
 * Asks the server for the app's minimum version codes and sends free-form debug text to it, both
 * without a login token. minimumApplicationVersion posts to a single LiveData either the two
 * version codes or an error message. debugLogger posts nothing and only reports to Crashlytics
 * when the server answers with an error body.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.repository.remote.CRUD
import org.json.JSONObject

class SystemViewModel(context: Context): ViewModel() {
    /**
     * The first half is (minimum recommended, minimum required) version codes and the second is an
     * error message. Exactly one half is non-null in each posted value.
     */
    val minimumApplicationVersionMutableData = MutableLiveData<Pair<Pair<Int, Int>?, String?>>()

    private val crud = CRUD(context)

    fun minimumApplicationVersion() {
        // Sent with a null credential, so the check works before login.
        crud.read(
            "/api/v3/system/minimum_application_version",
            null,
            null,
            null,
            { successTokener, errorTokener ->
                if (successTokener != null) try {
                    val success = successTokener.nextValue() as JSONObject
                    // getInt throws when either key is missing or its value cannot be read as an
                    // int, and that reply is reported as S01.
                    minimumApplicationVersionMutableData.postValue(Pair(Pair(success.getInt("minimumRecommendedVersionCode"), success.getInt("minimumRequiredVersionCode")), null))
                } catch (e: Exception) {
                    Log.d("DEVLOG", "minimumApplicationVersion S01 e : $e")
                    val errorMessage = "Вътрешна грешка [Код: S01]"
                    minimumApplicationVersionMutableData.postValue(Pair(null, errorMessage))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "S01")
                        setCustomKey("request_slug", "/api/v3/system/minimum_application_version")
                        log("Response success: $successTokener")
                        log("Response error: $errorTokener")
                        recordException(e)
                    }
                }
                else {
                    // If both tokeners are null, nothing is posted. If the error body has no
                    // "message", getString throws into S01.
                    if (errorTokener != null) try {
                        val error = errorTokener.nextValue() as JSONObject
                        // The server's message is posted unchanged, with no unauthorized flag,
                        // because this request carries no token.
                        val errorMessage = error.getString("message")
                        minimumApplicationVersionMutableData.postValue(Pair(null, errorMessage))
                    } catch (e: Exception) {
                        Log.d("DEVLOG", "minimumApplicationVersion S01 e : $e")
                        val errorMessage = "Вътрешна грешка [Код: S01]"
                        minimumApplicationVersionMutableData.postValue(Pair(null, errorMessage))
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "S01")
                            setCustomKey("request_slug", "/api/v3/system/minimum_application_version")
                            log("Response success: $successTokener")
                            log("Response error: $errorTokener")
                            recordException(e)
                        }
                    }
                }
            }
        )
    }

    /**
     * Fire-and-forget: nothing observes the result. Success replies are ignored, and only a
     * non-null error tokener is acted on.
     */
    fun debugLogger(log: String) {
        val requestBodyParams = JSONObject()
            .put("log", log)

        crud.create(
            "/api/v3/system/debug_logger",
            null,
            null,
            null,
            requestBodyParams,
            { successTokener, errorTokener ->
                if (errorTokener != null) try {
                    // The error body is never parsed; the exception exists only so that
                    // recordException has something to attach the raw responses to under S02.
                    throw Exception("Unexpected response")
                } catch (e: Exception) {
                    Log.d("DEVLOG", "debugLogger S02 e : $e")
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "S02")
                        setCustomKey("request_slug", "/api/v3/system/debug_logger")
                        log("Response success: $successTokener")
                        log("Response error: $errorTokener")
                        recordException(e)
                    }
                }
            }
        )
    }
}
