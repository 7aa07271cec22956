package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.entity.stores.StoresListData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONObject

/**
 * Each request posts its result to one of the LiveData fields below as a Pair of (data, error
 * message), and only one side of that pair is filled in. Because postValue is used, the callbacks
 * may run on any thread. If several results are posted before the main thread runs, observers see
 * only the last one.
 */
class UserViewModel : ViewModel() {
    private val crud = CRUD()
    private val loginTokenIO = LoginTokenIO()
    private val guestTokenIO = GuestTokenIO()
    val userDataResponseMutableDataSerializable: MutableLiveData<Pair<UserDataSerializable?, String?>> = MutableLiveData()
    val topStoresResponseMutableData: MutableLiveData<Pair<ArrayList<StoresListData>?, String?>> = MutableLiveData()
    val topStoresCountResponseMutableData: MutableLiveData<Pair<Pair<Int?, String?>?, String?>> = MutableLiveData()

    /**
     * Sends a USER token when logged in, otherwise a GUEST token when one exists, otherwise no
     * token. Both branches parse the response the same way.
     */
    fun getUserById(
        userId: Int
    ){
        if (loginTokenIO.isLoggedIn()) {
            // The path is built from the id, so userId 42 requests "/api/v3/users/42".
            crud.read(
                "/api/v3/users/" + "$userId"
                , Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                , null
                , null
                , lambda = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            // The cast fails for a body that is not a JSON object, such as an
                            // array. The resulting ClassCastException is caught below and reported
                            // as U23.
                            val j = success_response.nextValue() as JSONObject
                            // Every field is read from the nested "user" object, not from the top
                            // level.
                            val joo = j.getJSONObject("user")

                            // Fields read with plain get* are required. A missing key throws
                            // JSONException, so the whole user is dropped and U23 is posted.
                            // Fields guarded by isNull become null when the key is absent or
                            // explicitly null.
                            val id = joo.getInt("id")
                            val name = joo.getString("name")
                            val premium = joo.getBoolean("premium")
                            val avatar = if (joo.isNull("avatar")) null else joo.getString("avatar")
                            val wallpaper = if (joo.isNull("wallpaper")) null else joo.getString("wallpaper")
                            val isOnline = joo.getBoolean("isOnline")
                            val mainPhoneNumber = if (joo.isNull("mainPhoneNumber")) null else joo.getString("mainPhoneNumber")
                            val secondaryPhoneNumber = if (joo.isNull("secondaryPhoneNumber")) null else joo.getString("secondaryPhoneNumber")
                            val website = if (joo.isNull("website")) null else joo.getString("website")
                            val slogan = if (joo.isNull("slogan")) null else joo.getString("slogan")
                            // getInt on Android's org.json truncates a fractional number, so a
                            // rating of 4.7 becomes 4.
                            val rating = if (joo.isNull("rating")) null else joo.getInt("rating")
                            val lastPresence = if (joo.isNull("lastPresence")) null else joo.getString("lastPresence")
                            val createdAt = if (joo.isNull("createdAt")) null else joo.getString("createdAt")
                            val adsCount = joo.getInt("adsCount")
                            val isMakingDeliveries = joo.getBoolean("isMakingDeliveries")
                            val isRespondingFast = joo.getBoolean("isRespondingFast")
                            val subscriptionId = if (joo.isNull("subscriptionId")) null else joo.getInt("subscriptionId")
                            val isBlocked = joo.getBoolean("isBlocked")
                            val userUrl = joo.getString("userUrl")

                                val user = UserDataSerializable(
                                    id = id,
                                    name = name,
                                    premium = premium,
                                    avatar = avatar,
                                    wallpaper = wallpaper,
                                    isOnline = isOnline,
                                    mainPhoneNumber = mainPhoneNumber,
                                    secondaryPhoneNumber = secondaryPhoneNumber,
                                    website = website,
                                    slogan = slogan,
                                    rating = rating,
                                    lastPresence = lastPresence,
                                    createdAt = createdAt,
                                    adsCount = adsCount,
                                    isMakingDeliveries = isMakingDeliveries,
                                    isRespondingFast = isRespondingFast,
                                    subscriptionId = subscriptionId,
                                    isBlocked = isBlocked,
                                    userUrl = userUrl
                                )
                                userDataResponseMutableDataSerializable.postValue(Pair(user,null))
                        } else {
                            // When both responses are null, nothing is posted, and observers keep
                            // whatever value they last had.
                            if (error_response != null) {
                                val f = error_response.nextValue() as JSONObject
                                // An error body without "message" throws here. It is then reported
                                // as the internal error U23 instead of a server message.
                                userDataResponseMutableDataSerializable.postValue(Pair(null,f.getString("message")))
                            }
                        }
                    }catch (e: Exception){
                        Log.d("DEV_LOG", "getUserById U23 e : $e")
                        // The fixed text carries the code U23 so that what the user sees can be
                        // matched to the app_error_code key set below.
                        userDataResponseMutableDataSerializable.postValue(Pair(null,"Вътрешна грешка [Код: U23]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U23")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "$userId")
                        // These two keys record only the login and guest flags returned by the
                        // token stores, never the token values.
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        // The tokener is logged as text for diagnosis. It is logged after parsing
                        // may already have consumed part of it.
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: userId $userId")
                        crashlytics.recordException(e)
                    }
                })
        }else {
            // When the user is not logged in and has no guest token, the request goes out with no
            // token at all.
            crud.read(
                "/api/v3/users/" + "$userId"
                , if (guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null
                , null
                , null
                , lambda = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            // Same parsing rules as the logged-in branch. A non-object body or a
                            // missing required field ends in the U23 catch.
                            val j = success_response.nextValue() as JSONObject
                            val joo = j.getJSONObject("user")

                            val id = joo.getInt("id")
                            val name = joo.getString("name")
                            val premium = joo.getBoolean("premium")
                            val avatar = if (joo.isNull("avatar")) null else joo.getString("avatar")
                            val wallpaper = if (joo.isNull("wallpaper")) null else joo.getString("wallpaper")
                            val isOnline = joo.getBoolean("isOnline")
                            val mainPhoneNumber = if (joo.isNull("mainPhoneNumber")) null else joo.getString("mainPhoneNumber")
                            val secondaryPhoneNumber = if (joo.isNull("secondaryPhoneNumber")) null else joo.getString("secondaryPhoneNumber")
                            val website = if (joo.isNull("website")) null else joo.getString("website")
                            val slogan = if (joo.isNull("slogan")) null else joo.getString("slogan")
                            val rating = if (joo.isNull("rating")) null else joo.getInt("rating")
                            val lastPresence = if (joo.isNull("lastPresence")) null else joo.getString("lastPresence")
                            val createdAt = if (joo.isNull("createdAt")) null else joo.getString("createdAt")
                            val adsCount = joo.getInt("adsCount")
                            val isMakingDeliveries = joo.getBoolean("isMakingDeliveries")
                            val isRespondingFast = joo.getBoolean("isRespondingFast")
                            val subscriptionId = if (joo.isNull("subscriptionId")) null else joo.getInt("subscriptionId")
                            val isBlocked = joo.getBoolean("isBlocked")
                            val userUrl = joo.getString("userUrl")

                            val user = UserDataSerializable(
                                id = id,
                                name = name,
                                premium = premium,
                                avatar = avatar,
                                wallpaper = wallpaper,
                                isOnline = isOnline,
                                mainPhoneNumber = mainPhoneNumber,
                                secondaryPhoneNumber = secondaryPhoneNumber,
                                website = website,
                                slogan = slogan,
                                rating = rating,
                                lastPresence = lastPresence,
                                createdAt = createdAt,
                                adsCount = adsCount,
                                isMakingDeliveries = isMakingDeliveries,
                                isRespondingFast = isRespondingFast,
                                subscriptionId = subscriptionId,
                                isBlocked = isBlocked,
                                userUrl = userUrl
                            )
                            userDataResponseMutableDataSerializable.postValue(Pair(user,null))
                        } else {
                            if (error_response != null) {
                                // If "message" is missing here, the catch posts U23, as in the
                                // logged-in branch.
                                val f = error_response.nextValue() as JSONObject
                                userDataResponseMutableDataSerializable.postValue(Pair(null,f.getString("message")))
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "getUserById U23 e : $e")
                        userDataResponseMutableDataSerializable.postValue(Pair(null,"Вътрешна грешка [Код: U23]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U23")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "$userId")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: userId $userId")
                        crashlytics.recordException(e)
                    }
                })
        }
    }

    /**
     * All parameters are optional. Only the non-null ones are sent, under the keys category_id,
     * page and q, so an all-null call sends an empty query object.
     */
    fun topStores(
        categoryId : Int? = null,
        page : Int? = null,
        query : String? = null
    ){
        // One query object is shared by all three token branches and is also logged to Crashlytics
        // on failure.
        val queryParamsJsonObject = JSONObject()
        if (categoryId != null) queryParamsJsonObject.put("category_id", categoryId)
        if (page != null) queryParamsJsonObject.put("page", page)
        if (query != null) queryParamsJsonObject.put("q", query)

        // The token is chosen in this order: USER when logged in, then GUEST, then none. Unlike
        // getUserById, each case has its own branch with identical parsing.
        if (loginTokenIO.isLoggedIn()) {
            crud.read(
                "/api/v3/users/" + "top_stores"
                , Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                , null
                , queryParamsJsonObject
                , lambda = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val j = success_response.nextValue() as JSONObject
                                val _top_stores = ArrayList<StoresListData>()
                                // A missing "stores" array throws and is posted as U24. An empty
                                // array posts an empty list, not an error.
                                val top_stores = j.getJSONArray("stores")
                                // Any item missing a required field (name, adsCount, avatar or
                                // coverPic) throws, which discards the whole list in favour of U24
                                // rather than posting a partial page.
                                for (i in 0 until top_stores.length()) {
                                    // Every element must be a JSON object, otherwise the cast
                                    // throws into the U24 catch.
                                    val item = top_stores.get(i) as JSONObject
                                    // id is nullable here, unlike in getUserById, so
                                    // StoresListData can hold a store without an id.
                                    val id = if (item.isNull("id")) null else item.getInt("id")
                                    val name = item.getString("name")
                                    val adsCount = item.getInt("adsCount")
                                    val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                    val avatar = item.getString("avatar")
                                    val coverPic = item.getString("coverPic")
                                    val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                    val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                    // These arguments are positional, so their order must match
                                    // the StoresListData constructor.
                                    _top_stores.add(
                                        StoresListData(
                                            id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                        )
                                    )
                                }
                                topStoresResponseMutableData.postValue(Pair(_top_stores,null))
                        } else {
                            if (error_response != null) {
                                // An error body without "message" throws and becomes U24.
                                val f = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(
                                    Pair(
                                        null,
                                        f.getString("message")
                                    )
                                )
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        // The fixed text carries the code U24, matching the app_error_code key
                        // below.
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey(
                            "request_slug",
                            "/api/v3/users/" + "top_stores"
                        )
                        crashlytics.setCustomKey(
                            "app_logged_user_token",
                            loginTokenIO.isLoggedIn()
                        )
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        // The actual parameters sent are logged alongside the raw inputs, so a
                        // report shows which keys were left out.
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }else if (guestTokenIO.isGuest()){
            // The guest branch differs from the logged-in branch only in the token pair it passes.
            crud.read(
                "/api/v3/users/" + "top_stores"
                , Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
                , null
                , queryParamsJsonObject
                , lambda = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val j = success_response.nextValue() as JSONObject
                                val _top_stores = ArrayList<StoresListData>()
                                val top_stores = j.getJSONArray("stores")
                                for (i in 0 until top_stores.length()) {
                                    val item = top_stores.get(i) as JSONObject
                                    val id = if (item.isNull("id")) null else item.getInt("id")
                                    val name = item.getString("name")
                                    val adsCount = item.getInt("adsCount")
                                    val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                    val avatar = item.getString("avatar")
                                    val coverPic = item.getString("coverPic")
                                    val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                    val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                    _top_stores.add(
                                        StoresListData(
                                            id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                        )
                                    )
                                }
                                topStoresResponseMutableData.postValue(Pair(_top_stores,null))
                        } else {
                            if (error_response != null) {
                                val f = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(Pair(null,f.getString("message")))
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }else{
            // No token is sent in this branch. It runs only when the user is neither logged in nor
            // a guest.
            crud.read(
                "/api/v3/users/" + "top_stores"
                , null
                , null
                , queryParamsJsonObject
                , lambda = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val j = success_response.nextValue() as JSONObject
                            val _top_stores = ArrayList<StoresListData>()
                            val top_stores = j.getJSONArray("stores")
                            for (i in 0 until top_stores.length()) {
                                val item = top_stores.get(i) as JSONObject
                                val id = if (item.isNull("id")) null else item.getInt("id")
                                val name = item.getString("name")
                                val adsCount = item.getInt("adsCount")
                                val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                val avatar = item.getString("avatar")
                                val coverPic = item.getString("coverPic")
                                val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                _top_stores.add(
                                    StoresListData(
                                        id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                    )
                                )
                            }
                            topStoresResponseMutableData.postValue(Pair(_top_stores,null))
                        } else {
                            if (error_response != null) {
                                val f = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(
                                    Pair(
                                        null,
                                        f.getString("message")
                                    )
                                )
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }
    }

    /**
     * Always sends no token, whatever the login state. The same optional parameters are accepted
     * as in topStores, including page.
     */
    fun topStoresCount(
        categoryId : Int? = null,
        page : Int? = null,
        query : String? = null
    ){
        val queryParamsJsonObject = JSONObject()
        if (categoryId != null) queryParamsJsonObject.put("category_id", categoryId)
        if (page != null) queryParamsJsonObject.put("page", page)
        if (query != null) queryParamsJsonObject.put("q", query)

        // The Crashlytics report for this request sets no token flags, unlike the other two
        // methods.
        crud.read(
            "/api/v3/users/" + "top_stores_count"
            , null
            , null
            , queryParamsJsonObject
            , lambda = { success_response, error_response ->
                try {
                    if (success_response != null) {
                        val j = success_response.nextValue() as JSONObject
                        // Both "count" and "category" are required. If either is missing, the
                        // catch posts U25.
                        val count = j.getInt("count")
                        // getString on Android's org.json turns a non-string value into its text
                        // form, so a numeric category arrives as a string.
                        val category = j.getString("category")
                        // On success, the inner pair holds (count, category) and the outer error
                        // is null.
                        topStoresCountResponseMutableData.postValue(Pair(Pair(count,category),null))
                    } else {
                        if (error_response != null) {
                            val f = error_response.nextValue() as JSONObject
                            // On failure, the inner pair is (null, null) rather than null, so
                            // observers can always read it without a null check on the pair
                            // itself.
                            topStoresCountResponseMutableData.postValue(Pair(Pair(null,null),f.getString("message")))
                        }
                    }
                }catch (e : Exception){
                    Log.d("DEV_LOG", "topStoresCount U25 e : $e")
                    // The fixed text carries the code U25, and the inner pair keeps the same
                    // (null, null) shape as a server error.
                    topStoresCountResponseMutableData.postValue(Pair(Pair(null,null),"Вътрешна грешка [Код: U25]"))
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("app_error_code", "U25")
                    crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores_count")
                    crashlytics.log("Response success: $success_response")
                    crashlytics.log("Response error: $error_response")
                    crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                    crashlytics.log("Request queryParams: $queryParamsJsonObject")
                    crashlytics.recordException(e)
                }
            })
    }

}
