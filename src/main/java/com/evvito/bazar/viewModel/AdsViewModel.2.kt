package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.myAds.MyAdsCountData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONObject

// Loads one publication by id and the user's ad counts, posting each result
// (or an error message) to live data.
// Members used here but declared elsewhere in the class:
//   fun getGetByIdMutableListDataSerializable(): MutableLiveData<Pair<AdDataSerializable, String>>
//   fun getUserAdsCountResponseMutableData(): MutableLiveData<Pair<MyAdsCountData, String>>
class AdsViewModel {
    private val crud = CRUD()
    internal val loginTokenIO = LoginTokenIO()
    internal val guestTokenIO = GuestTokenIO()
    internal val cdnUrlBuilder = CDNUrlBuilder()
    /**
     * The first of the pair holds the data and the second holds an error message. Exactly one of
     * them is set per post.
     */
    private val getByIdMutableListDataSerializable = MutableLiveData<Pair<AdDataSerializable?, String?>>()
    private val userAdsCountResponseMutableData = MutableLiveData<Pair<MyAdsCountData?, String?>>()

    fun getById(id: Int) {
        crud.read(
            slug="/api/v3_2_0/publications/$id",
            tokens = when {
                // A logged-in user's token takes precedence over a guest token. With neither, the
                // request is sent without a token.
                loginTokenIO.isLoggedIn() -> Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                guestTokenIO.isGuest() -> Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
                else -> null
            }
        ) result@{success, error ->
            try {
                if (success != null) {
                    // The body must be a JSON object holding an "ad" object. Anything else throws
                    // and is reported as A01.
                    val json = (success.nextValue() as JSONObject).getJSONObject("ad")
                    val currentPrice = json.getJSONObject("currentPrice")
                    var price: String? = null
                    var priceRaw: Double? = null
                    if (!currentPrice.isNull("price")) {
                        price = currentPrice.getString("price")
                        if (!currentPrice.isNull("currency")) {
                            // The currency is appended with no separator, so "100" becomes "100"
                            // plus the currency text.
                            price += currentPrice.getString("currency")
                        }
                        if (!currentPrice.isNull("raw")) {
                            val temp = currentPrice.getString("raw")
                            // A raw value that is not numeric leaves priceRaw null, and that in
                            // turn leaves previousPriceIsHigher null.
                            if (temp.toDoubleOrNull() != null) {
                                priceRaw = temp.toDouble()
                            }
                        }
                    }
                    var previousPrice: String? = null
                    var previousPriceIsHigher: Boolean? = null
                    // The previous price is read only when it is present and "showPreviousPrice"
                    // is true. Otherwise both previousPrice and previousPriceIsHigher stay null.
                    if (!json.isNull("previousPrice") && !json.isNull("showPreviousPrice") && json.getBoolean("showPreviousPrice")) {
                        val prevjson = json.getJSONObject("previousPrice")
                        // Unlike the current price, "price" here is read without a null check. A
                        // missing or null value throws, which ends in the A01 error.
                        previousPrice = prevjson.getString("price")
                        if (!prevjson.isNull("currency")) {
                            previousPrice += prevjson.getString("currency")
                        }
                        if (!prevjson.isNull("raw")) {
                            val temp = prevjson.getString("raw")
                            if (temp.toDoubleOrNull() != null && priceRaw != null) {
                                // This is true when the price dropped. For example, a current raw
                                // of 80.0 against a previous raw of 100.0 gives true. If either
                                // raw value is missing or not numeric, the flag stays null.
                                previousPriceIsHigher = priceRaw < temp.toDouble()
                            }
                        } else if (priceRaw != null) {
                            previousPriceIsHigher = false
                        }
                    }
                    val cover = mutableListOf<String>()
                    var imgs = json.getJSONArray("pictures")
                    for (i in 0 until imgs.length()) {
                        // Pictures keep the server's order, and each path is turned into a full
                        // URL by cdnUrlBuilder.
                        cover.add(cdnUrlBuilder.build((imgs[i] as JSONObject).getString("path")))
                    }
                    var data = AdDataSerializable(
                        id = json.getInt("id"),
                        status = when(json.getInt("status")){
                            // Any status code not listed here, including 3, 4 and 5, maps to
                            // REFUSED.
                            0 -> AdDataStatusEnum.WAITING
                            1 -> AdDataStatusEnum.ACTIVE
                            2 -> AdDataStatusEnum.ARCHIVED
                            6 -> AdDataStatusEnum.PENDING_PAYMENT
                            else -> AdDataStatusEnum.REFUSED
                        },
                        title = json.getString("title"),
                        pictures = cover,
                        currentPrice = price,
                        currentPriceVATType = when {
                            !json.isNull("currentPriceVATType") -> {
                                // An unknown VAT type code gives null, the same as a missing one.
                                when(json.getInt("currentPriceVATType")) {
                                    1 -> PriceVATTypeEnum.VAT_NOT_CHARGED
                                    2 -> PriceVATTypeEnum.VAT_INCLUDED
                                    3 -> PriceVATTypeEnum.VAT_EXCLUDED
                                    else -> null
                                }
                            }
                            else -> null
                        },
                        previousPrice = previousPrice,
                        previousPriceIsHigher = previousPriceIsHigher,
                        sortedAtDateLongString = json.getString("sortedAtDateLongString"),
                        isPromoted = json.getBoolean("isPromoted"),
                        favouriteId = when {
                            !json.isNull("favouriteId") -> { json.getInt("favouriteId") }
                            else -> null
                        },
                        fridayBazaarPercentageDiscount = when {
                            !json.isNull("fridayBazaarPercentageDiscount") -> { json.getInt("fridayBazaarPercentageDiscount") }
                            else -> null
                        },
                        isImportedAd = json.getBoolean("isImportedAd"),
                        jobExternalId = when {
                            !json.isNull("jobExternalId") -> { json.getString("jobExternalId") }
                            else -> null
                        },
                        adUrl = json.getString("adUrl"),
                        userId = when{
                            !json.isNull("userId") -> json.getInt("userId")
                            else -> null
                        },
                        phoneHash = when{
                            !json.isNull("phoneHash") -> json.getString("phoneHash")
                            else -> null
                        },
                        categoryId = json.getInt("categoryId")
                    )
                    // Each post carries either the data or a message, never both.
                    getByIdMutableListDataSerializable.postValue(Pair(data, null))
                } else  if (error != null){
                    getByIdMutableListDataSerializable.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                Log.d("BOYKO", "getById A01 e : $e")
                // Any parse failure, such as a missing required field or a wrong type, posts this
                // fixed message. The exception is not rethrown.
                getByIdMutableListDataSerializable.postValue(Pair(null, "Вътрешна грешка [КОД A01]"))

                FirebaseCrashlytics.getInstance().apply {
                    this.setCustomKey("app_error_code", "A01")
                    this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                    this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    this.setCustomKey("request_slug", "/api/v3_0_1/publications/$id")
                    this.log("Input Parameters: id $id")
                    this.log("Response success: $success")
                    this.log("Response error: $error")
                    this.recordException(e)
                }
            }
        }
    }

    fun userAdsCount(
        category: Int? = null,
        query: String? = null,
        promoted: Boolean = false,
        messages: Boolean = false,
        bookmarks: Boolean = false,
        inDescription: Boolean = false,
        ) {
        // Boolean filters are sent as 1 only when true. False leaves the key out entirely.
        var queryParams = JSONObject()
        category?.let { queryParams.put("category", it) }
        query?.let { queryParams.put("query", it) }
        if (promoted) { queryParams.put("promoted", 1) }
        if (messages) { queryParams.put("messages", 1) }
        if (bookmarks) { queryParams.put("bookmarks", 1) }
        if (inDescription) { queryParams.put("in_description", 1) }

        crud.read(
            slug="/api/v3_1_0/publications/my_count",
            tokens = when {
                // Only a user token is sent here. Guests get no token.
                loginTokenIO.isLoggedIn() -> Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                else -> null
            },
            queryParams = queryParams,
        ) result@{success, error ->
            try {
                if (success != null) {
                    val json = success.nextValue() as JSONObject
                    // All six counts are required. Any missing one throws and ends in the A04
                    // error.
                    getUserAdsCountResponseMutableData().postValue(Pair(MyAdsCountData(
                        active = json.getInt("active"),
                        archived = json.getInt("archived"),
                        refused = json.getInt("refused"),
                        waiting = json.getInt("waiting"),
                        expiring = json.getInt("expiring"),
                        pendingPayment = json.getInt("pendingPayment")
                    ), null))
                } else if (error != null) {
                    // The error body must be a JSON object with "message". Otherwise this falls
                    // through to A04.
                    getUserAdsCountResponseMutableData().postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                Log.d("BOYKO", "userAdsCount A04 e : $e")
                getUserAdsCountResponseMutableData().postValue(Pair(null, "Вътрешна грешка [КОД A04]"))

                FirebaseCrashlytics.getInstance().apply {
                    this.setCustomKey("app_error_code", "A04")
                    this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                    this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    this.setCustomKey("request_slug", "/api/v3/publications/my_count")
                    this.log("Input Parameters: category $category / query $query")
                    this.log("Request queryParams: $queryParams")
                    this.log("Response success: $success")
                    this.log("Response error: $error")
                    this.recordException(e)
                }
            }
        }
    }
}
