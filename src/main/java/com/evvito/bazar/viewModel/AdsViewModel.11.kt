package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchMapsAdsData
import com.evvito.bazar.entity.search.SearchMapsData
import com.evvito.bazar.entity.search.SearchMapsGroupData
import com.evvito.bazar.entity.search.SearchMapsProductData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONArray
import org.json.JSONObject

class AdsViewModel(
    private val viewModelUtilities: ViewModelUtilities,
    private val crud: CRUD,
    private val loginTokenIO: LoginTokenIO,
    private val guestTokenIO: GuestTokenIO
) {

    /**
     * The first element is the parsed result, or null on any failure. The second is the message to
     * show, taken from the server or the fixed A37 text.
     */
    private val searchMapsDataMutableData: MutableLiveData<Pair<SearchMapsData?, String?>?> =
        MutableLiveData()

    /**
     * Returns the mutable holder itself, so callers can observe it and also post to it.
     */
    fun getSearchMapsDataMutableData(): MutableLiveData<Pair<SearchMapsData?, String?>?> {
        return searchMapsDataMutableData
    }

    // Search maps request: builds the query, sends it, parses the ads, coordinates and groups
    // from the response, and posts the result or reports the error.
    fun searchMapsData(
        parametersHashMap: HashMap<String, SealedAdValueData<*>>
    ) {
        val requestParameters = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)
        // Both keys must be checked with isNull first, since getInt throws when a key is missing
        // or null. Only the exact pair category_id 1 with premium 1 drops category_id; any other
        // combination is sent unchanged.
        if (!requestParameters.isNull("category_id") && !requestParameters.isNull("premium")) {
            if (requestParameters.getInt("category_id") == 1 && requestParameters.getInt("premium") == 1)
                requestParameters.remove("category_id")
        }
        // A user token takes precedence over a guest token. With neither, the request carries no
        // token.
        crud.read(
            slug = "/api/v3/publications/search_maps_data",
            tokenTypeToTokenHashMap = if (loginTokenIO.isLoggedIn())
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            else if (guestTokenIO.isGuest())
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            else null,
            parametersHashMap = null,
            jsonObject = requestParameters,
            onResponse = fun(
                jSONTokenerOnSuccess,
                jSONTokenerOnFailure
            ) {
                // Any parse failure in the handler lands in the catch below and discards the whole
                // response, so one malformed ad, group or coordinate row means no ads are posted.
                // This covers a missing required key (JSONException) and an unexpected type
                // (ClassCastException).
                try {
                    if (jSONTokenerOnSuccess != null) {
                        val jSONObject = jSONTokenerOnSuccess.nextValue() as JSONObject
                        val jSONObjectData: JSONObject = jSONObject.getJSONObject("data")
                        val jSONArrayAds: JSONArray = jSONObjectData.getJSONArray("ads")
                        val arrayListSearchMapsAdsData: ArrayList<SearchMapsAdsData> = ArrayList()
                        val arrayListSearchMapsAdsDataSize = jSONArrayAds.length()
                        // Ads are appended in response order, so the list keeps the server's
                        // ordering.
                        for (i in 0 until arrayListSearchMapsAdsDataSize) {
                            // begin:: ad ------------
                            val adJSONObject: JSONObject = jSONArrayAds.get(i) as JSONObject
                            // begin:: pictures ------------
                            val pictures: ArrayList<String> = ArrayList()
                            val jSONArrayPictures: JSONArray =
                                adJSONObject.getJSONArray("pictures")
                            val size = jSONArrayPictures.length()
                            for (j in 0 until size) {
                                pictures.add(jSONArrayPictures.get(j).toString())
                            }
                            // end:: pictures ------------
                            // begin:: product ------------
                            val product: SearchMapsProductData
                            val jSONObjectProduct: JSONObject =
                                adJSONObject.getJSONObject("product")
                            // isNull is true for both a missing key and an explicit JSON null, so
                            // each optional product field becomes null in either case instead of
                            // throwing.
                            val year: Int? =
                                if (!jSONObjectProduct.isNull("year")) jSONObjectProduct.getInt("year") else null
                            val numberOfFloors: Int? =
                                if (!jSONObjectProduct.isNull("numberOfFloors")) jSONObjectProduct.getInt(
                                    "numberOfFloors"
                                ) else null
                            val floorNumber: String? =
                                if (!jSONObjectProduct.isNull("floorNumber")) jSONObjectProduct.getString(
                                    "floorNumber"
                                ) else null
                            val constructionType: String? =
                                if (!jSONObjectProduct.isNull("constructionType")
                                ) jSONObjectProduct.getString(
                                    "constructionType"
                                ) else null
                            val size2: String? =
                                if (!jSONObjectProduct.isNull("size")) jSONObjectProduct.getString("size") else null
                            val surface: Int? =
                                if (!jSONObjectProduct.isNull("surface")) jSONObjectProduct.getInt("surface") else null
                            product = SearchMapsProductData(
                                year,
                                numberOfFloors,
                                floorNumber,
                                constructionType,
                                size2,
                                surface
                            )
                            // end:: product ------------
                            val adId: Int = adJSONObject.getInt("id")
                            // An ad with an empty pictures array gets null, not an empty list, so
                            // consumers must null-check rather than test for emptiness.
                            val picturesParam: ArrayList<String>? =
                                if (pictures.size > 0) pictures else null
                            val title: String = adJSONObject.getString("title")
                            val label: String = adJSONObject.getString("label")
                            val price: String = adJSONObject.getString("price")
                            val phone: String = adJSONObject.getString("phone")
                            // lat, lng and exact_coordinates are mandatory per ad. A missing one
                            // fails the whole response.
                            val lat: Double = adJSONObject.getDouble("lat")
                            val lng: Double = adJSONObject.getDouble("lng")
                            val exactCoordinates: Boolean =
                                adJSONObject.getBoolean("exact_coordinates")
                            // The notepad object is optional, but when it is present it must
                            // contain an id.
                            val notepadId: Int? =
                                if (!adJSONObject.isNull("notepad")) adJSONObject.getJSONObject("notepad")
                                    .getInt("id") else null
                            arrayListSearchMapsAdsData.add(
                                SearchMapsAdsData(
                                    adId = adId,
                                    pictures = picturesParam,
                                    title = title,
                                    label = label,
                                    price = price,
                                    phone = phone,
                                    lat = lat,
                                    lng = lng,
                                    exactCoordinates = exactCoordinates,
                                    product = product,
                                    notepadId = notepadId
                                )
                            )
                            // end:: ad ------------
                        }
                        val listSearchMapsCoordinates: ArrayList<Triple<Double?, Double?, Int?>> =
                            arrayListOf()
                        // The coordinates field may be an object whose values are arrays of rows,
                        // or an array of arrays of rows. get() throws if the key is absent, so the
                        // field is mandatory in either shape.
                        if (jSONObjectData.get("coordinates") is JSONObject) {
                            val jsonObjectCoordinates =
                                jSONObjectData.getJSONObject("coordinates")
                            val jSONObjectCoordinatesIterator =
                                jsonObjectCoordinates.keys()
                            while (jSONObjectCoordinatesIterator.hasNext()) {
                                val coordinate = jSONObjectCoordinatesIterator.next()
                                val coordinatesData =
                                    jsonObjectCoordinates.get(coordinate) as JSONArray
                                for (i in 0 until coordinatesData.length()) {
                                    val coordinateData =
                                        coordinatesData.get(i) as JSONObject
                                    val latitude = coordinateData.getDouble("latitude")
                                    val longitude = coordinateData.getDouble("longitude")
                                    val zoom = coordinateData.getInt("zoom")
                                    val coordinatesTriple = Triple(latitude, longitude, zoom)
                                    listSearchMapsCoordinates.add(coordinatesTriple)
                                }
                            }
                        } else if (jSONObjectData.get("coordinates") is JSONArray) {
                            val jSONArraySearchMapsCoordinates =
                                jSONObjectData.getJSONArray("coordinates")
                            for (i in 0 until jSONArraySearchMapsCoordinates.length()) {
                                // Entries of the outer array that are not arrays are skipped
                                // silently rather than failing the parse.
                                if (jSONArraySearchMapsCoordinates.get(i) is JSONArray) {
                                    val jSONArraySearchMapsCoordinatesData =
                                        jSONArraySearchMapsCoordinates.get(i) as JSONArray
                                    for (j in 0 until jSONArraySearchMapsCoordinatesData.length()) {
                                        val jSONArraySearchMapsCoordinatesDataRow: JSONObject =
                                            jSONArraySearchMapsCoordinatesData.get(
                                                j
                                            ) as JSONObject
                                        val latitude: Double =
                                            jSONArraySearchMapsCoordinatesDataRow.getDouble("latitude")
                                        val longitude: Double =
                                            jSONArraySearchMapsCoordinatesDataRow.getDouble("longitude")
                                        val zoom: Int =
                                            jSONArraySearchMapsCoordinatesDataRow.getInt("zoom")
                                        val coordinatesTriple: Triple<Double?, Double?, Int?> =
                                            Triple(latitude, longitude, zoom)
                                        listSearchMapsCoordinates.add(coordinatesTriple)
                                    }
                                }
                            }
                        }
                        // begin:: centerCoordinates ------------
                        val jSONObjectCenterCoordinates: JSONObject =
                            jSONObjectData.getJSONObject("centerCoordinates")
                        // has() checks only that the key exists. A latitude present as JSON null
                        // makes getDouble throw, which sends the whole response to the A37 path
                        // instead of giving a null coordinate.
                        val latitude: Double? =
                            if (jSONObjectCenterCoordinates.has("latitude")) jSONObjectCenterCoordinates.getDouble(
                                "latitude"
                            ) else null
                        val longitude: Double? =
                            if (jSONObjectCenterCoordinates.has("longitude")) jSONObjectCenterCoordinates.getDouble(
                                "longitude"
                            ) else null
                        // Zoom is required even when latitude and longitude are absent, so the
                        // center triple can be (null, null, zoom).
                        val zoom: Int = jSONObjectCenterCoordinates.getInt("zoom")
                        val centerCoordinatesTriple: Triple<Double?, Double?, Int> =
                            Triple(latitude, longitude, zoom)
                        // end:: centerCoordinates ------------
                        // begin:: groupData ------------
                        val arrayListSearchMapsGroupData: ArrayList<SearchMapsGroupData> =
                            arrayListOf()
                        // groupData may arrive keyed by name in an object or as a plain array. The
                        // object's keys themselves are not used; only their values are read.
                        if (jSONObjectData.get("groupData") is JSONObject) {
                            val jSONObjectGroupData: JSONObject =
                                jSONObjectData.getJSONObject("groupData")
                            val jSONObjectGroupDataIterator = jSONObjectGroupData.keys()
                            while (jSONObjectGroupDataIterator.hasNext()) {
                                val mapData = jSONObjectGroupDataIterator.next()
                                val groupData: JSONObject =
                                    jSONObjectGroupData.get(mapData) as JSONObject
                                val groupDataCoordinates: JSONObject =
                                    groupData.getJSONObject("coordinates")
                                val id = groupData.getInt("id")
                                val name = groupData.getString("name")
                                val latitude = groupDataCoordinates.getDouble("latitude")
                                val longitude = groupDataCoordinates.getDouble("longitude")
                                val coordinates: Pair<Double, Double> =
                                    Pair(latitude, longitude)
                                val count = groupData.getInt("count")
                                val countOnMap = groupData.getInt("countOnMap")
                                val searchMapsGroupData: SearchMapsGroupData =
                                    SearchMapsGroupData(
                                        id,
                                        name,
                                        coordinates,
                                        count,
                                        countOnMap
                                    )
                                arrayListSearchMapsGroupData.add(searchMapsGroupData)
                            }
                        } else if (jSONObjectData.get("groupData") is JSONArray) {
                            val jSONArraySearchMapsGroupData: JSONArray =
                                jSONObjectData.getJSONArray("groupData")
                            for (i in 0 until jSONArraySearchMapsGroupData.length()) {
                                val jSONArraySearchMapsGroupDataGroupDataData: JSONObject =
                                    jSONArraySearchMapsGroupData.get(i) as JSONObject
                                // In the array form, a group whose coordinates is not an object is
                                // skipped. In the object form, the same case throws.
                                if (jSONArraySearchMapsGroupDataGroupDataData.get("coordinates") is JSONObject) {
                                    val groupDataCoordinates: JSONObject =
                                        jSONArraySearchMapsGroupDataGroupDataData.getJSONObject("coordinates")
                                    val id =
                                        jSONArraySearchMapsGroupDataGroupDataData.getString("id")
                                    val name =
                                        jSONArraySearchMapsGroupDataGroupDataData.getString("name")
                                    val latitude = groupDataCoordinates.getDouble("latitude")
                                    val longitude = groupDataCoordinates.getDouble("longitude")
                                    val coordinates: Pair<Double, Double> =
                                        Pair(latitude, longitude)
                                    val count =
                                        jSONArraySearchMapsGroupDataGroupDataData.getInt("count")
                                    val countOnMap =
                                        jSONArraySearchMapsGroupDataGroupDataData.getInt("countOnMap")
                                    val searchMapsGroupData: SearchMapsGroupData =
                                        SearchMapsGroupData(
                                            id,
                                            name,
                                            coordinates,
                                            count,
                                            countOnMap
                                        )
                                    arrayListSearchMapsGroupData.add(searchMapsGroupData)
                                }
                            }
                        }
                        // end:: groupData -------------
                        val dataData: SearchMapsData = SearchMapsData(
                            ads = arrayListSearchMapsAdsData,
                            totalAds = jSONObjectData.getInt("totalAds"),
                            centerCoordinates = centerCoordinatesTriple,
                            groupData = arrayListSearchMapsGroupData,
                            forceCenter = jSONObjectData.getBoolean("forceCenter")
                        )
                        // postValue can be called from whichever thread runs the callback. If
                        // several posts happen before the main thread dispatches, observers see
                        // only the last one. The message comes from the top-level object, not from
                        // data.
                        getSearchMapsDataMutableData(       ).postValue(
                            Pair(
                                dataData,
                                jSONObject.getString("message")
                            )
                        )
                    } else if (jSONTokenerOnFailure != null) {
                        // The failure body must itself be a JSON object with a message; otherwise
                        // the cast or getString throws and the A37 message is posted instead. When
                        // both tokeners are null, nothing is posted at all.
                        getSearchMapsDataMutableData(       ).postValue(
                            Pair(
                                null,
                                (jSONTokenerOnFailure.nextValue() as JSONObject).getString("message")
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.d("DEVTAG", "searchMapsData A37 e : $e")
                    // Observers receive a fixed message tagged with code A37 and a null
                    // SearchMapsData, the same shape as a server-side failure.
                    getSearchMapsDataMutableData(       ).postValue(
                        Pair(
                            null,
                            "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A37]"
                        )
                    )
                    // The custom keys are set before recordException so they are attached to this
                    // report.
                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "A37")
                    firebaseCrashlytics.setCustomKey(
                        "request_slug",
                        "/api/v3/publications/search_maps_data"
                    )
                    // Only the logged-in boolean is recorded under this key, never the token
                    // value.
                    firebaseCrashlytics.setCustomKey(
                        "app_logged_user_token",
                        loginTokenIO.isLoggedIn()
                    )
                    // Both tokeners are logged, because either one may be the source of the
                    // exception.
                    firebaseCrashlytics.log("Response success: $jSONTokenerOnSuccess")
                    firebaseCrashlytics.log("Response error: $jSONTokenerOnFailure")
                    firebaseCrashlytics.recordException(e)
                }
            }
        )
    }
}
