/*
 * Loads search and location reference data from the server and passes each result to a
 * MutableLiveData as a Pair, with the data first and an error message second. Location lists for
 * the whole country, a region or a city are fetched once through crud, written with LocationsIO
 * under filesDir, and served from those files afterwards; the by-id lookups filter whichever list
 * is returned. The write-style calls (upsertHistory, createLastSearchedLocation,
 * createAutoCompleteSearch) post only the server's message text. viewHomeComponents merges
 * home-screen arrays kept in homeComponentsIO with the ones the server returns, and
 * buildHomeComponents turns that JSON into typed lists. Each failure path posts a fixed
 * internal-error text tagged with a DICT code and sends a non-fatal Crashlytics report under the
 * same code.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.HistoryData
import com.evvito.bazar.entity.LastSearchedLocationData
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SearchLocationData
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.HomeComponentsIO
import com.evvito.bazar.repository.storage.LocationsIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends no class and uses the Context only to build its collaborators and find filesDir. Each
 * call starts its own request or cache read, and results arrive later on the LiveData field
 * declared next to each method.
 */
class DictionaryViewModel(context: Context) {

    /**
     * Fixed location ids used by this class. SOFIA_CITY_IDENTIFIER and the city ids below build
     * the hard-coded popular list and decide how the regions response is split into CITY and
     * REGION entries. ABROAD_IDENTIFIER is removed from that list but can still be sent as a
     * city_id by createLastSearchedLocation.
     */
    val SOFIA_CITY_IDENTIFIER: Int = 22
    val ABROAD_IDENTIFIER: Int = 9999

    /**
     * Used only in getCoreLocationsData, where the region with this id produces a REGION entry and
     * no CITY entry.
     */
    private val SOFIA_REGION_IDENTIFIER: Int = 23;
    val BURGAS_IDENTIFIER: Int = 2
    val VARNA_IDENTIFIER: Int = 3
    val PLOVDIV_IDENTIFIER: Int = 16
    private val STARA_ZAGORA_IDENTIFIER: Int = 24
    private val RUSE_IDENTIFIER: Int = 18

    /**
     * Every request in this class goes through read or create on this object. The answer comes
     * back through a callback that gets a success tokener or an error tokener.
     */
    private val crud = CRUD(context)

    /**
     * These two choose the token attached to requests. A logged-in user token comes before a guest
     * token. getLastSearchedLocations and createLastSearchedLocation look only at the user token.
     */
    internal val loginTokenIO = LoginTokenIO(context.filesDir)
    internal val guestTokenIO = GuestTokenIO(context.filesDir)

    /**
     * Root directory for the location caches. Each lookup builds its own LocationsIO over this
     * directory, passing a list kind and an id, or null and null for the country-wide list.
     */
    private val localFilesDir = context.filesDir

    private val viewModelUtilities = ViewModelUtilities()

    private val cdnUrlBuilder = CDNUrlBuilder()

    /**
     * Holds the stored home-screen JSON arrays. viewHomeComponents reads them to decide which
     * components still have to be requested.
     */
    internal val homeComponentsIO = HomeComponentsIO(context)

    // First is list of triples of search query, category ID and category title. Second is an error message.
    val suggestionsMutableData = MutableLiveData<Pair<ArrayList<Triple<String, Int?, String>>?, String?>>()

    /**
     * Sends the typed text as a query body to the searches endpoint. Each returned entry becomes a
     * Triple of search term, optional category id and label. An empty query returns before any
     * request and posts nothing. Nothing is posted either when the callback gets neither a success
     * nor an error tokener.
     */
    fun getSuggestions(query: String) {

        if(query.isEmpty()) {
            return
        }

        var bodyParameters: JSONObject = JSONObject()
        bodyParameters.put("query", query)

        crud.read(
            "/api/v3_0_1/dictionary/searches",
            null,
            null,
            bodyParameters) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    // nextValue parses the response body. If the body is not a JSON object the
                    // cast throws, and the catch below posts the DICT01 text instead of any
                    // suggestions.
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                    val suggestionsArrayList = ArrayList<Triple<String, Int?, String>>()
                    val searchesJSONArray =
                        responseJSONObject.getJSONArray("searches")
                    // Entries keep the server's order. A missing searchTerm or label throws and
                    // fails the whole list, not just one entry.
                    for (i in 0 until searchesJSONArray.length()) {
                        val entry = searchesJSONArray.get(i) as JSONObject
                        val searchTerm = entry.getString("searchTerm")
                        var categoryId: Int? = null
                        // isNull is true both for an absent key and for an explicit JSON null.
                        // Either case leaves categoryId null, so
                        // {"searchTerm":"bike","categoryId":null,"label":"L"} gives Triple("bike",
                        // null, "L").
                        if (!entry.isNull("categoryId")) {
                            categoryId = entry.getInt("categoryId")
                        }
                        val categoryTitle = entry.getString("label")
                        suggestionsArrayList.add(Triple(searchTerm, categoryId, categoryTitle))
                    }
                    // postValue can be called from the network callback's thread, and LiveData
                    // delivers on the main thread. If several posts arrive before delivery,
                    // observers see only the last one.
                    this.suggestionsMutableData.postValue(
                        Pair(
                            suggestionsArrayList,
                            null
                        )
                    )
                } else if (JsonTokenerError != null) {
                    // The error body must itself be a JSON object with a message key. If it is
                    // not, the parse throws and the generic DICT01 text replaces the server's
                    // message.
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.suggestionsMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {

                // On any exception, Logcat gets the exception and observers get a fixed
                // internal-error text carrying code DICT01. Crashlytics gets a non-fatal report
                // that includes both raw responses.
                android.util.Log.d("DEVLOG", "getSuggestions DICT01 e : " + e)

                this.suggestionsMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT01]"
                    )
                )

                // The custom keys are set before recordException so that they are attached to this
                // report. The request_slug value is built from the query text.
                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT01")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/searches/" + query)
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    val popularLocationsMutableData = MutableLiveData<ArrayList<LocationSerializable>>()

    /**
     * Posts a fixed list of six cities built from the identifiers above, with no request and no
     * cache, so it works offline. Each entry is typed CITY and keeps the order written here.
     */
    fun getPopularCoreLocations() {

        val results = arrayListOf<LocationSerializable>(
            LocationSerializable(SOFIA_CITY_IDENTIFIER, "гр. София", LocationTypeEnum.CITY),
            LocationSerializable(BURGAS_IDENTIFIER, "гр. Бургас", LocationTypeEnum.CITY),
            LocationSerializable(VARNA_IDENTIFIER, "гр. Варна", LocationTypeEnum.CITY),
            LocationSerializable(PLOVDIV_IDENTIFIER, "гр. Пловдив", LocationTypeEnum.CITY),
            LocationSerializable(STARA_ZAGORA_IDENTIFIER, "гр. Стара Загора", LocationTypeEnum.CITY),
            LocationSerializable(RUSE_IDENTIFIER, "гр. Русе", LocationTypeEnum.CITY)
        )
        this.popularLocationsMutableData.postValue(results)

    }

    // First is list of cities and regions (provinces). Second is an error message.
    val locationsMutableData = MutableLiveData<Pair<ArrayList<LocationSerializable>?, String?>>()

    /**
     * Posts whatever getCoreLocationsData produces, unchanged: the cached list, a freshly fetched
     * list or an error pair.
     */
    fun getCoreLocations() {

        this.getCoreLocationsData { itemPair ->
            this.locationsMutableData.postValue(
                itemPair
            )
        }

    }

    val locationSerializableMutableData = MutableLiveData<Pair<LocationSerializable?, String?>>()

    /**
     * Finds id in the country-wide list and posts a copy whose type is replaced by the caller's
     * type. Most ids appear twice, as CITY and then as REGION, so the CITY entry is matched first
     * and retyped. For example, id 2 with REGION gives the "гр. " name with REGION type. When
     * nothing matches, the pair is (null, error), which is (null, null) after a successful load.
     */
    fun getCoreLocationById(id: Int, type: LocationTypeEnum) {

        this.getCoreLocationsData { responsePair ->
            var data: LocationSerializable? = null
            if (responsePair.first != null) {
                for (entry in responsePair.first!!) {
                    if (entry.id == id) {
                        // copy() leaves the entries in the list passed to the callback unchanged.
                        // Setting type on the original would change that list's object for anyone
                        // else holding it.
                        data = entry.copy()
                        data.type = type
                        break
                    }
                }
            }
            this.locationSerializableMutableData.postValue(
                Pair(data, responsePair.second)
            )
        }

    }

    /**
     * Returns the country-wide list. It reads the LocationsIO file when it exists; otherwise it
     * fetches the regions, writes the built list to that file and then calls back. No expiry is
     * checked here, so once the file exists it is used on every later call. The callback runs
     * synchronously on a cache hit and later, from the network callback, on a miss.
     */
    private fun getCoreLocationsData(callback: (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

        val locationsIO = LocationsIO(this.localFilesDir, null, null)

        if (locationsIO.exists()) {

            // The unchecked cast relies on the file holding the list that write stored. This line
            // is outside the try block, so a failing read or cast reaches the caller.
            callback(Pair(locationsIO.read() as ArrayList<LocationSerializable>, null))

        } else {

            crud.read(
                "/api/v3/dictionary/regions",
                null,
                null,
                null) { JsonTokenerSuccess, JsonTokenerError ->

                try {

                    if (JsonTokenerSuccess != null) {
                        val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                        val regionsJSONArray = responseJSONObject.getJSONArray("regions")
                        val results = ArrayList<LocationSerializable>()
                        // Each server region becomes up to two entries. Id 9999
                        // (ABROAD_IDENTIFIER) is skipped. Id 22 (SOFIA_CITY_IDENTIFIER) gives only
                        // a CITY entry with its plain name. Id 23 (SOFIA_REGION_IDENTIFIER) gives
                        // only a REGION entry named "област " plus the name. Any other id, for
                        // example 2 with name N, gives CITY "гр. N" followed by REGION "област N"
                        // with the same id.
                        for (i in 0 until regionsJSONArray.length()) {
                            val entry = regionsJSONArray.get(i) as JSONObject
                            val id = entry.getInt("id")
                            if(ABROAD_IDENTIFIER != id) {
                                var name = entry.getString("name")
                                if(SOFIA_REGION_IDENTIFIER != id) {
                                    results.add(
                                        LocationSerializable(
                                            id,
                                            if(SOFIA_CITY_IDENTIFIER != id) {"гр. " + name} else {name},
                                            LocationTypeEnum.CITY
                                        )
                                    )
                                }
                                if(SOFIA_CITY_IDENTIFIER != id) {
                                    results.add(
                                        LocationSerializable(
                                            id,
                                            if(SOFIA_CITY_IDENTIFIER != id) {"област " + name} else {name},
                                            LocationTypeEnum.REGION
                                        )
                                    )
                                }
                            }
                        }
                        // The file is written before the callback, so later calls take the cache
                        // branch whatever the callback does.
                        locationsIO.write(results);
                        callback(Pair(results, null))
                    } else {
                        // The error tokener is not read here. Any non-success reply becomes an
                        // exception, so the caller gets the generic DICT02 text instead of the
                        // server's message.
                        throw Exception("Unexpected response")
                    }

                } catch (e: Exception) {

                    android.util.Log.d("DEVLOG", "getCoreLocationsData DICT02 e : " + e)

                    // Nothing is written to the cache on failure, so the next call sends the
                    // request again.
                    callback(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД DICT02]"
                        )
                    )

                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "DICT02")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/regions")
                    firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                    firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                    firebaseCrashlytics.recordException(e)

                }

            }

        }

    }

    // First is list of cities in the region. Second is an error message.
    val regionLocationsMutableData = MutableLiveData<Pair<ArrayList<LocationSerializable>?, String?>>()

    /**
     * Posts the result of getRegionLocationsData for regionId without changing it.
     */
    fun getRegionLocations(regionId: Int) {

        this.getRegionLocationsData(regionId) { itemPair ->
            this.regionLocationsMutableData.postValue(
                itemPair
            )
        }

    }

    val regionLocationSerializableMutableData = MutableLiveData<Pair<LocationSerializable?, String?>>()

    /**
     * Finds cityId in the region's city list and posts a copy whose type is always CITY. A missing
     * id gives (null, error), which is (null, null) after a successful load.
     */
    fun getRegionLocationById(regionId: Int, cityId: Int) {

        this.getRegionLocationsData(regionId) { responsePair ->
            var data: LocationSerializable? = null
            if (responsePair.first != null) {
                for (entry in responsePair.first!!) {
                    if (entry.id == cityId) {
                        data = entry.copy()
                        data.type = LocationTypeEnum.CITY
                        break
                    }
                }
            }
            this.regionLocationSerializableMutableData.postValue(
                Pair(data, responsePair.second)
            )
        }

    }

    /**
     * Uses the same cache-then-fetch pattern as getCoreLocationsData, but the LocationsIO is built
     * with "region" and regionId. Each city is stored with the server's name unchanged, with no
     * prefix, and typed CITY.
     */
    private fun getRegionLocationsData(regionId: Int, callback: (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

        val locationsIO = LocationsIO(this.localFilesDir, "region", regionId)

        if (locationsIO.exists()) {

            callback(Pair(locationsIO.read() as ArrayList<LocationSerializable>, null))

        } else {

            // regionId is appended to the path in decimal form, so 16 gives
            // /api/v3/dictionary/cities/16.
            crud.read(
                "/api/v3/dictionary/cities/" + regionId,
                null,
                null,
                null) { JsonTokenerSuccess, JsonTokenerError ->

                try {

                    if (JsonTokenerSuccess != null) {
                        val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                        val citiesJSONArray = responseJSONObject.getJSONArray("cities")
                        val results = ArrayList<LocationSerializable>()
                        for (i in 0 until citiesJSONArray.length()) {
                            val entry = citiesJSONArray.get(i) as JSONObject
                            results.add(
                                LocationSerializable(
                                    entry.getInt("id"),
                                    entry.getString("name"),
                                    LocationTypeEnum.CITY
                                )
                            )
                        }
                        // The list is written before the callback, as in getCoreLocationsData, so
                        // this region is served from the file next time.
                        locationsIO.write(results)
                        callback(Pair(results, null))
                    } else {
                        // A non-success reply becomes the generic DICT03 text. The server's error
                        // body is not read.
                        throw Exception("Unexpected response")
                    }

                } catch (e: Exception) {

                    android.util.Log.d("DEVLOG", "getRegionLocationsData DICT03 e : " + e)

                    callback(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД DICT03]"
                        )
                    )

                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "DICT03")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/cities/" + regionId)
                    firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                    firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                    firebaseCrashlytics.recordException(e)

                }

            }

        }

    }

    // First is list of districts in the city. Second is an error message.
    val cityLocationsMutableData = MutableLiveData<Pair<ArrayList<LocationSerializable>?, String?>>()

    /**
     * Posts the result of getCityLocationsData for cityId without changing it.
     */
    fun getCityLocations(cityId: Int) {

        this.getCityLocationsData(cityId) { itemPair ->
            this.cityLocationsMutableData.postValue(
                itemPair
            )
        }

    }

    val cityLocationSerializableMutableData = MutableLiveData<Pair<LocationSerializable?, String?>>()

    /**
     * Finds districtId in the city's district list and posts a copy typed DISTRICT. When the id is
     * absent the data side is null.
     */
    fun getCityLocationById(cityId: Int, districtId: Int) {

        this.getCityLocationsData(cityId) { responsePair ->
            var data: LocationSerializable? = null
            if (responsePair.first != null) {
                for (entry in responsePair.first!!) {
                    if(entry.id == districtId) {
                        data = entry.copy();
                        data.type = LocationTypeEnum.DISTRICT;
                        break;
                    }
                }
            }
            this.cityLocationSerializableMutableData.postValue(
                Pair(data, responsePair.second)
            )
        }

    }

    /**
     * Uses the same cache-then-fetch pattern, with the LocationsIO built with "city" and cityId.
     * Every returned entry is typed DISTRICT and keeps the server's name.
     */
    private fun getCityLocationsData(cityId: Int, callback: (Pair<ArrayList<LocationSerializable>?, String?>) -> Unit) {

        val locationsIO = LocationsIO(this.localFilesDir, "city", cityId)

        if (locationsIO.exists()) {

            callback(Pair(locationsIO.read() as ArrayList<LocationSerializable>, null))

        } else {

            crud.read(
                "/api/v3/dictionary/districts/" + cityId,
                null,
                null,
                null) { JsonTokenerSuccess, JsonTokenerError ->

                try {

                    if (JsonTokenerSuccess != null) {
                        val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                        val districtsJSONArray = responseJSONObject.getJSONArray("districts")
                        val results = ArrayList<LocationSerializable>()
                        for (i in 0 until districtsJSONArray.length()) {
                            val entry = districtsJSONArray.get(i) as JSONObject
                            results.add(
                                LocationSerializable(
                                    entry.getInt("id"),
                                    entry.getString("name"),
                                    LocationTypeEnum.DISTRICT
                                )
                            )
                        }
                        // The cache is written only after the whole array has parsed. A bad entry
                        // leaves no file, and the next call fetches again.
                        locationsIO.write(results)
                        callback(Pair(results, null))
                    } else {
                        // A non-success reply becomes the generic DICT04 text. The server's error
                        // body is not read.
                        throw Exception("Unexpected response")
                    }

                } catch (e: Exception) {

                    android.util.Log.d("DEVLOG", "getCityLocationsData DICT04 e : " + e)

                    callback(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД DICT04]"
                        )
                    )

                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "DICT04")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/districts/" + cityId)
                    firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                    firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                    firebaseCrashlytics.recordException(e)

                }

            }

        }

    }

    val upsertHistoryDataResponseMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Records a search in the history on the server. ViewModelUtilities turns the filter map into
     * a JSON payload, and the payload is sent with the user token, else the guest token, else no
     * token. The server's success or error message is posted to
     * upsertHistoryDataResponseMutableData.
     */
    fun upsertHistory(parametersHashMap: HashMap<String, SealedAdValueData<*>>) {

        val payload = this.viewModelUtilities.buildSearchQueryParameters(parametersHashMap)

        // When category_id and premium are both 1, the category is removed, so {category_id:1,
        // premium:1, q:"x"} is sent as {premium:1, q:"x"}. The isNull checks come first because
        // getInt throws on a missing key.
        if(!payload.isNull("category_id") && !payload.isNull("premium") && 1 == payload.getInt("category_id") && 1 == payload.getInt("premium")) {
            payload.remove("category_id");
        }

        crud.create(
            "/api/v3/dictionary/upsert_history",
            if(this.loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, this.loginTokenIO.read())
            } else if(this.guestTokenIO.isGuest()) {
                Pair(CRUDTokenTypeEnum.GUEST, this.guestTokenIO.read())
            } else {
                null
            },
            null,
            payload,
            null
        ) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                    // The success body must contain message. Without it, getString throws and the
                    // DICT06 text is posted even though the server accepted the request.
                    val responseSuccessMessage = responseJSONObject.getString("message")
                    this.upsertHistoryDataResponseMutableData.postValue(
                        Pair(
                            responseSuccessMessage,
                            null
                        )
                    )
                } else if (JsonTokenerError != null) {
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.upsertHistoryDataResponseMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {

                android.util.Log.d("DEVLOG", "upsertHistory DICT06 e : " + e)

                this.upsertHistoryDataResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT06]"
                    )
                )

                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT06")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/upsert_history")
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                // This error path also logs the outgoing payload, so the failing request can be
                // reproduced from the report.
                firebaseCrashlytics.log("Request query params " + payload)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    // First is list of LastSearchedLocationData. Second is an error message.
    val lastSearchedLocationsMutableData = MutableLiveData<Pair<ArrayList<LastSearchedLocationData>?, String?>>()

    /**
     * Fetches the recent location searches. Only the user token is attached, so a guest or a
     * logged-out user sends no token. If the response's locations key is missing or null, nothing
     * is posted at all.
     */
    fun getLastSearchedLocations() {

        crud.read(
            "/api/v3/dictionary/last_searched_locations/view",
            if(this@DictionaryViewModel.loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, this@DictionaryViewModel.loginTokenIO.read())
            } else {
                null
            },
            null,
            null
        ) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject

                    if(!responseJSONObject.isNull("locations")) {
                        val locationsJSONArray = responseJSONObject.getJSONArray("locations")
                        val results = ArrayList<LastSearchedLocationData>()
                        // The range 0..length-1 is empty when the array is empty, which leads to
                        // an empty result list.
                        for (i in 0..locationsJSONArray.length() - 1) {
                            val resultJSONObject = locationsJSONArray.get(i) as JSONObject
                            // Entries without a label or province_id are skipped quietly, not
                            // treated as errors.
                            if(!resultJSONObject.isNull("label") && !resultJSONObject.isNull("province_id")) {
                                // Pack the label
                                val labelJSONArray = resultJSONObject.getJSONArray("label")
                                val labelArrayList = ArrayList<String>()
                                for(l in 0 until labelJSONArray.length()) {
                                    // Label parts are converted with toString, so a number or a
                                    // nested value in the array still becomes text.
                                    labelArrayList.add(labelJSONArray.get(l).toString())
                                }
                                // Pack the cities (values may be integer or JSON array)
                                val cityValue :Any? = resultJSONObject.get("city_id")
                                var cities: Any? = null
                                if(cityValue is Int) {
                                    cities = cityValue
                                } else {
                                    if(cityValue is JSONArray) {
                                        val citiesArray = ArrayList<Int>()
                                        for (c in 0 until cityValue.length()) {
                                            if(cityValue.get(c) is Int) {
                                                citiesArray.add(cityValue.get(c) as Int)
                                            }
                                        }
                                        cities = citiesArray
                                    }
                                }
                                // Pack the regions
                                var regions: ArrayList<String>? = null
                                // Only string items of a region_id array are kept. A value that is
                                // not an array leaves regions null, and an absent key throws like
                                // city_id does.
                                val regionValue = resultJSONObject.get("region_id")
                                if(regionValue is JSONArray) {
                                    regions = ArrayList();
                                    for (r in 0 until regionValue.length()) {
                                        if(regionValue.get(r) is String) {
                                            regions.add(regionValue.get(r) as String)
                                        }
                                    }
                                }
                                // Pack the districts
                                var districts: ArrayList<Int>? = null
                                // Only integer items of a district_id array are kept. A district
                                // id sent as a string is dropped, not converted.
                                val districtValue = resultJSONObject.get("district_id")
                                if(districtValue is JSONArray) {
                                    districts = ArrayList();
                                    for (d in 0 until districtValue.length()) {
                                        if(districtValue.get(d) is Int) {
                                            districts.add(districtValue.get(d) as Int)
                                        }
                                    }
                                }
                                // Pack the province
                                val provinceId = resultJSONObject.getInt("province_id")
                                // Finally create the object
                                results.add(
                                    LastSearchedLocationData(
                                        labelArrayList,
                                        provinceId,
                                        cities,
                                        regions,
                                        districts
                                    )
                                )
                            }
                        }
                        // An empty list is still posted when every entry was skipped, unlike the
                        // missing-locations case, where no value arrives.
                        this.lastSearchedLocationsMutableData.postValue(
                            Pair(
                                results,
                                null
                            )
                        )
                    }

                } else if (JsonTokenerError != null) {
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.lastSearchedLocationsMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {

                android.util.Log.d("DEVLOG", "getLastSearchedLocations DICT07 e : " + e)

                this.lastSearchedLocationsMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT07]"
                    )
                )

                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT07")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/last_searched_locations/view")
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    val createLastSearchedLocationMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Builds the body for the create endpoint from a filter choice. The first element's id always
     * goes into province_id, and the second element holds the narrower picks. city_id, region_id
     * and district_id start as JSON null, so keys that are not filled below are still sent
     * explicitly.
     */
    fun createLastSearchedLocation(searchFiltersLocationChoices: Pair<LocationSerializable, ArrayList<LocationSerializable>>) {

        val choiceLocations = searchFiltersLocationChoices.second

        var argument = JSONObject()
        argument.put("province_id", searchFiltersLocationChoices.first.id)
        argument.put("city_id", JSONObject.NULL)
        argument.put("region_id", JSONObject.NULL)
        argument.put("district_id", JSONObject.NULL)
        // When the first choice is a city, its id goes into city_id. The picks are then sent
        // either as district ids or as prefixed ids in region_id.
        if(LocationTypeEnum.CITY == searchFiltersLocationChoices.first.type) {
            argument.put("city_id", searchFiltersLocationChoices.first.id)
            var regionIdsJSONArray = JSONArray()
            var districtIdsJSONArray = JSONArray()
            // Starts as true, so an empty pick list counts as districts only and sends district_id
            // as an empty array. Any pick whose type is not DISTRICT sets it to false.
            var onlyDistrictsAreChosen = true // Weak assumption
            for (locationChoice in choiceLocations) {
                if(LocationTypeEnum.DISTRICT != locationChoice.type) {
                    onlyDistrictsAreChosen = false
                }
                // Every pick goes into region_id with a prefix: "c_" plus the id for CITY, and
                // "d_" plus the id for any other type. Only the non-CITY picks also go into the
                // plain district list. For example, [DISTRICT 5, DISTRICT 7] sends district_id
                // [5,7], while [CITY 2, DISTRICT 5] sends region_id ["c_2","d_5"] and leaves
                // district_id null.
                if(LocationTypeEnum.CITY == locationChoice.type) {
                    regionIdsJSONArray.put("c_" + locationChoice.id)
                } else {
                    regionIdsJSONArray.put("d_" + locationChoice.id)
                    districtIdsJSONArray.put(locationChoice.id)
                }
            }
            // Only one of district_id and region_id is filled. The list that is not chosen is
            // built and then discarded.
            if(onlyDistrictsAreChosen) {
                argument.put("district_id", districtIdsJSONArray)
            } else {
                argument.put("region_id", regionIdsJSONArray)
            }
        } else {
            // A single pick whose id is ABROAD_IDENTIFIER sends that id as a scalar city_id.
            // Otherwise only CITY picks are collected into an array and other types are dropped,
            // so [CITY 3, REGION 3, CITY 16] gives city_id [3,16].
            if(1 == choiceLocations.size && ABROAD_IDENTIFIER == choiceLocations.get(0).id) {
                argument.put("city_id", ABROAD_IDENTIFIER)
            } else {
                var citiesIdsJSONArray = JSONArray()
                for (locationChoice in choiceLocations) {
                    if(LocationTypeEnum.CITY == locationChoice.type) {
                        citiesIdsJSONArray.put(locationChoice.id)
                    }
                }
                argument.put("city_id", citiesIdsJSONArray)
            }
        }

        // Only a user token is attached here, so guests send no token, unlike upsertHistory.
        crud.create(
            "/api/v3/dictionary/last_searched_locations/create",
            if(this@DictionaryViewModel.loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, this@DictionaryViewModel.loginTokenIO.read())
            } else {
                null
            },
            null,
            null,
            argument
        ) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                    val responseSuccessMessage = responseJSONObject.getString("message")
                    this.createLastSearchedLocationMutableData.postValue(
                        Pair(
                            responseSuccessMessage,
                            null
                        )
                    )
                } else if (JsonTokenerError != null) {
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.createLastSearchedLocationMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {

                android.util.Log.d("DEVLOG", "createLastSearchedLocation DICT08 e : " + e)

                this.createLastSearchedLocationMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT08]"
                    )
                )

                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT08")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/last_searched_locations/create")
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    // First is list of SearchLocationData. Second is an error message.
    val searchLocationsMutableData = MutableLiveData<Pair<ArrayList<SearchLocationData>?, String?>>()

    /**
     * Looks up locations by free text. The query is appended to the path, and the reply's zipCode,
     * regions, cities and districts groups are flattened into one list in that order. Groups that
     * are missing or null are skipped. A reply without locations posts an empty list, not nothing.
     */
    fun getSearchLocations(query: String) {

        crud.read(
            "/api/v3/dictionary/search_location/" + query,
            null,
            null,
            null
        ) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                    val searchResultsArrayList = ArrayList<SearchLocationData>()

                    if(!responseJSONObject.isNull("locations")) {

                        val locationsJSONObject = responseJSONObject.getJSONObject("locations")

                        if(!locationsJSONObject.isNull("zipCode")) {
                            // A postcode match gives a single CITY entry with the text "name,
                            // regionName", the region id in the first id slot and the city id in
                            // the second.
                            val zipCodeJSONObject = locationsJSONObject.getJSONObject("zipCode")
                            searchResultsArrayList.add(
                                SearchLocationData(
                                    LocationTypeEnum.CITY,
                                    zipCodeJSONObject.getString("name") + ", " + zipCodeJSONObject.getString("regionName"),
                                    zipCodeJSONObject.getInt("regionId"),
                                    zipCodeJSONObject.getInt("cityId"),
                                    null
                                )
                            )
                        }

                        if(!locationsJSONObject.isNull("regions")) {
                            val regionsJSONObject = locationsJSONObject.getJSONArray("regions")
                            // Regions fill only the first id slot with their own id. The other two
                            // slots stay null.
                            for (i in 0..regionsJSONObject.length() - 1) {
                                val regionJSONObject: JSONObject = regionsJSONObject.get(i) as JSONObject
                                searchResultsArrayList.add(
                                    SearchLocationData(
                                        LocationTypeEnum.REGION,
                                        regionJSONObject.getString("name"),
                                        regionJSONObject.getInt("id"),
                                        null,
                                        null
                                    )
                                )
                            }
                        }

                        if(!locationsJSONObject.isNull("cities")) {
                            val citiesJSONObject = locationsJSONObject.getJSONArray("cities")
                            for (i in 0..citiesJSONObject.length() - 1) {
                                val cityJSONObject: JSONObject = citiesJSONObject.get(i) as JSONObject
                                // Cities put regionId in the first slot and cityId in the second,
                                // and are labelled "name, regionName".
                                searchResultsArrayList.add(
                                    SearchLocationData(
                                        LocationTypeEnum.CITY,
                                        cityJSONObject.getString("name") + ", " + cityJSONObject.getString("regionName"),
                                        cityJSONObject.getInt("regionId"),
                                        cityJSONObject.getInt("cityId"),
                                        null
                                    )
                                )
                            }
                        }

                        if(!locationsJSONObject.isNull("districts")) {
                            val districtsJSONObject = locationsJSONObject.getJSONArray("districts")
                            for (i in 0..districtsJSONObject.length() - 1) {
                                val districtJSONObject: JSONObject = districtsJSONObject.get(i) as JSONObject
                                // Districts put cityId in both of the first two slots and their
                                // own id in the third. They are labelled "name, cityName", so name
                                // A with cityName B shows as "A, B".
                                searchResultsArrayList.add(
                                    SearchLocationData(
                                        LocationTypeEnum.DISTRICT,
                                        districtJSONObject.getString("name") + ", " + districtJSONObject.getString("cityName"),
                                        districtJSONObject.getInt("cityId"),
                                        districtJSONObject.getInt("cityId"),
                                        districtJSONObject.getInt("id")
                                    )
                                )
                            }
                        }

                    }

                    // Posted even when every group was absent, so observers receive an empty list
                    // for a successful search that found nothing.
                    this.searchLocationsMutableData.postValue(
                        Pair(
                            searchResultsArrayList,
                            null
                        )
                    )

                } else if (JsonTokenerError != null) {
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.searchLocationsMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {
                android.util.Log.d("DEVLOG", "getSearchLocations DICT09 e : " + e)
                this.searchLocationsMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT09]"
                    )
                )

                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT09")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/search_location/" + query)
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    val createAutoCompleteSearchMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Sends the query and the chosen word to the server without any token. The reply's message is
     * posted as success text. On failure the request body is added to the DICT10 Crashlytics
     * report.
     */
    fun createAutoCompleteSearch(query: String, word: String) {

        var bodyParameters: JSONObject = JSONObject()
        bodyParameters.put("query", query)
        bodyParameters.put("word", word)

        crud.create(
            "/api/v3/dictionary/create_auto_complete_search",
            null,
            null,
            null,
            bodyParameters
        ) { JsonTokenerSuccess, JsonTokenerError ->

            try {

                if (JsonTokenerSuccess != null) {
                    val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                    val responseSuccessMessage = responseJSONObject.getString("message")
                    this.createAutoCompleteSearchMutableData.postValue(
                        Pair(
                            responseSuccessMessage,
                            null
                        )
                    )
                } else if (JsonTokenerError != null) {
                    val responseErrorMessage =
                        (JsonTokenerError.nextValue() as JSONObject).getString("message")
                    this.createAutoCompleteSearchMutableData.postValue(
                        Pair(
                            null,
                            responseErrorMessage
                        )
                    )
                }

            } catch (e: Exception) {

                android.util.Log.d("DEVLOG", "createAutoCompleteSearch DICT10 e : " + e)

                this.createAutoCompleteSearchMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД DICT10]"
                    )
                )

                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "DICT10")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/dictionary/create_auto_complete_search")
                firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                firebaseCrashlytics.log("Request body params " + bodyParameters)
                firebaseCrashlytics.recordException(e)

            }

        }

    }

    // Triple of searchHistoryDataArrayList, lastViewedAdsDataArrayList, preferredAdsDataArrayList
    val viewHomeComponentsMutableData = MutableLiveData<Pair<Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>?, String?>>()

    /**
     * Builds the home-screen lists: search history, last viewed ads and preferred ads. For each
     * component the caller requires, the stored array in homeComponentsIO is used if it has
     * entries, and only the required components that are missing or empty are requested. When
     * nothing needs requesting, the result goes straight to callback. Otherwise it is posted to
     * viewHomeComponentsMutableData and callback is not called, so callers have to handle both
     * routes.
     */
    fun viewHomeComponents(
        requireMySearchHistory: Boolean = false,
        requireLastViewedAds: Boolean = false,
        requiredPreferredAds: Boolean = false,
        callback: (Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit
    ) {

        var bodyParameters: JSONObject = JSONObject()

        var mySearchHistoryJSONArray = this.homeComponentsIO.getJsonArray("mySearchHistory")
        // For example, requireMySearchHistory = true with an empty or missing stored array adds
        // require_my_search_history = "true" to the body. The same flag with three stored entries
        // adds nothing. The flags are sent as the string "true", not as a JSON boolean.
        if(requireMySearchHistory && (null == mySearchHistoryJSONArray || 0 == mySearchHistoryJSONArray.length())) {
            bodyParameters.put("require_my_search_history", "true")
        }

        var lastViewedAdsJSONArray = this.homeComponentsIO.getJsonArray("lastViewedAds")
        if(requireLastViewedAds && (null == lastViewedAdsJSONArray || 0 == lastViewedAdsJSONArray.length())) {
            bodyParameters.put("require_last_viewed_ads", "true")
        }

        var preferredAdsJSONArray = this.homeComponentsIO.getJsonArray("preferredAds")
        if(requiredPreferredAds && (null == preferredAdsJSONArray || 0 == preferredAdsJSONArray.length())) {
            bodyParameters.put("require_preferred_ads", "true")
        }

        // An empty body means every required component is already stored, or none was required.
        // buildHomeComponents then runs outside any try block, so a JSONException from stored data
        // reaches the caller.
        if(0 == bodyParameters.length()) {
            this.buildHomeComponents(
                mySearchHistoryJSONArray,
                lastViewedAdsJSONArray,
                preferredAdsJSONArray
            ) { homeComponents ->
                callback(homeComponents)
            }
        } else {
            crud.read(
                "/api/v3_1_0/dictionary/view_home_components",
                if(this.loginTokenIO.isLoggedIn()) {
                    Pair(CRUDTokenTypeEnum.USER, this.loginTokenIO.read())
                } else if(this.guestTokenIO.isGuest()) {
                    Pair(CRUDTokenTypeEnum.GUEST, this.guestTokenIO.read())
                } else {
                    null
                },
                null,
                bodyParameters
            ) { JsonTokenerSuccess, JsonTokenerError ->

                try {

                    // When the server omits a component or sends it as null, the locally stored
                    // array, which may itself be null, is used for that slot.
                    if (JsonTokenerSuccess != null) {
                        val responseJSONObject = JsonTokenerSuccess.nextValue() as JSONObject
                        // Components returned by the server take the place of the locally stored ones
                        this.buildHomeComponents(
                            if(!responseJSONObject.isNull("mySearchHistory")) {responseJSONObject.getJSONArray("mySearchHistory")} else {mySearchHistoryJSONArray},
                            if(!responseJSONObject.isNull("lastViewedAds")) {responseJSONObject.getJSONArray("lastViewedAds")} else {lastViewedAdsJSONArray},
                            if(!responseJSONObject.isNull("preferredAds")) {responseJSONObject.getJSONArray("preferredAds")} else {preferredAdsJSONArray}
                        ) { homeComponents ->
                            this.viewHomeComponentsMutableData.postValue(
                                Pair(
                                    homeComponents,
                                    null
                                )
                            )
                        }
                    } else if (JsonTokenerError != null) {
                        val responseErrorMessage =
                            (JsonTokenerError.nextValue() as JSONObject).getString("message")
                        // An error reply still posts three empty lists together with the server's
                        // message, so observers always get a non-null Triple from this path.
                        this.viewHomeComponentsMutableData.postValue(
                            Pair(
                                Triple(ArrayList<HistoryData>(), ArrayList<GenericAdListData>(), ArrayList<SearchResultData>()),
                                responseErrorMessage
                            )
                        )
                    }

                } catch (e: Exception) {

                    android.util.Log.d("DEVLOG", "viewHomeComponents DICT05 e : " + e)

                    // Exceptions thrown by the conversion are caught here as well. A malformed
                    // server entry therefore ends as empty lists with the DICT05 text, with no
                    // partial data.
                    this.viewHomeComponentsMutableData.postValue(
                        Pair(
                            Triple(ArrayList<HistoryData>(), ArrayList<GenericAdListData>(), ArrayList<SearchResultData>()),
                            "Вътрешна грешка [КОД DICT05]"
                        )
                    )

                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "DICT05")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3_1_0/dictionary/view_home_components")
                    firebaseCrashlytics.log("Response success: " + JsonTokenerSuccess)
                    firebaseCrashlytics.log("Response error: " + JsonTokenerError)
                    firebaseCrashlytics.recordException(e)

                }

            }
        }

    }

    /**
     * Converts the three raw arrays into typed lists and passes them to callback in one Triple. A
     * null array gives an empty list in its slot. The callback runs before this method returns,
     * and a JSONException or cast failure from any entry stops the conversion and propagates to
     * the caller.
     */
    @Throws(JSONException::class)
    internal fun buildHomeComponents(
        mySearchHistoryJSONArray: JSONArray?,
        lastViewedAdsJSONArray: JSONArray?,
        preferredAdsJSONArray: JSONArray?,
        callback: (Triple<ArrayList<HistoryData>, ArrayList<GenericAdListData>, ArrayList<SearchResultData>>) -> Unit
    ) {

        val searchHistoryDataArrayList = ArrayList<HistoryData>()

        if(null != mySearchHistoryJSONArray) {
            // Earlier labels win. A later entry with the same label is skipped entirely, so labels
            // [A, B, A] produce HistoryData for the first A and for B only.
            val uniqueLabelsArrayList = ArrayList<String>()
            for (i in 0..mySearchHistoryJSONArray.length() - 1) {

                val entryJSONObject = mySearchHistoryJSONArray.get(i) as JSONObject
                val label = entryJSONObject.getString("label")

                if(uniqueLabelsArrayList.contains(label)) {
                    continue
                }

                uniqueLabelsArrayList.add(label)

                var _parametersHashMap = LinkedHashMap<String, SealedAdValueData<Any>>()
                val parametersJSONObject = entryJSONObject.getJSONObject("parameters")
                parametersJSONObject.keys().forEach { parameterName ->
                    val parameterValue = parametersJSONObject.get(parameterName)
                    // Only JSONArray and String values are handled. Values that org.json returns
                    // as Integer, Boolean, Double or a nested object are left out of the map.
                    if(parameterValue is JSONArray) {
                        var integerArrayArrayList = ArrayList<Int>()
                        var stringArrayArrayList = ArrayList<String>()
                        var allItemsAreIntegers = true
                        var allItemsAreStrings = true
                        // Items are compared as text, so the array ["3", 1] counts as all integers
                        // and becomes [1, 3] under name plus "[]". A mixed array such as ["a", 2]
                        // leaves both flags false and drops the parameter. An empty array keeps
                        // both flags true and is stored as an empty int list.
                        for (j in 0..parameterValue.length() - 1) {
                            var parameterSingleValue = parameterValue.get(j).toString()
                            if(null != parameterSingleValue.toIntOrNull()) {
                                integerArrayArrayList.add(parameterSingleValue.toInt())
                                allItemsAreStrings = false
                            } else {
                                stringArrayArrayList.add(parameterSingleValue)
                                allItemsAreIntegers = false
                            }
                        }
                        if(allItemsAreIntegers) {
                            // Sorting makes the stored values independent of the order in which
                            // the server listed them.
                            integerArrayArrayList.sort()
                            _parametersHashMap[parameterName + "[]"] = SealedAdValueData.AdArrayOfIntsValueData(integerArrayArrayList)
                        } else if(allItemsAreStrings) {
                            stringArrayArrayList.sort()
                            _parametersHashMap[parameterName + "[]"] = SealedAdValueData.AdArrayOfStringsValueData(stringArrayArrayList)
                        }
                    } else if(parameterValue is String) {
                        // A string becomes an Int when it parses as one, a Boolean when it is
                        // exactly "true" or "false", and otherwise stays a String. So "15" gives
                        // 15, "true" gives true, and "new" stays "new".
                        if(null != parameterValue.toIntOrNull()) {
                            _parametersHashMap[parameterName] = SealedAdValueData.AdIntValueData(parameterValue.toInt())
                        } else if(parameterValue in arrayOf("true", "false")) {
                            _parametersHashMap[parameterName] = SealedAdValueData.AdBooleanValueData("true" == parameterValue)
                        } else {
                            _parametersHashMap[parameterName] = SealedAdValueData.AdStringValueData(parameterValue)
                        }
                    }
                }
                // Copying in sorted key order gives a LinkedHashMap that iterates alphabetically.
                // Keys price, category_id and brand[] come out as brand[], category_id, price.
                var parametersHashMap = LinkedHashMap<String, SealedAdValueData<*>>()
                _parametersHashMap.keys.sorted().forEach { sortedKey ->
                    parametersHashMap[sortedKey] = _parametersHashMap[sortedKey]!!
                }

                // The boolean is true only when type is exactly "word". getString and getInt throw
                // if type or additionalFiltersCount is missing.
                searchHistoryDataArrayList.add(
                    HistoryData(
                        label,
                        "word" == entryJSONObject.getString("type"),
                        parametersHashMap,
                        entryJSONObject.getInt("additionalFiltersCount")
                    )
                )

            }
        }

        val lastViewedAdsDataArrayList = ArrayList<GenericAdListData>()

        // Each last-viewed entry needs id, title, price and oldPrice. A missing one throws and
        // stops the whole conversion.
        if(null != lastViewedAdsJSONArray) {
            for (i in 0..lastViewedAdsJSONArray.length() - 1) {
                val entryJSONObject = lastViewedAdsJSONArray.get(i) as JSONObject
                val priceSplitJSONObject = if(!entryJSONObject.isNull("priceSplit")) {
                    entryJSONObject.getJSONObject("priceSplit")
                } else {
                    null
                }
                var price: Double? = null
                // takeIf checks for raw before getString, which would throw when it is absent. A
                // raw such as "1250.50" gives 1250.5, while non-numeric text gives null. The
                // display string from price is passed either way.
                priceSplitJSONObject?.takeIf { it.has("raw") }?.let {
                    val rawStringPrice = priceSplitJSONObject.getString("raw")
                    price = rawStringPrice.toDoubleOrNull()
                }
                val oldPriceSplitJSONObject = if(!entryJSONObject.isNull("oldPriceSplit")) {
                    entryJSONObject.getJSONObject("oldPriceSplit")
                } else {
                    null
                }
                var oldPrice: Double? = null
                // oldPrice is parsed in the same way from oldPriceSplit and is independent of
                // price, so either one can be null on its own.
                oldPriceSplitJSONObject?.takeIf { it.has("raw") }?.let {
                    val rawStringPrice = oldPriceSplitJSONObject.getString("raw")
                    oldPrice = rawStringPrice.toDoubleOrNull()
                }
                lastViewedAdsDataArrayList.add(
                    GenericAdListData(
                        entryJSONObject.getInt("id"),
                        entryJSONObject.getString("title"),
                        if(!entryJSONObject.isNull("picture")) {
                            // A stored picture path is turned into a full address by
                            // cdnUrlBuilder. An absent or null picture passes null.
                            this.cdnUrlBuilder.build(entryJSONObject.getString("picture"))
                        } else {
                            null
                        },
                        entryJSONObject.getString("price"),
                        price,
                        if(!entryJSONObject.isNull("priceVATType")) {
                            // Codes 1, 2 and 3 map to the three VAT values. Any other code, like a
                            // missing field, gives null.
                            when(entryJSONObject.getInt("priceVATType")) {
                                1 -> PriceVATTypeEnum.VAT_NOT_CHARGED
                                2 -> PriceVATTypeEnum.VAT_INCLUDED
                                3 -> PriceVATTypeEnum.VAT_EXCLUDED
                                else -> null
                            }
                        } else {
                            null
                        },
                        entryJSONObject.getString("oldPrice"),
                        oldPrice,
                        false,
                        false,
                        "",
                        null
                    )
                )
            }
        }

        var preferredAdsDataArrayList = ArrayList<SearchResultData>()

        // Entries keep the server's order. Fields read with getString, getInt or getBoolean must
        // be present, or the whole conversion fails.
        if(null != preferredAdsJSONArray) {
            for (i in 0..preferredAdsJSONArray.length() - 1) {
                val entryJSONObject = preferredAdsJSONArray.get(i) as JSONObject
                val imagesLinksArrayList = ArrayList<String>()
                if(!entryJSONObject.isNull("pictures")) {
                    val picturesJSONArray = entryJSONObject.getJSONArray("pictures")
                    for (j in 0..picturesJSONArray.length() - 1) {
                        // Each picture item must be a string. Anything else throws
                        // ClassCastException and fails the build.
                        imagesLinksArrayList.add(cdnUrlBuilder.build(picturesJSONArray.get(j) as String))
                    }
                }
                var currentPrice: String? = null
                var currentPriceRaw: Double? = null
                val currentPriceJSONObject = if(!entryJSONObject.isNull("currentPrice")) {
                    entryJSONObject.getJSONObject("currentPrice")
                } else {
                    null
                }
                // Price and currency are joined with no separator, so price "120" with currency
                // "BGN" gives "120BGN". raw is parsed only for the comparison below, and a raw
                // that does not parse leaves currentPriceRaw null.
                if(null != currentPriceJSONObject && !currentPriceJSONObject.isNull("price")) {
                    currentPrice = currentPriceJSONObject.getString("price")
                    if (!currentPriceJSONObject.isNull("currency")) currentPrice += currentPriceJSONObject.getString("currency")
                    if (!currentPriceJSONObject.isNull("raw")) {
                        val rawStringPrice = currentPriceJSONObject.getString("raw")
                        if(null != rawStringPrice.toDoubleOrNull()) {
                            currentPriceRaw = rawStringPrice.toDouble()
                        }
                    }
                }
                var previousPrice: String? = null
                var priceIsDownMarked: Boolean? = null
                // The previous price is used only when it is present and showPreviousPrice is
                // true. The down mark is true when the current raw is lower: current 80 against
                // previous 100 gives true, and 100 against 80 gives false. With no previous raw
                // and a current raw it is false. With either raw unusable it stays null.
                if(!entryJSONObject.isNull("previousPrice") && !entryJSONObject.isNull("showPreviousPrice") && entryJSONObject.getBoolean("showPreviousPrice")) {
                    val previousPriceJSONObject = entryJSONObject.getJSONObject("previousPrice")
                    previousPrice = previousPriceJSONObject.getString("price")
                    if(!previousPriceJSONObject.isNull("currency")) previousPrice += previousPriceJSONObject.getString("currency")
                    if(!previousPriceJSONObject.isNull("raw")) {
                        val rawStringPrice = previousPriceJSONObject.getString("raw")
                        if(null != rawStringPrice.toDoubleOrNull() && null != currentPriceRaw) {
                            priceIsDownMarked = currentPriceRaw < rawStringPrice.toDouble()
                        }
                    } else if(null != currentPriceRaw) {
                        priceIsDownMarked = false
                    }
                }
                preferredAdsDataArrayList.add(
                    SearchResultData(
                        entryJSONObject.getInt("id"),
                        when(entryJSONObject.getInt("status")) {
                            // Status codes 0, 1, 2 and 6 map to named states. Every other code
                            // falls back to REFUSED.
                            0 -> AdDataStatusEnum.WAITING
                            1 -> AdDataStatusEnum.ACTIVE
                            2 -> AdDataStatusEnum.ARCHIVED
                            6 -> AdDataStatusEnum.PENDING_PAYMENT
                            else -> AdDataStatusEnum.REFUSED
                        },
                        entryJSONObject.getString("title"),
                        imagesLinksArrayList,
                        LinkedHashMap(),
                        currentPrice,
                        if(!entryJSONObject.isNull("currentPriceVATType")) {
                            // Same VAT mapping as for last viewed ads, read from
                            // currentPriceVATType.
                            when(entryJSONObject.getInt("currentPriceVATType")) {
                                1 -> PriceVATTypeEnum.VAT_NOT_CHARGED
                                2 -> PriceVATTypeEnum.VAT_INCLUDED
                                3 -> PriceVATTypeEnum.VAT_EXCLUDED
                                else -> null
                            }
                        } else {
                            null
                        },
                        previousPrice,
                        priceIsDownMarked,
                        if(!entryJSONObject.isNull("address")) {entryJSONObject.getString("address")} else {null},
                        "",
                        entryJSONObject.getString("sortedAtDateLongString"),
                        entryJSONObject.getBoolean("isPromoted"),
                        false,
                        if(!entryJSONObject.isNull("favouriteId")) {entryJSONObject.getInt("favouriteId")} else {null},
                        if(!entryJSONObject.isNull("fridayBazaarPercentageDiscount")) {
                            // The discount is kept as a whole number, and an absent or null value
                            // gives null.
                            entryJSONObject.getInt("fridayBazaarPercentageDiscount")
                        } else {
                            null
                        },
                        if(!entryJSONObject.isNull("isImportedAd")) {entryJSONObject.getBoolean("isImportedAd")} else {false},
                        if(!entryJSONObject.isNull("jobExternalId")) {entryJSONObject.getString("jobExternalId")} else {null},
                        entryJSONObject.getString("adUrl"),
                        if(!entryJSONObject.isNull("userId")) {entryJSONObject.getInt("userId")} else {null},
                        if(!entryJSONObject.isNull("phoneHash")) {entryJSONObject.getString("phoneHash")} else {null},
                        entryJSONObject.getInt("categoryId")
                    )
                )
            }
        }

        // All three lists are delivered together once every entry has converted. No partial Triple
        // is ever passed.
        callback(
            Triple(
                searchHistoryDataArrayList,
                lastViewedAdsDataArrayList,
                preferredAdsDataArrayList
            )
        )

    }

}
