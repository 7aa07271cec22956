package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONObject

class AdsViewModel(private val crud: CRUD,
                   private val loginTokenIO: LoginTokenIO,
                   private val guestTokenIO: GuestTokenIO,
                   private val cdnUrlBuilder: CDNUrlBuilder,
                   private val viewModelUtilities: ViewModelUtilities,
                   private val activateAdResponseMutableData: MutableLiveData<Pair<String?, String?>>,
                   private val searchResponseMutableData: MutableLiveData<Pair<Pair<ArrayList<SearchResultData>, Boolean?>?, String?>>) {

    fun activateAd(adId: Int) {
        // Only a logged-in user's token is sent. Activation carries no guest token.
        crud.update(
            "/api/v3/publications/${adId}/activation",
            if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            null,
            null,
            null) { responseTokener, errorTokener ->
            try {
                // A success body takes precedence over an error body. If both are null, nothing is
                // posted and observers keep their previous value.
                if (responseTokener != null) {
                    val responseDataJsonObject = responseTokener.nextValue() as JSONObject
                    activateAdResponseMutableData.postValue(Pair(responseDataJsonObject.getString("message"), null))
                } else if (errorTokener != null) {
                    val responseErrorJsonObject = errorTokener.nextValue() as JSONObject
                    activateAdResponseMutableData.postValue(Pair(null, responseErrorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("TRACE", "activateAd A27 e : " + e)
                // Failures land in the second slot so observers can tell them apart from a success
                // message. The same code is set as a Crashlytics key so the two can be matched.
                activateAdResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A27]"))
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKey("app_error_code", "A27")
                    setCustomKey("request_slug", "/api/v3/publications/${adId}/activation")
                    log("Response success: $responseTokener")
                    log("Response error: $errorTokener")
                    log("Input Parameters: adId $adId")
                    recordException(e)
                }
            }
        }
    }

    fun search(parametersHashMap: HashMap<String, SealedAdValueData<*>>) {
        val queryParameters = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)

        // A premium search in category 1 is sent without a category filter
        if (!queryParameters.isNull("category_id") && !queryParameters.isNull("premium") && queryParameters.getInt("category_id") == 1 && queryParameters.getInt("premium") == 1) {
            queryParameters.remove("category_id")
        }

        // The user token is used when logged in, otherwise the guest token, otherwise no token.
        crud.read(
            "/api/v3_2_0/publications/search",
            if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { if (guestTokenIO.isGuest()) { Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) } else { null } },
            null,
            queryParameters) { responseTokener, errorTokener ->
            try {
                if (responseTokener != null) {
                    val responseDataJsonObject = responseTokener.nextValue() as JSONObject

                    // A response without ads is treated as a message. If it has no message either,
                    // the throw below sends it to the A28 handler.
                    if (!responseDataJsonObject.isNull("ads")) {
                        val responseDataJsonArray = responseDataJsonObject.getJSONArray("ads")

                        val searchFilterAdsJsonArray = responseDataJsonArray
                        // The flag is read only when settings is an object. If that object lacks
                        // showPremiumErrorMessage, getBoolean throws and the search falls through
                        // to A28.
                        val showPremiumErrorMessage = if (!responseDataJsonObject.isNull("settings") && responseDataJsonObject.get("settings") is JSONObject) { responseDataJsonObject.getJSONObject("settings").getBoolean("showPremiumErrorMessage") } else { false }

                        var searchFilterAdsArrayList = ArrayList<SearchResultData>()

                        // Every required field read with getInt, getString or getBoolean must be
                        // present. A single bad ad throws out to the outer catch, so the whole
                        // result list is dropped and the A28 message is posted instead.
                        for (i in 0 until searchFilterAdsJsonArray.length()) {
                            val searchFilterAdsJsonObject = searchFilterAdsJsonArray.get(i) as JSONObject

                            val adPictures = arrayListOf<String>()
                            if (!searchFilterAdsJsonObject.isNull("pictures")) {
                                val adPicturesArray = searchFilterAdsJsonObject.getJSONArray("pictures")
                                for (i in 0 until adPicturesArray.length()) {
                                    // Each picture entry must be a string. A non-string entry
                                    // throws and fails the whole search.
                                    adPictures.add(cdnUrlBuilder.build(adPicturesArray.get(i) as String))
                                }
                            }

                            var adPrice: String? = null
                            var adPriceNumber: Double? = null
                            val currentPriceJsonObject = if (!searchFilterAdsJsonObject.isNull("currentPrice")) { searchFilterAdsJsonObject.getJSONObject("currentPrice") } else { null }
                            if (currentPriceJsonObject != null && !currentPriceJsonObject.isNull("price")) {
                                adPrice = currentPriceJsonObject.getString("price")

                                if (!currentPriceJsonObject.isNull("currency")) {
                                    // The currency is appended with no separator. For example,
                                    // "12.50" and "EUR" become "12.50EUR".
                                    adPrice = adPrice + currentPriceJsonObject.getString("currency")
                                }
                                if (!currentPriceJsonObject.isNull("raw")) {
                                    // A raw value that is not numeric gives null, so no old-price
                                    // comparison is made for this ad.
                                    adPriceNumber = if (currentPriceJsonObject.getString("raw").toDoubleOrNull() != null) { currentPriceJsonObject.getString("raw").toDouble() } else { null }
                                }
                            }

                            var adOldPrice: String? = null
                            var adOldPriceLowerByCurrentPrice: Boolean? = null
                            // The previous price is used only when showPreviousPrice is explicitly
                            // true. Without it, both adOldPrice and the comparison flag stay null.
                            if (!searchFilterAdsJsonObject.isNull("previousPrice") && !searchFilterAdsJsonObject.isNull("showPreviousPrice") && searchFilterAdsJsonObject.getBoolean("showPreviousPrice")) {
                                val previousPriceJsonObject = searchFilterAdsJsonObject.getJSONObject("previousPrice")
                                adOldPrice = previousPriceJsonObject.getString("price")

                                if (!previousPriceJsonObject.isNull("currency")) {
                                    adOldPrice = adOldPrice + previousPriceJsonObject.getString("currency")
                                }
                                if (!previousPriceJsonObject.isNull("raw")) {
                                    if (previousPriceJsonObject.getString("raw").toDoubleOrNull() != null && adPriceNumber != null) {
                                        // True only when both raws parse and the current price is
                                        // below the previous one. With current raw "80" and
                                        // previous raw "100" the result is true. An unparseable
                                        // previous raw leaves it null.
                                        adOldPriceLowerByCurrentPrice = adPriceNumber < previousPriceJsonObject.getString("raw").toDouble()
                                     }
                                } else if(adPriceNumber != null) {
                                    adOldPriceLowerByCurrentPrice = false
                                }
                            }

                            // LinkedHashMap keeps the properties in the order keys() yields them,
                            // so display order follows the response.
                            val adPropertiesHashMap = LinkedHashMap<String, String>()
                            if (!searchFilterAdsJsonObject.isNull("parameters")) {
                                // This try is local so that malformed parameters cost only this
                                // ad's properties. The ad is still added, with whatever properties
                                // were collected before the failure, and nothing is posted to
                                // observers.
                                try {
                                    val adPropertiesJsonObject = searchFilterAdsJsonObject.getJSONObject("parameters")
                                    val keys = adPropertiesJsonObject.keys()

                                    while(keys.hasNext()) {
                                        val property = keys.next()

                                        // These keys are never copied into the property map.
                                        if (listOf(
                                                "autodata",
                                                "Тип сделка",
                                                "Екстри").contains(property)) {
                                            continue
                                        }

                                        // A JSON null turns into the string "null" here, so the
                                        // check below drops it along with the negative values.
                                        val value = adPropertiesJsonObject.get(property).toString()

                                        if (!listOf(
                                                "false",
                                                "Не",
                                                "null").contains(value)) {
                                            adPropertiesHashMap[property] = value
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.d("TRACE", "search A28-01 e : " + e)
                                    with(FirebaseCrashlytics.getInstance()) {
                                        setCustomKey("app_error_code", "A28-01")
                                        setCustomKey("request_slug", "/api/v3_1_0/publications/search")
                                        log("Response success: $responseTokener")
                                        log("Response error: $errorTokener")
                                        log("Response query params: $queryParameters")
                                        recordException(e)
                                    }
                                }
                            }

                            val adId = searchFilterAdsJsonObject.getInt("id")
                            // Only 0, 1, 2 and 6 have their own states. Every other code,
                            // including ones not yet known, maps to REFUSED.
                            val adStatus = when(searchFilterAdsJsonObject.getInt("status")) {
                                0 -> AdDataStatusEnum.WAITING
                                1 -> AdDataStatusEnum.ACTIVE
                                2 -> AdDataStatusEnum.ARCHIVED
                                6 -> AdDataStatusEnum.PENDING_PAYMENT
                                else -> AdDataStatusEnum.REFUSED
                            }
                            val adTitle = searchFilterAdsJsonObject.getString("title")
                            // Only codes 1 to 3 map to a VAT type. A missing or unknown code gives
                            // null.
                            val adPriceVatType = if (!searchFilterAdsJsonObject.isNull("currentPriceVATType")) {
                                if (searchFilterAdsJsonObject.getInt("currentPriceVATType") == 1) {
                                    PriceVATTypeEnum.VAT_NOT_CHARGED
                                }
                                else if (searchFilterAdsJsonObject.getInt("currentPriceVATType") == 2) {
                                    PriceVATTypeEnum.VAT_INCLUDED
                                }
                                else if (searchFilterAdsJsonObject.getInt("currentPriceVATType") == 3) {
                                    PriceVATTypeEnum.VAT_EXCLUDED
                                }
                                else {
                                    null
                                }
                            } else {
                                null
                            }
                            val adAddress = if (!searchFilterAdsJsonObject.isNull("address")) { searchFilterAdsJsonObject.getString("address") } else { null }
                            val adTimeFilterAd = searchFilterAdsJsonObject.getString("sortedAtDateShortString")
                            val adTimeCalendar = searchFilterAdsJsonObject.getString("sortedAtDateLongString")
                            val adIsPremium = searchFilterAdsJsonObject.getBoolean("isPromoted")
                            val adIsUrgent = searchFilterAdsJsonObject.getBoolean("isUrgent")
                            // This holds the favourite's id, and is null when the ad is not a
                            // favourite.
                            val adIsFavourite = if (!searchFilterAdsJsonObject.isNull("favouriteId")) { searchFilterAdsJsonObject.getInt("favouriteId") } else { null }
                            val adFridayDiscount = if (!searchFilterAdsJsonObject.isNull("fridayBazaarPercentageDiscount")) { searchFilterAdsJsonObject.getInt("fridayBazaarPercentageDiscount") } else { null }
                            val adIsImported = if (!searchFilterAdsJsonObject.isNull("isImportedAd")) { searchFilterAdsJsonObject.getBoolean("isImportedAd") } else { false }
                            val adJobExternalId = if (!searchFilterAdsJsonObject.isNull("jobExternalId")) { searchFilterAdsJsonObject.getString("jobExternalId") } else { null }
                            val adUrl = searchFilterAdsJsonObject.getString("adUrl")
                            val userId = if (!searchFilterAdsJsonObject.isNull("userId")) { searchFilterAdsJsonObject.getInt("userId") } else { null }
                            val phoneHash = if (!searchFilterAdsJsonObject.isNull("phoneHash")) { searchFilterAdsJsonObject.getString("phoneHash") } else { null }
                            val categoryId = searchFilterAdsJsonObject.getInt("categoryId")

                            searchFilterAdsArrayList.add(SearchResultData(
                                adId,
                                adStatus,
                                adTitle,
                                adPictures,
                                adPropertiesHashMap,
                                adPrice,
                                adPriceVatType,
                                adOldPrice,
                                adOldPriceLowerByCurrentPrice,
                                adAddress,
                                adTimeFilterAd,
                                adTimeCalendar,
                                adIsPremium,
                                adIsUrgent,
                                adIsFavourite,
                                adFridayDiscount,
                                adIsImported,
                                adJobExternalId,
                                adUrl,
                                userId,
                                phoneHash,
                                categoryId))
                        }

                        // An empty ads array still posts an empty list with a null error, not a
                        // failure.
                        searchResponseMutableData.postValue(Pair(Pair(searchFilterAdsArrayList, showPremiumErrorMessage), null))

                    } else {
                        // This throw goes to the catch below, which posts the generic A28 text
                        // rather than an empty result.
                        if (responseDataJsonObject.isNull("message")) { throw Exception("Expected success response") }
                        searchResponseMutableData.postValue(Pair(null, responseDataJsonObject.getString("message")))
                    }

                } else if (errorTokener != null) {
                    val responseErrorJsonObject = errorTokener.nextValue() as JSONObject
                    if (responseErrorJsonObject.isNull("message")) { throw Exception("Expected error response") }
                    searchResponseMutableData.postValue(Pair(null, responseErrorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("TRACE", "search A28 e : " + e)
                searchResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A28]"))
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKey("app_error_code", "A28")
                    setCustomKey("request_slug", "/api/v3/publications/search")
                    log("Response success: $responseTokener")
                    log("Response error: $errorTokener")
                    log("Request query params $queryParameters")
                    recordException(e)
                }
            }
        }
    }


}
