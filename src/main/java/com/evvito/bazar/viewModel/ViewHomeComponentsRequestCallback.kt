/*
 * Handles the home-components response by reconciling each of three arrays (mySearchHistory,
 * lastViewedAds, preferredAds) with the stored copy given to the constructor. It saves through
 * viewModel.homeComponentsIO where the rules below require it, then passes the three results to
 * viewModel.buildHomeComponents. A ViewHomeComponentsResultCallback posts the finished triple. An
 * error body posts (null, server message). Exceptions post (null, DICT11 message) and are reported
 * to Crashlytics. If neither body is present, nothing is posted at all.
 */
package com.evvito.bazar.viewModel

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

internal class ViewHomeComponentsRequestCallback constructor(
    private val mySearchHistory: JSONArray?,
    private val viewModel: DictionaryViewModel,
    private val lastViewedAds: JSONArray?,
    private val preferredAds: JSONArray?
): ((JSONTokener?, JSONTokener?) -> Unit) {

    override fun invoke(responseSuccess: JSONTokener?, responseError: JSONTokener?) {
        try {
            if (responseSuccess != null) { //have response body
                val responseJsonObject: JSONObject = responseSuccess.nextValue() as JSONObject

                // an empty list from the server falls back to the stored one, if any
                var newMySearchHistory: JSONArray?
                if (responseJsonObject.isNull("mySearchHistory") && mySearchHistory == null) {
                    // isNull is true for a missing key as well as for a JSON null. A null array is
                    // therefore passed on only when the server sent no value and nothing is
                    // stored.
                    newMySearchHistory = null
                } else {
                    // If the server value is null but a stored list exists, it is treated as an
                    // empty server list, so the stored list is used.
                    newMySearchHistory = responseJsonObject.optJSONArray("mySearchHistory") ?: JSONArray()
                    // With a stored list present, the stored list is used and nothing is saved.
                    // With none stored, the empty array is saved and passed on.
                    if (newMySearchHistory.length() == 0) {
                        if (mySearchHistory != null)
                            newMySearchHistory = mySearchHistory
                        else
                            viewModel.homeComponentsIO.saveJsonArray(
                                "mySearchHistory",
                                newMySearchHistory
                            )
                    } else {
                        // A non-empty server array always replaces the stored one, so both the
                        // saved copy and the value passed on come from the server.
                        viewModel.homeComponentsIO.saveJsonArray(
                            "mySearchHistory",
                            newMySearchHistory
                        )
                    }
                }

                // The same rules as for mySearchHistory. optJSONArray also gives null for a value
                // that is not an array, so a string there counts as an empty list.
                var newLastViewedAds: JSONArray?
                if (responseJsonObject.isNull("lastViewedAds") && lastViewedAds == null) {
                    newLastViewedAds = null
                } else {
                    newLastViewedAds = responseJsonObject.optJSONArray("lastViewedAds") ?: JSONArray()
                    if (newLastViewedAds.length() == 0) {
                        if (lastViewedAds != null)
                            newLastViewedAds = lastViewedAds
                        else
                            viewModel.homeComponentsIO.saveJsonArray(
                                "lastViewedAds",
                                newLastViewedAds
                            )
                    } else {
                        viewModel.homeComponentsIO.saveJsonArray(
                            "lastViewedAds",
                            newLastViewedAds
                        )
                    }
                }

                // The same rules again, applied to preferredAds with its own stored copy and save
                // key.
                var newPreferredAds: JSONArray?
                if (responseJsonObject.isNull("preferredAds") && preferredAds == null) {
                    newPreferredAds = null
                } else {
                    newPreferredAds = responseJsonObject.optJSONArray("preferredAds") ?: JSONArray()
                    if (newPreferredAds.length() == 0) {
                        if (preferredAds != null)
                            newPreferredAds = preferredAds
                        else
                            viewModel.homeComponentsIO.saveJsonArray(
                                "preferredAds",
                                newPreferredAds
                            )
                    } else {
                        viewModel.homeComponentsIO.saveJsonArray(
                            "preferredAds",
                            newPreferredAds
                        )
                    }
                }

                // Any of the three arrays may be null here when both the server and the stored
                // copy lacked it.
                viewModel.buildHomeComponents(
                    newMySearchHistory,
                    newLastViewedAds,
                    newPreferredAds,
                    ViewHomeComponentsResultCallback(viewModel))
            } else if (responseError != null) { //have error body
                // The error body must be a JSON object with a "message" string. Anything else
                // throws and posts the DICT11 message instead.
                viewModel.viewHomeComponentsMutableData.postValue(
                    Pair(null, (responseError.nextValue() as JSONObject).getString("message"))
                )
            }
        } catch (e: Exception) {
            Log.d("DEVLOG", "viewHomeComponents DICT11 e : " + e)
            // This also catches failures thrown by buildHomeComponents and by the saves above. In
            // that case no success value is posted.
            viewModel.viewHomeComponentsMutableData.postValue(
                Pair(null, "Вътрешна грешка [КОД DICT11]")
            )

            val crashReporter: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            crashReporter.setCustomKey(
                "app_error_code", "DICT11")
            crashReporter.setCustomKey(
                "request_slug", "/api/v3_1_0/dictionary/view_home_components")
            crashReporter.log("Response success: $responseSuccess")
            crashReporter.log("Response error: $responseError")
            crashReporter.recordException(e)
        }
    }
}
