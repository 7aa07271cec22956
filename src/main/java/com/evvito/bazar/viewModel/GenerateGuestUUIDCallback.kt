/*
 * Turns the outcome of a guest UUID request into a Pair of (uuid, message) and posts it on one of
 * three LiveData fields of UserViewModel. The two constructor flags pick the target: generic logic
 * is checked first, then bottom navigation, and generateGuestUUIDMutableData is used when neither
 * is set. A failure while parsing either response is turned into a fixed internal error message on
 * that same target and reported to Crashlytics as a non-fatal exception.
 */
package com.evvito.bazar.viewModel

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.Pair
import org.json.JSONObject
import org.json.JSONTokener

// Posts the guest UUID response to the LiveData that matches whoever triggered the request.
internal class GenerateGuestUUIDCallback(
    private val isTriggeredByGenericLogic: Boolean,
    private val userViewModel: UserViewModel,
    private val isTriggeredByBottomNavigationMenu: Boolean
) : Function2<JSONTokener?, JSONTokener?, Unit> {
    /**
     * Success is tested before error, so when both tokeners are non-null only the success body is
     * read. When both are null nothing is posted and observers get no update.
     */
    override fun invoke(success: JSONTokener?, error: JSONTokener?) {
        try {
            when {
                success != null -> {
                    // The cast throws ClassCastException when the body is not a JSON object, and
                    // getString throws JSONException when "uuid" is missing; both go to the catch
                    // block.
                    val successObject = success.nextValue() as JSONObject
                    val uuid = successObject.getString("uuid")

                    if (isTriggeredByGenericLogic) {
                        userViewModel.genericLogicGenerateGuestUUIDMutableData.postValue(Pair(uuid, null))
                    } else if (isTriggeredByBottomNavigationMenu) {
                        userViewModel.bottomNavigationMenuGenerateGuestUUIDMutableData.postValue(Pair(uuid, null))
                    } else {
                        userViewModel.generateGuestUUIDMutableData.postValue(Pair(uuid, null))
                    }
                }

                error != null -> {
                    val errorObject = error.nextValue() as JSONObject
                    val message = errorObject.getString("message")

                    if (isTriggeredByGenericLogic) {
                        userViewModel.genericLogicGenerateGuestUUIDMutableData.postValue(Pair(null, message))
                    } else if (isTriggeredByBottomNavigationMenu) {
                        userViewModel.bottomNavigationMenuGenerateGuestUUIDMutableData.postValue(Pair(null, message))
                    } else {
                        userViewModel.generateGuestUUIDMutableData.postValue(Pair(null, message))
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("DEVLOG", "generateGuestUUID U41 e : $e")

            val errorMessage = "Вътрешна грешка [Код: U41]"

            if (isTriggeredByGenericLogic) {
                userViewModel.genericLogicGenerateGuestUUIDMutableData.postValue(Pair(null, errorMessage))
            } else if (isTriggeredByBottomNavigationMenu) {
                userViewModel.bottomNavigationMenuGenerateGuestUUIDMutableData.postValue(Pair(null, errorMessage))
            } else {
                userViewModel.generateGuestUUIDMutableData.postValue(Pair(null, errorMessage))
            }

            // Custom keys and logs are set before recordException so that they are attached to
            // this non-fatal report.
            FirebaseCrashlytics.getInstance().also { crashlytics ->
                crashlytics.setCustomKey("app_error_code", "U41")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/generate_guest_uuid")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }
}
