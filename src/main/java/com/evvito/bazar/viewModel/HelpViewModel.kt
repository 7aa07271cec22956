/*
 * Loads help contact sections and submits help requests through CRUD, then reports each outcome
 * through LiveData. contactDetails turns the response into (title, description lines) pairs.
 * sendHelpContactRequest builds a JSON body with attached file entries and device metadata, then
 * breaks a failure into a message plus per-field errors. Each callback posts either a success
 * value or an error value. A parsing exception posts a fixed internal-error text tagged H01 or H02
 * and is sent to Crashlytics with the request path.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.repository.remote.CRUD
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class HelpViewModel(context: Context) {
    private val crud = CRUD(context)

    /**
     * The first item holds the parsed sections on success and the second holds an error message.
     * Each post fills exactly one of them.
     */
    val contactDetailsResponseMutableData: MutableLiveData<Pair<ArrayList<Pair<String, ArrayList<String>>>?, String?>> =
        MutableLiveData()
    /**
     * The first item is the server's success message. The second is a failure, given as a message
     * plus a list of (field, error text) pairs.
     */
    val sendHelpContactsResponseMutableData: MutableLiveData<Pair<String?, Pair<String?, ArrayList<Pair<String, String>>?>?>> =
        MutableLiveData()

    /**
     * If the callback gets neither responseData nor errors, nothing is posted, and observers keep
     * their previous value.
     */
    fun contactDetails() {
        this.crud.read("/api/v3/help/contact_details", null, null, null) { responseData: JSONTokener?, errors: JSONTokener? ->
            try {
                if (responseData != null) {
                    val body = (responseData.nextValue() as JSONObject)
                    val rawResponseData = body.getJSONArray("content")
                    val parsedResponseData = arrayListOf<Pair<String, ArrayList<String>>>()
                    for (i in 0 until rawResponseData.length()) {
                        // Any section that is not a JSONObject, and any description item that is
                        // not a String, throws ClassCastException. The catch below turns that into
                        // the H01 error.
                        val section = rawResponseData.get(i) as JSONObject
                        val description = arrayListOf<String>()
                        val rawDescription = section.getJSONArray("description")
                        for (k in 0 until rawDescription.length()) {
                            val descriptionItem = rawDescription.get(k) as String
                            description.add(descriptionItem)
                        }
                        val title = section.getString("title")
                        parsedResponseData.add(Pair(title, description))
                    }
                    this.contactDetailsResponseMutableData.postValue(Pair(parsedResponseData, null))
                } else if (errors != null) {
                    this.contactDetailsResponseMutableData.postValue(
                        Pair(
                            null,
                            (errors.nextValue() as JSONObject).getString("message"),
                        ),
                    )
                }
            } catch (e: Exception) {
                Log.d("TRACE", "contactDetails H01 e : $e")
                this.contactDetailsResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [Код: H01]",
                    ),
                )
                // The raw tokeners are logged as well, so the report shows what failed to parse.
                // By this point they may already have been partly read by nextValue.
                val crashLytics = FirebaseCrashlytics.getInstance()
                crashLytics.setCustomKey("app_error_code", "H01")
                crashLytics.setCustomKey("request_slug", "/api/v3/help/contact_details")
                crashLytics.log("Response success: $responseData")
                crashLytics.log("Response error: $errors")
                crashLytics.recordException(e)
            }
        }
    }

    /**
     * Each pair in files is (path, name). For example, ("/x/a.jpg", "a.jpg") becomes
     * {"name":"a.jpg","path":"/x/a.jpg"} in the pics array.
     */
    fun sendHelpContactRequest(
        files: ArrayList<Pair<String, String>>,
        name: String,
        email: String,
        phone: String?,
        message: String,
        type: String?,
    ) {
        val parameters = JSONObject()
        val helpContactFiles = JSONArray()
        for (fileDate in files) {
            val helpContactFile = JSONObject()
            helpContactFile.put("name", fileDate.second)
            helpContactFile.put("path", fileDate.first)
            helpContactFiles.put(helpContactFile)
        }
        parameters.put("name", name)
        parameters.put("email", email)
        // JSONObject.put with a null value removes the key, so a null phone or type is left out of
        // the body rather than sent as null.
        parameters.put("phone", phone)
        parameters.put("message", message)
        parameters.put("type", type)
        parameters.put("pics", helpContactFiles)

        // The device fields are read from android.os.Build when the call is made. They are joined
        // into one comma-separated string and passed to create in a map under the key metadata.
        val metadata = listOf(
            "App id: com.evvito.com.bazarbg",
            "App version name: 5.13.30",
            "App version code: 227",
            "Manufacturer: ${Build.MANUFACTURER}",
            "Model: ${Build.MODEL}",
            "App sdk: ${Build.VERSION.SDK_INT}",
            "App version release: ${Build.VERSION.RELEASE}",
        ).joinToString(", ")

        this.crud.create("/api/v3_0_1/help/contact", null, hashMapOf("metadata" to metadata), null, parameters) { responseData, errors ->
            try {
                if (responseData != null) {
                    this.sendHelpContactsResponseMutableData.postValue(Pair((responseData.nextValue() as JSONObject).getString("message"), null))
                } else if (errors != null) {
                    val body = (errors.nextValue() as JSONObject)
                    val rawResponseErrors = arrayListOf<Pair<String, String>>()
                    // A missing or null errors member leaves the list empty, so the post carries
                    // only the top-level message.
                    if (!body.isNull("errors")) {
                        val errorData = body.getJSONObject("errors")
                        val iterator = errorData.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            // Every error value must be a String. An array or object value throws
                            // here and is reported as H02, which drops the server's own message.
                            rawResponseErrors.add(Pair(key, errorData.get(key) as String))
                        }
                    }
                    this.sendHelpContactsResponseMutableData.postValue(Pair(null, Pair(body.getString("message"), rawResponseErrors)))
                }
            } catch (e: Exception) {
                Log.d("TRACE", "sendHelpContactRequest H02 e : $e")
                sendHelpContactsResponseMutableData.postValue(
                    Pair(
                        null,
                        Pair(
                            "Вътрешна грешка [Код: H02]",
                            arrayListOf(),
                        ),
                    ),
                )
                // Unlike H01, the report also logs the file list and the form fields, so the
                // failing request can be matched to its inputs.
                val crashLytics = FirebaseCrashlytics.getInstance()
                crashLytics.setCustomKey("app_error_code", "H02")
                crashLytics.setCustomKey("request_slug", "/api/v3_0_1/help/contact")
                crashLytics.log("Response success: $responseData")
                crashLytics.log("Response error: $errors")
                crashLytics.log("Request file: $files")
                crashLytics.log(
                    "Request multipart param object: ${mutableListOf(
                        Pair("name", name),
                        Pair("email", email),
                        Pair("phone", phone),
                        Pair("message", message),
                        Pair("type", type),
                    )}",
                )
                crashLytics.recordException(e)
            }
        }
    }
}
