package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.SMSCodesData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class AdsViewModel {
    private lateinit var crud: CRUD
    private lateinit var loginTokenIO: LoginTokenIO
    private lateinit var cdnUrlBuilder: CDNUrlBuilder
    /**
     * Each LiveData carries (result, null) on success or (null, message) on failure. postValue
     * lets the network callback deliver from any thread.
     */
    val myAdResponseMutableData =
        MutableLiveData<Pair<HashMap<String, SealedAdValueData<*>>?, String?>>()
    val viewMyAdSMSCodeResponseMutableData = MutableLiveData<Pair<SMSCodesData?, String?>>()
    val similarAdsResponseMutableData =
        MutableLiveData<Pair<Pair<ArrayList<GenericAdListData>, Int?>?, String?>>()

    fun viewMyAd(adId: Int) {
        // The user token is sent only while logged in, otherwise the request goes without one.
        crud.read(
            endPoint = "/api/v3/publications/view_my/$adId",
            loginToken = if (loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                loginTokenIO.read()
            )
            else null,
            queryParameters = null,
            null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                // When both callback results are null, nothing is posted and observers keep their
                // last value.
                if (null != onSuccessJSONObject) {
                    val parsedResult: HashMap<String, SealedAdValueData<*>> = HashMap()
                    // nextValue reads the value from the tokener, so each response is parsed
                    // exactly once.
                    val adResult = onSuccessJSONObject.nextValue() as JSONObject
                    val adObject = adResult.getJSONObject("ad")

                    // Keys are sorted by the type of their value. Null is checked after the scalar
                    // types, and org.json gives null as its own marker that matches none of them.
                    // A nested object, or a whole number too large for Int, matches none of the
                    // branches and ends in the unknown-key report.
                    for (key in adObject.keys()) {
                        val value = adObject.get(key)

                        if (value is String) parsedResult[key] =
                            SealedAdValueData.AdStringValueData(value)
                        else if (value is Int)
                            parsedResult[key] = SealedAdValueData.AdIntValueData(value)
                        else if (value is Double)
                            parsedResult[key] =
                                SealedAdValueData.AdDoubleValueData(value)
                        else if (value is Boolean)
                            parsedResult[key] = SealedAdValueData.AdBooleanValueData(value)
                        else if (adObject.isNull(key)) parsedResult[key] =
                            SealedAdValueData.AdUnitValueData(Unit)
                        else if (value is JSONArray) {
                            // Every pics item must be an object with url and angle. Any other item
                            // throws outside the per-key catch, so the whole ad fails with A06
                            // instead of skipping just this key.
                            if (key == "pics") {
                                val items = mutableListOf<Pair<String, Int>>()
                                for (i in 0..<value.length()) {
                                    val jsonData = value.get(i) as JSONObject

                                    val url = jsonData.getString("url")
                                    val angle = jsonData.getInt("angle")

                                    items.add(Pair(url, angle))
                                }
                                parsedResult[key] =
                                    SealedAdValueData.AdPicturesValueData(items)
                            } else {
                                // The array counts as ints (also when empty) or strings only while
                                // every item is of that type
                                var arrayOfIntsValue = true
                                var arrayOfStringsValue = true

                                val arrayOfIntsData = mutableListOf<Int>()
                                val arrayOfStringsData = mutableListOf<String>()

                                for (i in 0..<value.length()) {
                                    if (value.get(i) is String) {
                                        arrayOfIntsValue = false
                                        arrayOfStringsData.add(value.get(i) as String)
                                    } else if (value.get(i) is Int) {
                                        arrayOfStringsValue = false
                                        arrayOfIntsData.add(value.get(i) as Int)
                                    } else {
                                        arrayOfIntsValue = false
                                        arrayOfStringsValue = false
                                    }
                                }

                                // A malformed array is reported and skipped, the rest of the ad is still parsed
                                try {
                                    // Ints are tested first, so an empty array becomes an empty
                                    // AdArrayOfIntsValueData. An array mixing strings and ints
                                    // clears both flags and is reported.
                                    if (arrayOfIntsValue)
                                        parsedResult[key] =
                                            SealedAdValueData.AdArrayOfIntsValueData(
                                                arrayOfIntsData
                                            )
                                    else if (arrayOfStringsValue)
                                        parsedResult[key] =
                                            SealedAdValueData.AdArrayOfStringsValueData(
                                                arrayOfStringsData
                                            )
                                    else throw Exception("Unexpected value structure")
                                } catch (e: Exception) {
                                    Log.d("BOYKO", "viewMyAd A06-01 e : $e")
                                    FirebaseCrashlytics.getInstance().apply {
                                        // The A06-01 and A06-02 codes keep single-key reports
                                        // apart from A06, which is a failed response.
                                        setCustomKey("app_error_code", "A06-01")
                                        setCustomKey("request_slug", "/api/v3/publications/view_my/$adId")
                                        log("Response success: $onSuccessJSONObject")
                                        log("Response error: $onErrorJSONObject")
                                        log("Response problematic key: $key")
                                        log("Response problematic value: $value")
                                        recordException(e)
                                    }
                                }
                            }
                        } else if (key in listOf("sortDate"))
                            // Since the type checks come first, a sortDate holding a string,
                            // number or boolean is still stored. Only a sortDate of some other
                            // shape is dropped here, and it is dropped without a report.
                            continue
                        else {
                            // An unknown key is reported and skipped, the rest of the ad is still parsed
                            try {
                                throw Exception("Unexpected key structure")
                            } catch (e: Exception) {
                                Log.d("BOYKO", "viewMyAd A06-02 e : $e")
                                FirebaseCrashlytics.getInstance().apply {
                                    setCustomKey("app_error_code", "A06-02")
                                    setCustomKey("request_slug", "/api/v3/publications/view_my/$adId")
                                    log("Response success: $onSuccessJSONObject")
                                    log("Response error: $onErrorJSONObject")
                                    log("Response problematic key: $key")
                                    log("Response problematic value: $value")
                                    recordException(e)
                                }
                            }
                        }
                    }

                    // This is posted even when some keys were reported and left out, so observers
                    // may get a map with fewer keys than the response had.
                    myAdResponseMutableData.postValue(Pair(parsedResult, null))
                } else if (null != onErrorJSONObject) {
                    myAdResponseMutableData.postValue(
                        Pair(
                            null,
                            (onErrorJSONObject.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                // Any other parse failure discards the partial map and posts only the fixed A06
                // message.
                Log.d("BOYKO", "viewMyAd A06 e : $e")
                myAdResponseMutableData.postValue(
                    Pair(
                        null,
                        "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A06]"
                    )
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A06")
                    setCustomKey("request_slug", "/api/v3/publications/view_my/$adId")
                    log("Response success: $onSuccessJSONObject")
                    log("Response error: $onErrorJSONObject")
                    recordException(e)
                }
            }
        }
    }

    fun viewMyAdSMSCode(adId: Int) {
        crud.read(
            endPoint = "/api/v3/publications/view_my_sms_codes/$adId",
            loginToken = if (loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                loginTokenIO.read()
            )
            else null,
            queryParameters = null,
            null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                if (null != onSuccessJSONObject) {
                    val smsCodes = (onSuccessJSONObject.nextValue() as JSONObject)

                    // A null smsCodes is a failure with a message that has no code suffix. The
                    // phone number and price are read only when it is present.
                    if (!smsCodes.isNull("smsCodes")) {
                        val jsonSmsCodes = smsCodes.getJSONObject("smsCodes")

                        viewMyAdSMSCodeResponseMutableData.postValue(
                            Pair(
                                SMSCodesData(
                                    smsPhoneNumber = smsCodes.getInt("smsPhoneNumber"),
                                    smsPrice = smsCodes.getDouble("smsPrice"),
                                    topAdSmsCode = jsonSmsCodes.getString("topAd"),
                                    urgentAdSmsCode = jsonSmsCodes.getString("urgentAd")
                                ),
                                null
                            )
                        )
                    } else
                        viewMyAdSMSCodeResponseMutableData.postValue(
                            Pair(
                                null,
                                "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430"
                            )
                        )
                } else if (null != onErrorJSONObject) {
                    viewMyAdSMSCodeResponseMutableData.postValue(
                        Pair(
                            null,
                            (onErrorJSONObject.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("BOYKO", "viewMyAdSMSCode A07 e : $e")
                viewMyAdSMSCodeResponseMutableData.postValue(
                    Pair(
                        null,
                        "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A07]"
                    )
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A07")
                    setCustomKey(
                        "request_slug",
                        "/api/v3/publications/view_my_sms_codes/$adId"
                    )
                    log("Response success: $onSuccessJSONObject")
                    log("Response error: $onErrorJSONObject")
                    recordException(e)
                }
            }
        }
    }

    fun getSimilarAdsById(id: Int, position: Int) {
        // Similar ads are requested without any login token.
        crud.read(
            endPoint = "/api/v3/publications/$id/similar_ads",
            loginToken = null,
            queryParameters = null,
            null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                if (null != onSuccessJSONObject) {
                    val json_similar_ads = (onSuccessJSONObject.nextValue() as JSONObject)
                    val similar_ads = ArrayList<GenericAdListData>()
                    val json_ads =
                        json_similar_ads.getJSONArray("ads")
                    for (i in 0..<json_ads.length()) {
                        val ad = json_ads[i] as JSONObject
                        // Every ad must carry a price object, or the whole list fails with A08.
                        val json_price = ad.getJSONObject("price")

                        // With no price the text stays empty. The currency is appended with no
                        // separator, so price "10" with currency "EUR" gives "10EUR". A currency
                        // is ignored when the price is null.
                        var price = ""
                        if (!json_price.isNull("price")) {
                            price = json_price.getString("price")
                            if (!json_price.isNull("currency"))
                                price += json_price.getString("currency")
                        }

                        similar_ads.add(
                            GenericAdListData(
                                id = ad.getInt("id"),
                                title = ad.getString("title"),
                                image = cdnUrlBuilder.build(ad.getString("picture")),
                                price = price,
                            )
                        )
                    }
                    // The position is passed back unchanged next to the list, so the observer can
                    // tell which request this answers. The error paths carry no position.
                    similarAdsResponseMutableData.postValue(
                        Pair(
                            Pair(
                                similar_ads, position
                            ), null
                        )
                    )

                } else if (null != onErrorJSONObject) {
                    similarAdsResponseMutableData.postValue(
                        Pair(
                            null,
                            (onErrorJSONObject.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("BOYKO", "getSimilarAdsById A08 e : $e")
                similarAdsResponseMutableData.postValue(
                    Pair(
                        null,
                        "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A08]"
                    )
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A08")
                    setCustomKey("request_slug", "/api/v3/publications/$id/similar_ads")
                    log("Input Parameters: id $id")
                    log("Response success: $onSuccessJSONObject")
                    log("Response error: $onErrorJSONObject")
                    recordException(e)
                }
            }
        }
    }
}
