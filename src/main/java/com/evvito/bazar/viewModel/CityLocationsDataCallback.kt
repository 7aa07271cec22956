/*
 * Turns the districts JSON for one city into LocationSerializable items, writes them through
 * LocationsIO, then passes them to the wrapped callback as (list, null). The wrapped callback has
 * the same type that the ById callbacks in this package take. When cityId equals the view model's
 * SOFIA_CITY_IDENTIFIER, ids are prefixed strings, and the prefix chooses CITY or DISTRICT. For
 * any other city, ids are integers and every item becomes a DISTRICT. An error body gives (null,
 * fixed message). Every exception gives (null, DICT04 message) and a Crashlytics report.
 */
package com.evvito.bazar.viewModel

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.repository.storage.LocationsIO
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

internal class CityLocationsDataCallback constructor(
    private val cityId: Int,
    private val viewModel: DictionaryViewModel,
    private val coreLocationsIO: LocationsIO,
    private val callback: ((Pair<ArrayList<LocationSerializable>?, String?>) -> Unit)
): ((JSONTokener?, JSONTokener?) -> Unit) {

    override fun invoke(responseSuccess: JSONTokener?, responseError: JSONTokener?) {
        try {
            if (responseSuccess != null) { //have response body
                // If the body is not a JSON object, the cast throws and the whole response takes
                // the DICT04 path.
                val districtsRequestResponse: JSONObject = responseSuccess.nextValue() as JSONObject

                // A missing or non-array "districts" key throws JSONException and leads to the
                // DICT04 path.
                val districts: JSONArray = districtsRequestResponse.getJSONArray("districts")

                var cityDistrictItem: JSONObject
                val cityDistricts = ArrayList<LocationSerializable>()

                // Only this city's ids carry a type prefix, so only this branch can produce CITY
                // items.
                if (cityId == viewModel.SOFIA_CITY_IDENTIFIER) {
                    var idFull: String
                    var idParts: List<String>
                    for (i in 0 until districts.length()) {
                        cityDistrictItem = districts[i] as JSONObject
                        idFull = cityDistrictItem.getString("id")

                        // Items with an empty id are skipped without any error.
                        if (idFull.isNotEmpty()) {
                            // ids look like "c_<id>" for cities and "d_<id>" for districts
                            idParts = idFull.split("_")
                            // An id with no underscore makes idParts[1] throw, and the entire list
                            // is lost to the DICT04 path. A non-numeric tail makes toInt throw in
                            // the same way.
                            val cityOrDistrict: String = idParts[0]
                            val districtId: String = idParts[1]
                            // For example, "c_12" becomes CITY 12 and "d_5" becomes DISTRICT 5.
                            // Any other prefix, such as "x_3", is silently left out.
                            if ("c" == cityOrDistrict) {
                                cityDistricts.add(
                                    LocationSerializable(
                                        districtId.toInt(),
                                        cityDistrictItem.getString("name"),
                                        LocationTypeEnum.CITY
                                    )
                                )
                            } else if ("d" == cityOrDistrict) {
                                cityDistricts.add(
                                    LocationSerializable(
                                        districtId.toInt(),
                                        cityDistrictItem.getString("name"),
                                        LocationTypeEnum.DISTRICT
                                    )
                                )
                            }
                        }
                    }

                    // The list is written before the callback runs, so the stored copy matches
                    // what the callback receives.
                    coreLocationsIO.write(cityDistricts)
                    callback.invoke(Pair(cityDistricts, null))
                } else {
                    // Here getInt is used, so a prefixed string id such as "d_5" throws rather
                    // than being parsed.
                    for (i in 0 until districts.length()) {
                        cityDistrictItem = districts[i] as JSONObject
                        cityDistricts.add(
                            LocationSerializable(
                                cityDistrictItem.getInt("id"),
                                cityDistrictItem.getString("name"),
                                LocationTypeEnum.DISTRICT
                            )
                        )
                    }

                    coreLocationsIO.write(cityDistricts)
                    callback.invoke(Pair(cityDistricts, null))
                }
            } else if (responseError != null) { //have error body
                // The error body is not read, so the same message is shown whatever the server
                // returned.
                callback.invoke(Pair(null, "Несъществуващ квартал/град"))
            } else {
                // Thrown so that a response with neither body is logged and reported like any
                // other failure.
                throw Exception("Unexpected response")
            }
        } catch (e: Exception) {
            Log.d("DEVLOG", "getCityLocationsData DICT04 e : " + e)
            // An exception thrown by the callback itself at the success step is also caught here,
            // so the callback can run a second time with this error.
            callback.invoke(Pair(null, "Вътрешна грешка [КОД DICT04]"))

            val crashReporter: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            crashReporter.setCustomKey(
                "app_error_code", "DICT04")
            crashReporter.setCustomKey(
                "request_slug", "/api/v3/dictionary/districts/" + cityId)
            crashReporter.log("Response success: $responseSuccess")
            crashReporter.log("Response error: $responseError")
            crashReporter.recordException(e)
        }
    }
}
