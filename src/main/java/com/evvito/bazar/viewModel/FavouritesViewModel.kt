/*
 * Connects the favourites screens to the remote API. Each public method picks an auth token, calls
 * one favourites endpoint through CRUD and parses the JSON reply with org.json. It then posts the
 * outcome to its own MutableLiveData as a pair: the first slot holds success data, the second an
 * error. getCounters caches the counts in a file, and the calls that change favourites delete that
 * file so the next getCounters fetches fresh numbers. When parsing fails, a method posts a fixed
 * internal error text tagged F01 to F11 and reports the exception to Crashlytics with context
 * keys.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.FavouriteAdListData
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.favourites.FavouriteUserListData
import com.evvito.bazar.entity.favourites.FavouritesCountersSerializable
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.FavouritesCountersIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Uses the Context only at construction. The storage helpers keep context.filesDir and CRUD
 * receives the context itself. This is a plain class that extends nothing, so nothing here ties
 * its lifetime to a lifecycle owner.
 */
class FavouritesViewModel(context: Context) {
    
    /**
     * One CRUD instance serves every request. Each call passes a slug, an optional token pair and
     * optional params, and gets a callback with a success value or an error value, parsed here
     * with nextValue().
     */
    private val crud = CRUD(context = context)
    /**
     * Every method checks the login token first, so a user token always wins over a guest token
     * when both exist.
     */
    private val loginTokenIO = LoginTokenIO(filesDir = context.filesDir)
    /**
     * Guest id store, used only when no login is present. A successful transferFavourites deletes
     * it.
     */
    private val guestTokenIO = GuestTokenIO(filesDir = context.filesDir)
    /**
     * File cache of the three favourites counts. getCounters reads or fills it. After a successful
     * reply, delete, createUser, createAd, createSearch and transferFavourites remove it, so stale
     * counts are not served.
     */
    private val favouritesCountersIO = FavouritesCountersIO(filesDir = context.filesDir)
    /**
     * Turns picture paths from ad replies into full CDN URLs.
     */
    private  val cdnUrlBuilder = CDNUrlBuilder()
    
    /**
     * These list LiveData carry Pair(list, null) on success or Pair(null, message) on failure. The
     * message is either the server's "message" field or the fixed internal error text with its
     * code.
     */
    val getAllFavouriteAdsResponseMutableData = MutableLiveData<Pair<ArrayList<FavouriteAdListData>?, String?>>()
    val getAllFavouriteSearchesResponseMutableData = MutableLiveData<Pair<ArrayList<FavouriteSearchListData>?, String?>>()
    val getAllFavouriteUsersResponseMutableData = MutableLiveData<Pair<ArrayList<FavouriteUserListData>?, String?>>()
    /**
     * Counters come from the file cache or from a fresh request. The error slot is filled only
     * when parsing or caching the fresh reply fails.
     */
    val favouritesCountsResponseMutableDataSerializable = MutableLiveData<Pair<FavouritesCountersSerializable?, String?>>()
    /**
     * The success Triple holds the server message, the deleted bookmarkId and the caller's
     * deletionType echoed back unchanged. The second slot is an error message.
     */
    val favouritesDeleteResponseMutableData = MutableLiveData<Pair<Triple<String, Int, String?>?, String?>>()
    /**
     * Both slots are pairs of message and favouriteId. In the error pair the id is null when the
     * server omits it, and also for the internal F06 text.
     */
    val favouritesToggleSubscriptionResponseMutableData = MutableLiveData<Pair<Pair<String, Int?>?, Pair<String?, Int?>?>>()
    /**
     * The success Triple is (message, id, userId). The error Triple keeps the same order with
     * nullable ids, and both ids are null for the internal F07 text.
     */
    val userAddedToFavouritesResponseMutableData = MutableLiveData<Pair<Triple<String, Int, Int>?, Triple<String, Int?, Int?>?>>()
    /**
     * Same layout as the user variant, with adId as the third value and F08 as the internal code.
     */
    val adAddedToFavouritesResponseMutableData = MutableLiveData<Pair<Triple<String, Int, Int>?, Triple<String, Int?, Int?>?>>()
    /**
     * The success pair is (message, id). The error pair is (message, id or null), with F09 as the
     * internal code.
     */
    val searchAddedToFavouritesResponseMutableData = MutableLiveData<Pair<Pair<String, Int?>?, Pair<String?, Int?>?>>()
    /**
     * The first slot is the server's success message and the second is the error message.
     */
    val updateQueriedAtResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    
    /**
     * Fetches one page of favourite ads. page is added as a query param only when given, so null
     * leaves the page choice to the server.
     */
    fun getFavouriteAds (page : Int? = null) {
        val queryParams = JSONObject()
        
        if(page != null) queryParams.put("page", page)
        
        // Token choice: the USER token when logged in, else the GUEST token when a guest id
        // exists, else null so the request goes out without a token.
        var publicationsCallData : Pair<CRUDTokenTypeEnum, String>? = null
        if(loginTokenIO.isLoggedIn()) {
            publicationsCallData = Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        } else if(guestTokenIO.isGuest()) {
            publicationsCallData = Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
        }
        
        // The whole callback body runs inside one try. A missing required field in any single item
        // therefore aborts the page and posts F01 instead of a partial list.
        crud.read(
            slug = "/api/v3_1_0/favourites/publications",
            tokenObject = publicationsCallData,
            queryParamsObject = queryParams
        ) { responseSuccess, responseError ->
            try {
                // Only one branch runs. When both responses are null, nothing is posted.
                if(responseSuccess != null){
                    val result = ArrayList<FavouriteAdListData>()
                    // The reply must be a JSON object with a "favourites" array. Anything else
                    // throws a ClassCastException or JSONException into the F01 handler.
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    val data = jsonObject.getJSONArray("favourites")
                    val count = data.length()
                    
                    for (i in 0 until count) {
                        val dataObject = data.get(i) as JSONObject
                        
                        // These are the favourite's own id and title, separate from the nested
                        // ad's id. The same id is also stored as favouriteId on the ad data.
                        val id = dataObject.getInt("id")
                        val favouriteTitle = dataObject.getString("title")
                        
                        val adObject = dataObject.getJSONObject("ad")
                        
                        //Pictures
                        val adPictures = ArrayList<String>()
                        // Null or absent pictures give an empty list. Each entry must be a string
                        // path, and the paths are expanded to CDN URLs in order.
                        if (!adObject.isNull("pictures")) {
                            val picturesJsonArray = adObject.getJSONArray("pictures")
                            val picturesCount = picturesJsonArray.length()
                            for (pictureIndex in 0 until picturesCount) {
                                adPictures.add(cdnUrlBuilder.build(picturesJsonArray.get(pictureIndex) as String))
                            }
                        }
                        
                        //Prices
                        var adCurrentPriceFormatted: String? = null
                        var adCurrentPriceValue: Double? = null
                        // The price text is price followed directly by currency, with no
                        // separator: price "1200" and currency "EUR" give "1200EUR". The numeric
                        // value comes only from "raw" and stays null unless raw parses as a
                        // Double: "1200" gives 1200.0, while "n/a" gives null.
                        val currentPriceObject = if(!adObject.isNull("currentPrice")) adObject.getJSONObject("currentPrice") else null
                        if (currentPriceObject != null) {
                            if(!currentPriceObject.isNull("price")){
                                adCurrentPriceFormatted = currentPriceObject.getString("price")
                                
                                if(!currentPriceObject.isNull("currency")) {
                                    adCurrentPriceFormatted = "$adCurrentPriceFormatted${currentPriceObject.getString("currency")}"
                                }
                                
                                adCurrentPriceValue = if(!currentPriceObject.isNull("raw")){
                                    val currentPriceValueTextCandidate = currentPriceObject.getString("raw")
                                    
                                    if(currentPriceValueTextCandidate.toDoubleOrNull() != null) {
                                        currentPriceValueTextCandidate.toDouble()
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            }
                        }
                        
                        
                        //Previous prices
                        var adPreviousPriceFormatted: String? = null
                        var adPreviousPriceIsHigher: Boolean? = null
                        // The previous price is read only when previousPrice and showPreviousPrice
                        // are both present and showPreviousPrice is true. Inside, "price" is
                        // required, so a previousPrice object without it fails the whole page.
                        if(!adObject.isNull("previousPrice") && !adObject.isNull("showPreviousPrice")){
                            if(adObject.getBoolean("showPreviousPrice")) {
                                val previousPriceObject = adObject.getJSONObject("previousPrice")
                                
                                adPreviousPriceFormatted = previousPriceObject.getString("price")
                                if(!previousPriceObject.isNull("currency")) {
                                    adPreviousPriceFormatted = "$adPreviousPriceFormatted${previousPriceObject.getString("currency")}"
                                }
                                
                                // priceStatus is true when the current price is below the previous
                                // one: current raw "1200" and previous raw "1500" give 1200.0 <
                                // 1500.0 = true, and equal values give false. With no previous
                                // raw, it is false if the current value is known and otherwise
                                // null. An unparsable previous raw or an unknown current value
                                // gives null.
                                adPreviousPriceIsHigher = if(!previousPriceObject.isNull("raw")){
                                    val adPreviousPriceValueTextCandidate = previousPriceObject.getString("raw")
                                    
                                    if(adPreviousPriceValueTextCandidate.toDoubleOrNull() != null && adCurrentPriceValue != null) {
                                        adCurrentPriceValue < adPreviousPriceValueTextCandidate.toDouble()
                                    } else {
                                        null
                                    }
                                } else {
                                    if(adCurrentPriceValue != null) {
                                        false
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                        
                        //Status
                        val adStatus =
                            if(!adObject.isNull("status")) {
                                // Codes 0, 1, 2 and 6 map to their enum values. Any other code,
                                // such as 3, and a missing status both fall back to REFUSED.
                                when (adObject.getInt("status")) {
                                    0 -> AdDataStatusEnum.WAITING
                                    1 -> AdDataStatusEnum.ACTIVE
                                    2 -> AdDataStatusEnum.ARCHIVED
                                    6 -> AdDataStatusEnum.PENDING_PAYMENT
                                    else -> AdDataStatusEnum.REFUSED
                                }
                            } else {
                                AdDataStatusEnum.REFUSED
                            }
                        
                        
                        //Other parameters
                        val adId = adObject.getInt("id")
                        val adUrl = if(!adObject.isNull("adUrl")) adObject.getString("adUrl") else ""
                        val adTitle = if(!adObject.isNull("title")) adObject.getString("title") else ""
                        // Left empty, so these list items carry no ad parameters.
                        val adAttributes = LinkedHashMap<String, String>()
                        val adAddress = if(!adObject.isNull("address")) adObject.getString("address") else null
                        val adDateSortedShortString = if(!adObject.isNull("sortedAtDateShortString")) adObject.getString("sortedAtDateShortString") else ""
                        val adDateSortedLongString = if(!adObject.isNull("sortedAtDateLongString")) adObject.getString("sortedAtDateLongString") else ""
                        val adIsPromoted = if(!adObject.isNull("isPromoted")) adObject.getBoolean("isPromoted") else false
                        val adIsInsideBusinessProfile = false
                        val adCurrentPriceVATType =
                            if(!adObject.isNull("currentPriceVATType")) {
                                // VAT codes 1 to 3 map to their enum values. Any other code, or a
                                // missing field, leaves the VAT type null.
                                when (adObject.getInt("currentPriceVATType")) {
                                    1 -> PriceVATTypeEnum.VAT_NOT_CHARGED
                                    2 -> PriceVATTypeEnum.VAT_INCLUDED
                                    3 -> PriceVATTypeEnum.VAT_EXCLUDED
                                    else -> null
                                }
                            } else {
                                null
                            }
                        val adFridayBazaarPercentageDiscount = if(!adObject.isNull("fridayBazaarPercentageDiscount")) adObject.getInt("fridayBazaarPercentageDiscount") else null
                        val adIsImportedAd = if(!adObject.isNull("isImportedAd")) adObject.getBoolean("isImportedAd") else false
                        val adJobExternalId = if(!adObject.isNull("jobExternalId")) adObject.getString("jobExternalId") else null
                        val adUserId = if(!adObject.isNull("userId")) adObject.getInt("userId") else null
                        val adPhoneHash = if(!adObject.isNull("phoneHash")) adObject.getString("phoneHash") else null
                        // The category defaults to 1 when the reply omits it.
                        val adCategoryId = if(!adObject.isNull("categoryId")) adObject.getInt("categoryId") else 1
                        
                        // The favourite ad is wrapped in SearchResultData, with favouriteId set to
                        // the bookmark id read above.
                        val adData = SearchResultData(
                            id = adId,
                            status = adStatus,
                            title = adTitle,
                            pictures = adPictures,
                            parameters = adAttributes,
                            currentPrice = adCurrentPriceFormatted,
                            currentPriceVATType = adCurrentPriceVATType,
                            previousPrice = adPreviousPriceFormatted,
                            priceStatus = adPreviousPriceIsHigher,
                            address = adAddress,
                            sortedAtDateShortString = adDateSortedShortString,
                            sortedAtDateLongString = adDateSortedLongString,
                            isPromoted = adIsPromoted,
                            isUrgent = adIsInsideBusinessProfile,
                            favouriteId = id,
                            fridayBazaarPercentageDiscount = adFridayBazaarPercentageDiscount,
                            isImportedAd = adIsImportedAd,
                            jobExternalId = adJobExternalId,
                            adUrl = adUrl,
                            userId = adUserId,
                            phoneHash = adPhoneHash,
                            categoryId = adCategoryId
                        )
                        
                        result.add(FavouriteAdListData(id, favouriteTitle, adData))
                    }
                    
                    // postValue is used because LiveData accepts it from any thread, while
                    // setValue must run on the main thread.
                    getAllFavouriteAdsResponseMutableData.postValue(Pair(result, null))
                    
                } else if(responseError != null){
                    // Error bodies must be JSON objects with a "message" string. A non-JSON body
                    // or a missing message lands in the F01 handler instead.
                    val jsonObject = responseError.nextValue() as JSONObject
                    val errorMessage = jsonObject.getString("message")
                    
                    getAllFavouriteAdsResponseMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (e: Exception) {
                // Logs locally, posts the fixed internal text with code F01, then reports to
                // Crashlytics.
                Log.d("DEVTAG", "getFavouriteAds F01 e : $e")
                getAllFavouriteAdsResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: F01]"))
                
                // The custom keys store the error code, the slug, and only the booleans from
                // isLoggedIn and isGuest. The raw responses and the query params go into the
                // Crashlytics log before the exception is recorded.
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F01")
                    setCustomKey("request_slug", "/api/v3_1_0/favourites/publications")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request query params: $queryParams")
                    
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Fetches saved searches. page and id become query params when given. An optional selection
     * map is normalized into a nested "search" object, so the same selection yields the same query
     * whatever order it was built in.
     */
    fun getFavouriteSearches (parametersHashMap: HashMap<String, SealedAdValueData<*>>? = null, page : Int? = null, id : Int? = null) {
        val queryParams = JSONObject()
        
        if(page != null) queryParams.put("page", page)
        if(id != null) queryParams.put("id", id)
        // The builder runs here, before the request, so an exception it throws reaches the caller
        // rather than the F02 handler.
        if(parametersHashMap != null) queryParams.put("search", buildFavouriteSearchQueryParameters(parametersHashMap))
        
        var searchesCallData : Pair<CRUDTokenTypeEnum, String>? = null
        if(loginTokenIO.isLoggedIn()) {
            searchesCallData = Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        } else if(guestTokenIO.isGuest()) {
            searchesCallData = Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
        }
        
        crud.read(
            slug = "/api/v3/favourites/searches",
            tokenObject = searchesCallData,
            queryParamsObject = queryParams
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val result = ArrayList<FavouriteSearchListData>()
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    val favourites = jsonObject.getJSONArray("favourites")
                    val count = favourites.length()
                    
                    for (i in 0 until count) {
                        val favouriteObject = favourites.get(i) as JSONObject
                        val parametersObject = favouriteObject.getJSONObject("params")
                        
                        // Display attributes keep insertion order: keywords first, then the
                        // category, then each "others" entry.
                        val attributes = linkedMapOf<String, String>()
                        
                        if(!parametersObject.isNull("q")){
                            val searchKeyWords = parametersObject.getString("q")
                            // Keywords go under a fixed display label. The category id is stored
                            // as its raw string under a second label.
                            attributes["Ключови думи"] = searchKeyWords
                        }
                        
                        val searchParams = linkedMapOf<String, SealedAdValueData<*>>()
                        
                        if(!parametersObject.isNull("category_id")) {
                            val searchCategory = parametersObject.getString("category_id")
                            attributes["Рубрика"] = searchCategory
                        }
                        
                        // Each "others" entry maps name to value. A repeated name overwrites the
                        // earlier value but keeps its first position in the linked map.
                        if(!parametersObject.isNull("others")) {
                            val others = parametersObject.getJSONArray("others")
                            val othersCount = others.length()
                            for (i in 0 until othersCount) {
                                val otherObject = others.get (i) as JSONObject
                                val otherName = otherObject.getString("name")
                                val otherValue = otherObject.getString("value")
                                attributes[otherName] = otherValue
                            }
                        }
                        
                        // Only an object value is read. Any other value, such as an array, leaves
                        // searchParams empty, and a missing key throws and fails the whole list.
                        if(favouriteObject.get("searchParams") is JSONObject){
                            val searchParametersObject = favouriteObject.getJSONObject("searchParams")
                            
                            val iterator = searchParametersObject.keys()
                            while(iterator.hasNext()) {
                                val key = iterator.next()
                                
                                // Maps each value to a SealedAdValueData variant by runtime type:
                                // String, Int and Boolean directly, JSON null to the Unit variant,
                                // and arrays by element type. Any other type, such as a Long, a
                                // Double or a nested object, is dropped without a log.
                                when(val param = searchParametersObject.get(key)) {
                                    is String -> {
                                        searchParams[key] = SealedAdValueData.AdStringValueData(param)
                                    }
                                    is Int -> {
                                        searchParams[key] = SealedAdValueData.AdIntValueData(param)
                                    }
                                    is Boolean -> {
                                        searchParams[key] = SealedAdValueData.AdBooleanValueData(param)
                                    }
                                    else -> {
                                        if(searchParametersObject.isNull(key)) {
                                            searchParams[key] = SealedAdValueData.AdUnitValueData(Unit)
                                        } else {
                                            // Scans the array once, tracking whether every element
                                            // is an Int and whether every element is a String. For
                                            // [3, 7] only isIntArray stays true, for ["a", "b"]
                                            // only isStringArray stays true, and for [3, "a"] both
                                            // become false. An empty array keeps both true and
                                            // becomes an empty int array, because isIntArray is
                                            // checked first.
                                            if(param is JSONArray) {
                                                var isIntArray = true
                                                val valuesIntArray = ArrayList<Int>()
                                                
                                                var isStringArray = true
                                                val valuesStringArray = ArrayList<String>()
                                                
                                                val arrayCount = param.length()
                                                for (i in 0 until arrayCount) {
                                                    if(param[i] is String){
                                                        valuesStringArray.add(param[i] as String)
                                                        isIntArray = false
                                                    } else if(param[i] is Int) {
                                                        valuesIntArray.add(param[i] as Int)
                                                        isStringArray = false
                                                    } else {
                                                        isIntArray = false
                                                        isStringArray = false
                                                    }
                                                }
                                                
                                                // A mixed array throws on purpose to reach this
                                                // catch. The catch reports the key and value as
                                                // F02-01 and leaves that key out of searchParams,
                                                // and parsing of the rest of the list continues.
                                                try {
                                                    if(isIntArray){
                                                        searchParams[key] = SealedAdValueData.AdArrayOfIntsValueData(valuesIntArray)
                                                    } else if (isStringArray){
                                                        searchParams[key] = SealedAdValueData.AdArrayOfStringsValueData(valuesStringArray)
                                                    } else throw Exception("Unexpected value structure")
                                                } catch (e: Exception) {
                                                    Log.d("DEVTAG", "getFavouriteSearches F02-01 e : $e")
                                                    
                                                    with(FirebaseCrashlytics.getInstance()){
                                                        setCustomKey("app_error_code", "F02-01")
                                                        
                                                        setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                                                        setCustomKey("favourite_id", favouriteObject.getInt("id"))
                                                        setCustomKey("request_slug", "/api/v3/favourites/searches")
                                                        
                                                        log("Response success: $responseSuccess")
                                                        log("Response error: $responseError")
                                                        
                                                        log("Response problematic key: $key")
                                                        log("Response problematic value: $param")
                                                        
                                                        recordException(e)
                                                    }
                                                }
                                            }
                                        }
                                        
                                    }
                                }
                            }
                        }
                        
                        // Each item needs id, isSubscribed, totalAdsCount and newAdsCount here,
                        // plus params and searchParams above. A missing one fails the whole list
                        // with F02. lastChecked is null when absent or JSON null.
                        result.add(
                            FavouriteSearchListData(
                                id = favouriteObject.getInt("id"),
                                isSubscribed = favouriteObject.getBoolean("isSubscribed"),
                                totalAdsCount = favouriteObject.getInt("totalAdsCount"),
                                newAdsCount = favouriteObject.getInt("newAdsCount"),
                                parameters = attributes,
                                searchParameters = searchParams,
                                lastChecked = if(!favouriteObject.isNull("lastChecked")) favouriteObject.getInt("lastChecked") else null
                            )
                        )
                    }
                    
                    getAllFavouriteSearchesResponseMutableData.postValue(Pair(result, null))
                    
                } else if(responseError != null){
                    
                    // Same error-body handling as for ads, with F02 as the fallback code.
                    val jsonObject = responseError.nextValue() as JSONObject
                    val errorMessage = jsonObject.getString("message")
                    
                    getAllFavouriteSearchesResponseMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "getFavouriteSearches F02 e : $e")
                getAllFavouriteSearchesResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: F02]"))
                
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKey("app_error_code", "F02")
                    setCustomKey("request_slug", "/api/v3/favourites/searches")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request query params: $queryParams")
                    
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Fetches followed users with optional page and id query params and the same login-then-guest
     * token choice as the other reads.
     */
    fun getFavouriteUsers (page : Int? = null, id : Int? = null) {
        val queryParams = JSONObject()
        
        if(page != null) queryParams.put("page", page)
        if(id != null) queryParams.put("id", id)
        
        var usersCallData : Pair<CRUDTokenTypeEnum, String>? = null
        if(loginTokenIO.isLoggedIn()) {
            usersCallData = Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        } else if(guestTokenIO.isGuest()) {
            usersCallData = Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
        }
        
        crud.read(
            slug = "/api/v3/favourites/users",
            tokenObject = usersCallData,
            queryParamsObject = queryParams
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val result = ArrayList<FavouriteUserListData>()
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    val data = jsonObject.getJSONArray("favourites")
                    val count = data.length()
                    
                    for (i in 0 until count) {
                        val dataObject = data.get(i) as JSONObject
                        
                        val id = dataObject.getInt("id")
                        // userId, isSubscribed, title, isPremium, totalAdsCount, newAdsCount and
                        // lastPresence are all required. A missing one fails the list with F03.
                        val userId = dataObject.getInt("userId")
                        val isSubscribed = dataObject.getBoolean("isSubscribed")
                        val title = dataObject.getString("title")
                        // Avatar and cover paths become CDN URLs. Absent values become empty
                        // strings, not null.
                        val avatar = if(!dataObject.isNull("avatar")) CDNUrlBuilder().build(dataObject.getString("avatar")) else  ""
                        val cover = if(!dataObject.isNull("cover")) CDNUrlBuilder().build(dataObject.getString("cover")) else  ""
                        val isPremium = dataObject.getBoolean("isPremium")
                        val totalAdsCount = dataObject.getInt("totalAdsCount")
                        val newAdsCount = dataObject.getInt("newAdsCount")
                        val lastPresence = dataObject.getString("lastPresence")
                        val lastChecked = if(!dataObject.isNull("lastChecked")) dataObject.getInt("lastChecked") else null
                        
                        result.add(
                            FavouriteUserListData(
                                id = id,
                                userId = userId,
                                isSubscribed = isSubscribed,
                                title = title,
                                avatarPath = avatar,
                                coverPath = cover,
                                isPremium = isPremium,
                                totalAdsCount = totalAdsCount,
                                newAdsCount = newAdsCount,
                                lastPresence = lastPresence,
                                lastChecked = lastChecked
                            )
                        )
                    }
                    
                    getAllFavouriteUsersResponseMutableData.postValue(Pair(result, null))
                    
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    val errorMessage = jsonObject.getString("message")
                    
                    getAllFavouriteUsersResponseMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "getFavouriteUsers F03 e : $e")
                getAllFavouriteUsersResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: F03]"))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F03")
                    setCustomKey("request_slug", "/api/v3/favourites/users")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request query params: $queryParams")
                    
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * When the cache file exists, serves the counts from it without any request. Otherwise fetches
     * them, writes the cache, then posts.
     */
    fun getCounters() {
        
        if(favouritesCountersIO.exists()) {
            favouritesCountsResponseMutableDataSerializable.postValue(Pair(favouritesCountersIO.read(), null))
        } else {
            // Same login-then-guest token choice, written inline.
            crud.read(
                slug = "/api/v3/favourites/counts",
                tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else if(guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null,
                queryParamsObject = null
            ) { responseSuccess, responseError ->
                if(responseSuccess != null) {
                    try {
                        // The reply must hold ads, searches and stores. The users count is read
                        // from the "stores" key.
                        val jsonObject = responseSuccess.nextValue() as JSONObject
                        
                        val favouritesCountersSerializable =
                            FavouritesCountersSerializable(
                                ads =  jsonObject.getInt("ads"),
                                searches =  jsonObject.getInt("searches"),
                                users =  jsonObject.getInt("stores")
                            )
                        
                        // The cache is written before posting, so a later getCounters is served
                        // from the file. A write failure lands in F04, and no success is posted.
                        favouritesCountersIO.write(favouritesCountersSerializable)
                        favouritesCountsResponseMutableDataSerializable.postValue(Pair(favouritesCountersSerializable, null))
                        
                    } catch (e: Exception) {
                        Log.d("DEVTAG", "getCounters F04 e : $e")
                        favouritesCountsResponseMutableDataSerializable.postValue(Pair(null, "Вътрешна грешка [Код: F04]"))
                        
                        with(FirebaseCrashlytics.getInstance()) {
                            setCustomKey("app_error_code", "F04")
                            setCustomKey("request_slug", "/api/v3/favourites/counts")
                            
                            setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                            setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                            
                            log("Response success: $responseSuccess")
                            log("Response error: $responseError")
                            recordException(e)
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Deletes a favourite whose id is placed in the path. deletionType is not sent to the server;
     * it is only echoed back in the posted result.
     */
    fun delete(id : Int?, deletionType : String? = null) {
        crud.delete(
            slug = "/api/v3/favourites/delete/$id",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else if(guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    // The counters cache is dropped before the reply is parsed. So even if parsing
                    // then fails and F05 is posted, the next getCounters fetches fresh counts.
                    favouritesCountersIO.delete()
                    
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    
                    favouritesDeleteResponseMutableData.postValue(
                        Pair(
                        Triple(
                            jsonObject.getString("message"),
                            jsonObject.getInt("bookmarkId"),
                            deletionType
                        ),
                            null
                        )
                    )
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    favouritesDeleteResponseMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "delete F05 e : $e")
                favouritesDeleteResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: F05]"))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F05")
                    setCustomKey("request_slug", "/api/v3/favourites/delete/$id")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Toggles the subscription of a favourite. Only a logged-in user token is sent, never a guest
     * token, so a guest calls without a token.
     */
    fun subscriptionToggle(id : Int) {
        crud.update(
            slug = "/api/v3/favourites/$id/subscription_toggle",
            tokenObject =
                if(loginTokenIO.isLoggedIn()) {
                    Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                } else null,
            queryParamsObject = null,
            bodyParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    favouritesToggleSubscriptionResponseMutableData.postValue(
                        Pair(
                            Pair(jsonObject.getString("message"), jsonObject.getInt("favouriteId")),
                            null
                        )
                    )
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    // The error reply may carry favouriteId. When that field is null or absent,
                    // the pair holds null.
                    favouritesToggleSubscriptionResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(jsonObject.getString("message"), if(!jsonObject.isNull("favouriteId")) jsonObject.getInt("favouriteId") else null)
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "subscriptionToggle F06 e : $e")
                favouritesToggleSubscriptionResponseMutableData.postValue(Pair(null, Pair("Вътрешна грешка [Код: F06]", null)))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F06")
                    setCustomKey("request_slug", "/api/v3/favourites/$id/subscription_toggle")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Adds a user to favourites, sending the user id in the JSON body as "id". The reply's "id"
     * and "userId" are posted as read.
     */
    fun createUser(id : Int) {
        val bodyContent = JSONObject()
        bodyContent.put("id", id)
        
        crud.create(
            slug = "/api/v3/favourites/users/create",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else if(guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null,
            queryParamsObject = null,
            bodyParamsObject = bodyContent
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    
                    // The cache is removed after the success body parses as an object but before
                    // its fields are read. A reply missing message, id or userId therefore still
                    // clears the counters.
                    with(favouritesCountersIO) {
                        delete()
                    }
                    
                    userAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            Triple(
                                jsonObject.getString("message"),
                                jsonObject.getInt("id"),
                                jsonObject.getInt("userId")
                            ),
                            null
                        )
                    )
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    userAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            null,
                            Triple(
                                jsonObject.getString("message"),
                                if(!jsonObject.isNull("id")) jsonObject.getInt("id") else  null,
                                if(!jsonObject.isNull("userId")) jsonObject.getInt("userId") else  null
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "createUser F07 e : $e")
                userAddedToFavouritesResponseMutableData.postValue(Pair(null, Triple("Вътрешна грешка [Код: F07]", null, null)))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F07")
                    setCustomKey("request_slug", "/api/v3/favourites/users/create")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request body params: $bodyContent")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Same flow as createUser but for an ad, with adId in the reply and F08 on failure.
     */
    fun createAd(id : Int) {
        val bodyContent = JSONObject()
        bodyContent.put("id", id)
        
        crud.create(
            slug = "/api/v3/favourites/publications/create",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else if(guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null,
            queryParamsObject = null,
            bodyParamsObject = bodyContent
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    
                    with(favouritesCountersIO) {
                        delete()
                    }
                    
                    adAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            Triple(
                                jsonObject.getString("message"),
                                jsonObject.getInt("id"),
                                jsonObject.getInt("adId")
                            ),
                            null
                        )
                    )
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    adAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            null,
                            Triple(
                                jsonObject.getString("message"),
                                if(!jsonObject.isNull("id")) jsonObject.getInt("id") else  null,
                                if(!jsonObject.isNull("adId")) jsonObject.getInt("adId") else  null
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "createAd F08 e : $e")
                adAddedToFavouritesResponseMutableData.postValue(Pair(null, Triple("Вътрешна грешка [Код: F08]", null, null)))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F08")
                    setCustomKey("request_slug", "/api/v3/favourites/publications/create")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request body params: $bodyContent")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Saves a search. The selection goes through the same builder used by getFavouriteSearches and
     * is sent in the body under "search_parameters".
     */
    fun createSearch(parametersHashMap: HashMap<String, SealedAdValueData<*>>) {
        val bodyParamsObject = JSONObject()
        bodyParamsObject.put("search_parameters", buildFavouriteSearchQueryParameters(parametersHashMap))
        
        crud.create(
            slug = "/api/v3/favourites/searches/create",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else if(guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null,
            queryParamsObject = null,
            bodyParamsObject = bodyParamsObject
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    
                    // As in createUser, the cache is cleared once the body parses as an object,
                    // before message and id are read.
                    favouritesCountersIO.delete()
                    
                    searchAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            Pair(
                                jsonObject.getString("message"),
                                jsonObject.getInt("id")
                            ),
                            null
                        )
                    )
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    searchAddedToFavouritesResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(
                                jsonObject.getString("message"),
                                if(!jsonObject.isNull("id")) jsonObject.getInt("id") else  null
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "createSearch F09 e : $e")
                searchAddedToFavouritesResponseMutableData.postValue(Pair(null, Pair("Вътрешна грешка [Код: F09]", null)))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F09")
                    setCustomKey("request_slug", "/api/v3/favourites/searches/create")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request body params: $bodyParamsObject")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Moves a guest's favourites to the logged-in account. The old guest token goes as the
     * guest_uuid query param, and only the user token authenticates. Nothing is posted to any
     * LiveData, and an error reply is ignored.
     */
    fun transferFavourites(oldGuestToken: String) {
        val queryParams = JSONObject()
        queryParams.put("guest_uuid", oldGuestToken)
        
        crud.create(
            slug ="/api/v3/favourites/transfer",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            queryParamsObject = queryParams,
            bodyParamsObject = null
        ) { responseSuccess, responseError ->
            if(responseSuccess != null){
                try {
                    // The guest token is deleted first. If that throws, the counters cache is not
                    // deleted, and F10 is only logged.
                    guestTokenIO.delete()
                    
                    with(favouritesCountersIO) {
                        delete()
                    }
                    
                } catch (e: Exception) {
                    Log.d("DEVTAG", "transferFavourites F10 e : $e")
                    
                    with(FirebaseCrashlytics.getInstance()){
                        setCustomKey("app_error_code", "F10")
                        setCustomKey("request_slug", "/api/v3/favourites/transfer")
                        
                        setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                        setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        
                        log("Response success: $responseSuccess")
                        log("Response error: $responseError")
                        log("Request query params: $queryParams")
                        
                        recordException(e)
                    }
                }
            }
        }
    }
    
    /**
     * Marks a favourite as queried now, sending only a user token. The reply message goes to
     * updateQueriedAtResponseMutableData.
     */
    fun updateQueriedAt(id : Int) {
        crud.update(
            slug = "/api/v3/favourites/$id/update_queried_at_time",
            tokenObject = if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            queryParamsObject = null,
            bodyParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                if(responseSuccess != null){
                    val jsonObject = responseSuccess.nextValue() as JSONObject
                    updateQueriedAtResponseMutableData.postValue(Pair(jsonObject.getString("message"), null))
                } else if(responseError != null){
                    val jsonObject = responseError.nextValue() as JSONObject
                    updateQueriedAtResponseMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "updateQueriedAt F11 e : $e")
                updateQueriedAtResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: F11]"))
                
                with(FirebaseCrashlytics.getInstance()){
                    setCustomKey("app_error_code", "F11")
                    setCustomKey("request_slug", "/api/v3/favourites/$id/update_queried_at_time")
                    
                    setCustomKey("app_logged_user_token",  loginTokenIO.isLoggedIn())
                    
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(e)
                }
            }
        }
    }
    
    /**
     * Converts a selection map into a canonical JSON object. Scalars and arrays are copied and
     * "[]" is stripped from array keys. Paging, view, sort and date keys are removed. Region ids
     * are sorted as strings, city and district ids as ints, and keys are inserted alphabetically.
     * Two maps with the same entries therefore produce the same object.
     */
    private fun buildFavouriteSearchQueryParameters (parametersHashMap : HashMap<String, SealedAdValueData<*>>) : JSONObject {
        val queryParameters = JSONObject()
        
        parametersHashMap.forEach {
            // Only the five value variants below are copied. Any other variant, such as the Unit
            // one, is left out of the request.
            when(val value = it.value) {
                is SealedAdValueData.AdStringValueData -> {
                    // Strings and ints keep their key as given. A scalar under "city_id[]" stays
                    // under that key until the city and district handling below.
                    queryParameters.put(it.key, value.value)
                }
                is SealedAdValueData.AdIntValueData -> {
                    queryParameters.put(it.key, value.value.toInt())
                }
                is SealedAdValueData.AdBooleanValueData -> {
                    // Booleans are sent as numbers: true becomes 1 and false becomes 0.
                    queryParameters.put(it.key, if(value.value) 1 else 0)
                }
                is SealedAdValueData.AdArrayOfIntsValueData -> {
                    val intArray = JSONArray()
                    value.value.forEach { nestedValue -> intArray.put(nestedValue)}
                    
                    // Array keys lose "[]": "region_id[]" holding [5, 2] becomes "region_id"
                    // holding [5, 2]. Sorting happens later.
                    queryParameters.put(it.key.replace("[]", ""), intArray)
                }
                is SealedAdValueData.AdArrayOfStringsValueData -> {
                    val strArray = JSONArray()
                    value.value.forEach { nestedValue -> strArray.put(nestedValue)}
                    
                    queryParameters.put(it.key.replace("[]", ""), strArray)
                }
                else -> {}
            }
        }
        
        // These keys are removed whatever the caller passed, so they never reach the queried or
        // saved search.
        queryParameters.remove("sort")
        queryParameters.remove("view")
        queryParameters.remove("page")
        queryParameters.remove("date_to")
        queryParameters.remove("date_from")
        
        // Region ids are sorted as strings, so the same set serializes the same whatever order it
        // was picked in. As strings, "10" sorts before "9". The sorted array is stored under
        // "region_id".
        if (!queryParameters.isNull("region_id") && queryParameters.get("region_id") is JSONArray) {
            val jsonArray = queryParameters.getJSONArray("region_id")
            val stringsArray = mutableListOf<String>()
            
            val count = jsonArray.length()
            for (i in 0 until count) {
                // Every region element must be a String. An Int element throws ClassCastException
                // out of this method.
                stringsArray.add(jsonArray[i] as String)
            }
            
            stringsArray.sort()
            
            val sortedJsonArray = JSONArray()
            stringsArray.forEach { sortedJsonArray.put(it) }
            
            queryParameters.put("region_id", sortedJsonArray)
            // Once the array exists, any leftover scalar stored under "region_id[]" is removed.
            queryParameters.remove("region_id[]")
        }
        
        // City and district ids are normalized the same way but compared as integers, so [12, 3]
        // becomes [3, 12].
        val intArrayKeys = mutableListOf("city_id", "district_id")
        
        intArrayKeys.forEach {
            if (!queryParameters.isNull(it) && queryParameters.get(it) is JSONArray) {
                val jsonArray = queryParameters.getJSONArray(it)
                val intArray = mutableListOf<Int>()
                
                val count = jsonArray.length()
                for (i in 0 until count) {
                    // Every element must be an Int. Any other element throws out of this method.
                    intArray.add(jsonArray[i] as Int)
                }
                
                intArray.sort()
                
                val sortedJsonArray = JSONArray()
                intArray.forEach { sortedJsonArray.put(it) }
                
                queryParameters.put(it, sortedJsonArray)
            } else if (!queryParameters.isNull("$it[]") && queryParameters.get("$it[]") is Int) {
                queryParameters.put(it, queryParameters.getInt("$it[]"))
            }
            
            // The bracketed key is removed in every case, so no "[]" key for city or district
            // reaches the server.
            queryParameters.remove("$it[]")
        }
        
        // Keys are copied into a new object in alphabetical order. Android's org.json keeps
        // insertion order, so keys "region_id", "city_id", "category_id" come out as
        // "category_id", "city_id", "region_id".
        val orderedObject = JSONObject()
        val orderedIndices = mutableListOf<String>()
        val iterator = queryParameters.keys()
        
        while(iterator.hasNext()){
            orderedIndices.add(iterator.next())
        }
        
        orderedIndices.sort()
        orderedIndices.forEach {
            orderedObject.put(it, queryParameters[it])
        }
        
        return orderedObject
    }
    
}
