/*
 * Turns the cities JSON for one region into CITY items, writes them through LocationsIO, and hands
 * them to the wrapped callback as (list, null). An error body gives (null, fixed message). Every
 * exception, including a response with neither body, gives (null, DICT03 message) and is reported
 * to Crashlytics with the request path and both raw responses.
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

internal class RegionLocationsDataCallback constructor(
    private val regionId: Int,
    private val coreLocationsIO: LocationsIO,
    private val callback: ((Pair<ArrayList<LocationSerializable>?, String?>) -> Unit)
): ((JSONTokener?, JSONTokener?) -> Unit) {

    override fun invoke(responseSuccess: JSONTokener?, responseError: JSONTokener?) {
        try {
            if (responseSuccess != null) { //have response body
                // A body that is not a JSON object fails this cast and takes the DICT03 path.
                val citiesRequestResponse: JSONObject = responseSuccess.nextValue() as JSONObject

                // A missing "cities" array throws JSONException, and no partial list is delivered.
                val cities: JSONArray = citiesRequestResponse.getJSONArray("cities")

                var regionCityItem: JSONObject
                var regionCityId: Int
                val regionCities = ArrayList<LocationSerializable>()

                for (i in 0 until cities.length()) {
                    regionCityItem = cities[i] as JSONObject
                    regionCityId = regionCityItem.getInt("id")
                    // The entry whose id equals regionId is dropped. With regionId 10 and city ids
                    // 10, 11 and 12, the list holds only 11 and 12.
                    if (regionId == regionCityId)
                        continue

                    regionCities.add(
                        LocationSerializable(
                            regionCityId,
                            regionCityItem.getString("name"),
                            LocationTypeEnum.CITY
                        )
                    )
                }

                // The list is stored before the callback sees it. An empty "cities" array still
                // writes and delivers an empty list.
                coreLocationsIO.write(regionCities)
                callback.invoke(Pair(regionCities, null))
            } else if (responseError != null) { //have error body
                // The content of the error body is ignored, so the same message is shown every
                // time.
                callback.invoke(Pair(null, "Несъществуваща област"))
            } else {
                // Thrown so that a response with no bodies is reported through the catch below.
                throw Exception("Unexpected response")
            }
        } catch (e: Exception) {
            Log.d("DEVLOG", "getRegionLocationsData DICT03 e : " + e)
            // If the callback itself throws during the success step, it is invoked again here with
            // this error.
            callback.invoke(Pair(null, "Вътрешна грешка [КОД DICT03]"))

            val crashReporter: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            crashReporter.setCustomKey(
                "app_error_code", "DICT03")
            crashReporter.setCustomKey(
                "request_slug", "/api/v3/dictionary/cities/" + regionId)
            crashReporter.log("Response success: $responseSuccess")
            crashReporter.log("Response error: $responseError")
            crashReporter.recordException(e)
        }
    }
}
