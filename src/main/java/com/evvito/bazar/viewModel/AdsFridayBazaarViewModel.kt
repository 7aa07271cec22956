/*
 * Fetches Friday bazaar data from the REST backend and turns each JSON reply into plain Kotlin
 * values that observers read from LiveData. Each public method builds optional query or body
 * parameters, sends one CRUD request, and in its callback parses either the success or the error
 * tokener. It then posts a Pair whose first slot holds the result and whose second slot holds an
 * error message. Any exception while parsing, including failed casts and missing keys, is caught,
 * posted as a fixed internal-error text carrying its own FBZ code, and reported to Firebase
 * Crashlytics with the slug and raw responses. The methods share no mutable state of their own, so
 * they can be called in any order; viewCurrentAndNextFridayBazaar also persists the current and
 * next bazaar through FridayBazaarIO.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarCategoryTreeData
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarHomeAdData
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSearchAdData
import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSerializable
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.FridayBazaarIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Takes a Context only to build its helpers. Results reach the UI solely through the public
 * MutableLiveData fields below, each posted with postValue from the request callbacks.
 */
class AdsFridayBazaarViewModel(context: Context) {
    /**
     * Network client shared by every request. Each call hands it a callback with responseSuccess
     * and responseError; the when blocks below test success first and post nothing if both are
     * null.
     */
    private val crud: CRUD = CRUD(context)
    /**
     * Read only by the upsert and delete calls, which attach a USER token when isLoggedIn()
     * reports a session.
     */
    private val loginTokenIO: LoginTokenIO = LoginTokenIO(context.filesDir)
    /**
     * Written and cleared only by viewCurrentAndNextFridayBazaar. It shares the app's private
     * filesDir with the login token store.
     */
    private val fridayBazaarIO: FridayBazaarIO = FridayBazaarIO(context.filesDir)
    /**
     * Turns the image paths found in ad JSON into URLs via build; used by the front-page and
     * search parsers.
     */
    private val cdnUrlBuilder = CDNUrlBuilder()

    /**
     * Result of getFridayBazaarInformation. On success the first slot is a Triple and the second
     * is null. The Triple holds: a flag that is true when the reply gave endsInEpoch, paired with
     * that epoch number; the generic header with its (header, text) paragraphs; and the terms
     * sections as (header, items). On failure the first slot is null and the second holds the
     * message. Each terms item is either a String or an ArrayList<String?>, so readers must check
     * the type of every Any? element.
     */
    val fridayBazaarInformationMutableData = MutableLiveData<Pair<Triple<Pair<Boolean, Int>, Pair<String?, ArrayList<Pair<String?, String?>>>, ArrayList<Pair<String?, ArrayList<Any?>>>>?, String?>>()
    /**
     * Subscription outcome: the first slot holds the server's success message, the second the
     * error message, and each post sets only one of them.
     */
    val fridayBazaarSubscriptionMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Upsert outcome: the first slot is the success message. The second pairs the error message
     * with a flag that is true only when the error body names a wallet error.
     */
    val fridayBazaarUpsertAdMutableData = MutableLiveData<Pair<String?, Pair<String?, Boolean>?>>()
    /**
     * Delete outcome, with the same (success message, error message) shape as the subscription
     * field.
     */
    val fridayBazaarDeleteAdMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Front-page ads keyed by categoryId. Each value pairs the category's adsCount (0 when null)
     * with the ads parsed for it.
     */
    val fridayBazaarFrontPageAdMutableData = MutableLiveData<Pair<HashMap<Int, Pair<Int, ArrayList<FridayBazaarHomeAdData>>>?, String?>>()
    /**
     * Root of the category tree built by recursiveFridayBazaarCategoryTreeBuilder, or an error
     * message.
     */
    val fridayBazaarCategoriesMutableData = MutableLiveData<Pair<FridayBazaarCategoryTreeData?, String?>>()
    /**
     * One page of search results for a category, or an error message.
     */
    val fridayBazaarAdsMutableData = MutableLiveData<Pair<ArrayList<FridayBazaarSearchAdData>?, String?>>()
    /**
     * A single ad holding only the fields getFridayBazaarAd reads, or an error message.
     */
    val fridayBazaarAdMutableData = MutableLiveData<Pair<FridayBazaarSearchAdData?, String?>>()
    /**
     * Current and next bazaar, either of which may be null when the reply omits it, or an error
     * message.
     */
    val viewCurrentAndNextFridayBazaarMutableData = MutableLiveData<Pair<Pair<FridayBazaarSerializable?, FridayBazaarSerializable?>?, String?>>()

    /**
     * Loads the bazaar timing, generic information and terms in one read with no token. All three
     * sections are required. A missing timing key, genericInformation or termsAndConditions throws
     * an "Unexpected success response" exception, which the catch turns into the FBZ01 message, so
     * observers never see a partly filled Triple.
     */
    fun getFridayBazaarInformation() {
        crud.read(
            slug = "/api/v3/publications/friday_bazaar/information",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                // Success is tested first. If the callback hands over neither tokener, no branch
                // runs and nothing is posted, so observers receive no value for this call.
                when {
                    responseSuccess != null -> {
                        // nextValue() parses the body. A body that is not a JSON object fails the
                        // cast and lands in the catch as FBZ01.
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject
                        // Chooses the phase by which key is present. startsInEpoch is tested
                        // first, so if both keys are set the bazaar is treated as not started.
                        // Example: {"startsInEpoch": 3600} gives Pair(false, 3600), and
                        // {"endsInEpoch": 900} alone gives Pair(true, 900). isNull is also true
                        // for an absent key, so absence and JSON null are handled alike.
                        val fridayBazaarInformationToReturnPair: Pair<Boolean, Int> = when {
                            !responseSuccessObject.isNull("startsInEpoch") -> {
                                Pair(first = false, second = responseSuccessObject.getInt("startsInEpoch"))
                            }

                            !responseSuccessObject.isNull("endsInEpoch") -> {
                                Pair(first = true, second = responseSuccessObject.getInt("endsInEpoch"))
                            }

                            else -> {
                                // Reached when neither epoch key is usable; the code treats this
                                // as a malformed reply.
                                throw Exception("Unexpected success response #1")
                            }
                        }
                        // Builds (section header, paragraphs) from genericInformation. Its
                        // paragraph array is read with getJSONArray, so that key must exist.
                        val fridayBazaarInformationToReturnGenericInformationPair: Pair<String?, ArrayList<Pair<String?, String?>>> = when {
                            !responseSuccessObject.isNull("genericInformation") -> {
                                val genericInformationJSONObject: JSONObject = responseSuccessObject.getJSONObject("genericInformation")
                                val genericInformationParagraphsParsedJSONArray: JSONArray = genericInformationJSONObject.getJSONArray("paragraph")
                                val genericInformationParagraphsParsedArrayListOfPairs: ArrayList<Pair<String?, String?>> = arrayListOf()

                                // Keeps the server's order. An empty paragraph array yields an
                                // empty list rather than an error.
                                for (i in 0 until genericInformationParagraphsParsedJSONArray.length()) {
                                    // Each paragraph must be an object with both header and text.
                                    // A string element fails the cast and a missing key makes
                                    // getString throw; both end in FBZ01.
                                    val paragraphJSONObjectChild: JSONObject = genericInformationParagraphsParsedJSONArray[i] as JSONObject

                                    genericInformationParagraphsParsedArrayListOfPairs.add(
                                        Pair(
                                            paragraphJSONObjectChild.getString("header"),
                                            paragraphJSONObjectChild.getString("text")
                                        )
                                    )
                                }

                                Pair(genericInformationJSONObject.getString("header"), genericInformationParagraphsParsedArrayListOfPairs)
                            }

                            else -> {
                                throw Exception("Unexpected success response #2")
                            }
                        }

                        // Each terms section must be an object with a header and a list. The list
                        // items are kept in server order.
                        val fridayBazaarInformationToReturnTermsAndConditionsArrayListOfPair: ArrayList<Pair<String?, ArrayList<Any?>>> = when {
                            !responseSuccessObject.isNull("termsAndConditions") -> {
                                val termsAndConditionsParsedArrayListOfPairs: ArrayList<Pair<String?, ArrayList<Any?>>> = arrayListOf()
                                val termsAndConditionsJSONArray: JSONArray = responseSuccessObject.getJSONArray("termsAndConditions")

                                for (i in 0 until termsAndConditionsJSONArray.length()) {
                                    val termsAndConditionsPairJSONObjectChild: JSONObject = termsAndConditionsJSONArray[i] as JSONObject
                                    val termsAndConditionsListArrayList: ArrayList<Any?> = arrayListOf()
                                    val termsAndConditionsListJSONArray: JSONArray = termsAndConditionsPairJSONObjectChild.getJSONArray("list")

                                    // The when on the raw element decides each item's type.
                                    // Example: ["a", ["b", "c"]] becomes "a" followed by
                                    // ArrayList("b", "c"). Any other element, including JSON null,
                                    // numbers or objects, falls to the else branch and throws.
                                    for (j in 0 until termsAndConditionsListJSONArray.length()) {
                                        when (termsAndConditionsListJSONArray[j]) {
                                            is String -> {
                                                termsAndConditionsListArrayList.add(termsAndConditionsListJSONArray[j] as String)
                                            }

                                            is JSONArray -> {
                                                val termsAndConditionsListSublistJSONArray: JSONArray = termsAndConditionsListJSONArray[j] as JSONArray
                                                val termsAndConditionsListSublistArrayList: ArrayList<String?> = arrayListOf()

                                                // Every sub-list element must be a string. A number
                                                // or nested array fails the cast, and the whole
                                                // request reports FBZ01.
                                                for (k in 0 until termsAndConditionsListSublistJSONArray.length()) {
                                                    termsAndConditionsListSublistArrayList.add(termsAndConditionsListSublistJSONArray[k] as String)
                                                }

                                                termsAndConditionsListArrayList.add(termsAndConditionsListSublistArrayList)
                                            }

                                            else -> throw Exception("Unexpected success response #4")
                                        }
                                    }

                                    // The header is read only after its list has parsed, so a bad
                                    // list item aborts before the section is added.
                                    termsAndConditionsParsedArrayListOfPairs.add(
                                        Pair(
                                            termsAndConditionsPairJSONObjectChild.getString("header"),
                                            termsAndConditionsListArrayList
                                        )
                                    )
                                }

                                termsAndConditionsParsedArrayListOfPairs
                            }

                            else -> {
                                throw Exception("Unexpected success response #3")
                            }
                        }

                        // Posted only after all three parts have parsed, pairing the Triple with a
                        // null error.
                        fridayBazaarInformationMutableData.postValue(
                            Pair(
                                Triple(fridayBazaarInformationToReturnPair, fridayBazaarInformationToReturnGenericInformationPair, fridayBazaarInformationToReturnTermsAndConditionsArrayListOfPair),
                                null
                            )
                        )
                    }

                    responseError != null -> {
                        // Error bodies must carry message. Without it getString throws and the
                        // FBZ01 fallback is posted instead of the server's text.
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarInformationMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // The exception text goes only to logcat under DEVTAG; observers get the fixed
                // message posted below.
                Log.d("DEVTAG", "getFridayBazaarInformation FBZ01 e : $exception")
                fridayBazaarInformationMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ01]"
                    )
                )

                // Crash report tagged with the FBZ code and slug. Both raw tokeners are logged so
                // a failure can be matched to its reply, and recordException files it as a
                // non-fatal.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ01")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/information")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Subscribes an email address with no login token. The address is the only body field and is
     * not checked here.
     */
    fun createFridayBazaarSubscription(email: String) {
        val requestBodyParams: JSONObject = JSONObject().apply {
            put("email", email)
        }

        crud.create(
            slug = "/api/v3/publications/friday_bazaar/subscribe",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = requestBodyParams
        ) { responseSuccess, responseError ->
            try {
                // Both the success and the error reply must carry message; the success text is
                // handed to observers as-is.
                when {
                    responseSuccess != null -> {
                        // A success body without message throws here, so a 2xx reply can still end
                        // up posted as FBZ02.
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject

                        fridayBazaarSubscriptionMutableData.postValue(
                            Pair(
                                responseSuccessObject.getString("message"),
                                null
                            )
                        )
                    }

                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarSubscriptionMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // Same fallback pattern as FBZ01, with the subscription field and its own code.
                Log.d("DEVTAG", "createFridayBazaarSubscription FBZ02 e : $exception")
                fridayBazaarSubscriptionMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ02]"
                    )
                )

                // Unlike the read calls, this report also logs the request body, which includes
                // the email address.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ02")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/subscribe")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request body params: $requestBodyParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Creates or updates an ad's entry in a bazaar with a price and a promotion flag. The user
     * token is attached only when a session exists; otherwise the request goes out without one and
     * the reply decides the outcome.
     */
    fun fridayBazaarUpsertAd(adId: Int, fridayBazaarId: Int, fridayBazaarAdPrice: Double, fridayBazaarAdPromotion: Boolean) {
        val requestBodyParams: JSONObject = JSONObject().apply {
            put("ad_id", adId)
            put("friday_bazaar_id", fridayBazaarId)
            put("friday_bazaar_ad_price", fridayBazaarAdPrice)
            put("friday_bazaar_ad_promotion", fridayBazaarAdPromotion)
        }

        crud.create(
            slug = "/api/v3/publications/friday_bazaar/upsert",
            tokenObject = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else {
                null
            },
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = requestBodyParams
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        // Only message is read from a success body; any other fields the server
                        // returns are ignored.
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject

                        fridayBazaarUpsertAdMutableData.postValue(
                            Pair(
                                responseSuccessObject.getString("message"),
                                null
                            )
                        )
                    }

                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        // The flag is true only when errors is present and non-null and its wallet
                        // key is non-null. Example: {"message":"m","errors":{"wallet":"w"}} gives
                        // ("m", true), and {"message":"m"} gives ("m", false). If errors exists
                        // but is not an object, getJSONObject throws and the catch posts FBZ04.
                        fridayBazaarUpsertAdMutableData.postValue(
                            Pair(
                                null,
                                Pair(
                                    responseErrorObject.getString("message"),
                                    (!responseErrorObject.isNull("errors") && !(responseErrorObject.getJSONObject("errors").isNull("wallet")))
                                )
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                Log.d("DEVTAG", "fridayBazaarUpsertAd FBZ04 e : $exception")

                // The fallback always carries false, so a parsing failure never shows up as a
                // wallet error.
                fridayBazaarUpsertAdMutableData.postValue(
                    Pair(
                        null,
                        Pair(
                            "Вътрешна грешка [КОД FBZ04]",
                            false
                        )
                    )
                )

                // Logs the request body so the ad id, bazaar id, price and promotion flag appear
                // alongside the failing reply.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ04")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/upsert")
                    log("Request body params: $requestBodyParams")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Removes an ad from a bazaar. Both ids travel as query parameters, and the bazaar id key here
     * is friday_id, not the friday_bazaar_id used in the upsert body.
     */
    fun fridayBazaarDeleteAd(adId: Int, fridayBazaarId: Int) {
        val requestQueryParams: JSONObject = JSONObject().apply {
            put("ad_id", adId)
            put("friday_id", fridayBazaarId)
        }

        crud.delete(
            slug = "/api/v3/publications/friday_bazaar/delete",
            tokenObject = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else {
                null
            },
            additionalHeaders = null,
            queryParamsObject = requestQueryParams
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject

                        // The success message is passed to observers unchanged; no local state is
                        // touched on delete.
                        fridayBazaarDeleteAdMutableData.postValue(
                            Pair(
                                responseSuccessObject.getString("message"),
                                null
                            )
                        )
                    }

                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarDeleteAdMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // Same fallback pattern, with code FBZ05.
                Log.d("DEVTAG", "fridayBazaarDeleteAd FBZ05 e : $exception")

                fridayBazaarDeleteAdMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ05]"
                    )
                )

                // Logs the query params so the ad and bazaar ids appear in the report.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ05")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/delete")
                    log("Request query params: $requestQueryParams")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Loads the front-page ads grouped by category. Only responseSuccess is examined. When it is
     * null the elvis throws, so an error reply reaches observers as the FBZ06 message rather than
     * the server's text, and its body appears only in the crash log.
     */
    fun fridayBazaarFrontPageAd() {
        crud.read(
            slug = "/api/v3/publications/friday_bazaar/front_page",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                // The cast to JSONObject? lets null pass through to the elvis. A body that is not
                // an object raises ClassCastException, which is also caught.
                val responseSuccessObject: JSONObject = responseSuccess?.nextValue() as JSONObject? ?: throw Exception("Unexpected response")

                // data takes precedence over message; a reply with neither is treated as
                // malformed.
                when {
                    !responseSuccessObject.isNull("data") -> {
                        val responseSuccessObjectDataJSONArrayParsed: JSONArray = responseSuccessObject.getJSONArray("data")
                        // A HashMap does not keep the server's category order, and a repeated
                        // categoryId overwrites the earlier entry.
                        val responseSuccessObjectDataArrayListToReturn: HashMap<Int, Pair<Int, ArrayList<FridayBazaarHomeAdData>>> = hashMapOf()

                        for (i in 0 until responseSuccessObjectDataJSONArrayParsed.length()) {
                            val responseSuccessObjectDataItemJSONObject: JSONObject = responseSuccessObjectDataJSONArrayParsed[i] as JSONObject
                            // ads must be present in every category item, though it may be empty.
                            val responseSuccessObjectDataItemAdsJSONArray: JSONArray = responseSuccessObjectDataItemJSONObject.getJSONArray("ads")
                            val responseSuccessObjectDataItemAdsArrayList: ArrayList<FridayBazaarHomeAdData> = arrayListOf()

                            for (j in 0 until responseSuccessObjectDataItemAdsJSONArray.length()) {
                                val responseSuccessObjectDataItemAdsItemJSONObject: JSONObject = responseSuccessObjectDataItemAdsJSONArray[j] as JSONObject
                                // price must contain both a normal and a discount object; a
                                // missing one aborts the whole front page.
                                val responseSuccessObjectDataItemAdsItemPriceJSONObject: JSONObject =
                                    responseSuccessObjectDataItemAdsItemJSONObject.getJSONObject("price")
                                val responseSuccessObjectDataItemAdsItemPriceNormalJSONObject: JSONObject =
                                    responseSuccessObjectDataItemAdsItemPriceJSONObject.getJSONObject("normal")
                                val responseSuccessObjectDataItemAdsItemPriceDiscountJSONObject: JSONObject =
                                    responseSuccessObjectDataItemAdsItemPriceJSONObject.getJSONObject("discount")

                                responseSuccessObjectDataItemAdsArrayList.add(
                                    FridayBazaarHomeAdData(
                                        id = responseSuccessObjectDataItemAdsItemJSONObject.getInt("id"),
                                        title = responseSuccessObjectDataItemAdsItemJSONObject.getString("title"),
                                        defaultPrice = responseSuccessObjectDataItemAdsItemPriceNormalJSONObject.getString("price") + " " +
                                                responseSuccessObjectDataItemAdsItemPriceNormalJSONObject.getString("currency"),
                                        defaultRawPrice = responseSuccessObjectDataItemAdsItemPriceNormalJSONObject.getString("raw").toDoubleOrNull() ?: 0.0,
                                        discountPrice = responseSuccessObjectDataItemAdsItemPriceDiscountJSONObject.getString("price") + " " +
                                                responseSuccessObjectDataItemAdsItemPriceDiscountJSONObject.getString("currency"),
                                        discountRawPrice = responseSuccessObjectDataItemAdsItemPriceDiscountJSONObject.getString("raw").toDoubleOrNull() ?: 0.0,
                                        isActive = responseSuccessObjectDataItemAdsItemJSONObject.getBoolean("isActive"),
                                        image = when (responseSuccessObjectDataItemAdsItemJSONObject.isNull("image")) {
                                            // A null or missing image yields null; otherwise the
                                            // path goes through cdnUrlBuilder.build.
                                            true -> {
                                                null
                                            }

                                            else -> {
                                                cdnUrlBuilder.build(responseSuccessObjectDataItemAdsItemJSONObject.getString("image"))
                                            }
                                        }
                                    )
                                )
                            }

                            // adsCount is stored apart from the list, so it is not derived from
                            // the number of ads parsed; null or absent becomes 0.
                            responseSuccessObjectDataArrayListToReturn[responseSuccessObjectDataItemJSONObject.getInt("categoryId")] = Pair(
                                if (responseSuccessObjectDataItemJSONObject.isNull("adsCount")) {
                                    0
                                } else {
                                    responseSuccessObjectDataItemJSONObject.getInt("adsCount")
                                },
                                responseSuccessObjectDataItemAdsArrayList
                            )
                        }

                        // Posted once, after every category has parsed. One bad ad anywhere aborts
                        // the whole map.
                        fridayBazaarFrontPageAdMutableData.postValue(
                            Pair(
                                responseSuccessObjectDataArrayListToReturn,
                                null
                            )
                        )
                    }

                    // A success reply that carries message but no data is posted as an error
                    // message.
                    !responseSuccessObject.isNull("message") -> {
                        fridayBazaarFrontPageAdMutableData.postValue(
                            Pair(
                                null,
                                responseSuccessObject.getString("message")
                            )
                        )
                    }

                    else -> {
                        throw Exception("Unexpected successful response")
                    }
                }
            } catch (exception: Exception) {
                // Same fallback pattern, with code FBZ06, covering both parse failures and the
                // null-success case above.
                Log.d("DEVTAG", "fridayBazaarFrontPageAd FBZ06 e : $exception")

                fridayBazaarFrontPageAdMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ06]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ06")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/front_page")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Loads the category tree. The categories key holds a single root object, not an array, which
     * is handed to the recursive builder.
     */
    fun getFridayBazaarCategories() {
        crud.read(
            slug = "/api/v3/publications/friday_bazaar/categories",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject

                        // categories takes precedence over message; a reply with neither throws
                        // and is posted as FBZ07.
                        when {
                            !responseSuccessObject.isNull("categories") -> {
                                fridayBazaarCategoriesMutableData.postValue(
                                    Pair(
                                        recursiveFridayBazaarCategoryTreeBuilder(
                                            responseSuccessObject.getJSONObject("categories")
                                        ),
                                        null
                                    )
                                )
                            }

                            // A success reply carrying only message is posted as an error message.
                            !responseSuccessObject.isNull("message") -> {
                                fridayBazaarCategoriesMutableData.postValue(
                                    Pair(
                                        null,
                                        responseSuccessObject.getString("message")
                                    )
                                )
                            }

                            else -> {
                                throw Exception("Unexpected successful response")
                            }
                        }
                    }

                    // Error replies must carry message; otherwise the FBZ07 fallback is posted.
                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarCategoriesMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // Parse failures inside the recursive builder also arrive here, since it lets
                // JSONException propagate.
                Log.d("DEVTAG", "getFridayBazaarCategories FBZ07 e : $exception")

                fridayBazaarCategoriesMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ07]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ07")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/categories")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Fetches one page of ads for a category. The page number is sent unchanged, so whether pages
     * start at 0 or 1 is up to the server.
     */
    fun getFridayBazaarAds(categoryId: Int, page: Int) {
        val requestQueryParams: JSONObject = JSONObject().apply {
            put("category_id", categoryId)
            put("page", page)
        }

        crud.read(
            slug = "/api/v3/publications/friday_bazaar/search",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = requestQueryParams
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject
                        // ads must be present. An empty array posts an empty list with a null
                        // error, which observers receive as a success.
                        val responseSuccessObjectAdsParsedJSONArray: JSONArray = responseSuccessObject.getJSONArray("ads")
                        val adsArrayListToReturn: ArrayList<FridayBazaarSearchAdData> = arrayListOf()

                        for (i in 0 until responseSuccessObjectAdsParsedJSONArray.length()) {
                            val responseSuccessObjectAdsItemJSONObject: JSONObject = responseSuccessObjectAdsParsedJSONArray.get(i) as JSONObject
                            val responseSuccessObjectAdsItemPriceJSONObject: JSONObject = responseSuccessObjectAdsItemJSONObject.getJSONObject("price")
                            val responseSuccessObjectAdsItemPriceNormalJSONObject: JSONObject = responseSuccessObjectAdsItemPriceJSONObject.getJSONObject("normal")
                            val responseSuccessObjectAdsItemPriceDiscountJSONObject: JSONObject =
                                responseSuccessObjectAdsItemPriceJSONObject.getJSONObject("discount")

                            // Prices are read as in the front-page parser, but no raw numbers are
                            // kept. discountPercentage is read as an int from the price object,
                            // and location, isActive and isPromoted are all required.
                            adsArrayListToReturn.add(
                                FridayBazaarSearchAdData(
                                    id = responseSuccessObjectAdsItemJSONObject.getInt("id"),
                                    title = responseSuccessObjectAdsItemJSONObject.getString("title"),
                                    defaultPrice = responseSuccessObjectAdsItemPriceNormalJSONObject.getString("price") + " " +
                                            responseSuccessObjectAdsItemPriceNormalJSONObject.getString("currency"),
                                    discountPrice = responseSuccessObjectAdsItemPriceDiscountJSONObject.getString("price") + " " +
                                            responseSuccessObjectAdsItemPriceDiscountJSONObject.getString("currency"),
                                    discountPercentage = responseSuccessObjectAdsItemPriceJSONObject.getInt("discountPercentage"),
                                    image = when (responseSuccessObjectAdsItemJSONObject.isNull("image")) {
                                        true -> {
                                            null
                                        }

                                        else -> {
                                            cdnUrlBuilder.build(responseSuccessObjectAdsItemJSONObject.getString("image"))
                                        }
                                    },
                                    location = responseSuccessObjectAdsItemJSONObject.getString("location"),
                                    dateCreate = when (responseSuccessObjectAdsItemJSONObject.isNull("dateCreate")) {
                                        // dateCreate stays the server's string, or null; it is not
                                        // parsed into a date here.
                                        true -> {
                                            null
                                        }

                                        else -> {
                                            responseSuccessObjectAdsItemJSONObject.getString("dateCreate")
                                        }
                                    },
                                    isActive = responseSuccessObjectAdsItemJSONObject.getBoolean("isActive"),
                                    isPromoted = responseSuccessObjectAdsItemJSONObject.getBoolean("isPromoted")
                                )
                            )
                        }

                        // All ads are parsed before posting, so one bad item drops the whole page
                        // and FBZ08 is posted instead.
                        fridayBazaarAdsMutableData.postValue(
                            Pair(
                                adsArrayListToReturn,
                                null
                            )
                        )
                    }

                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarAdsMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                Log.d("DEVTAG", "getFridayBazaarAds FBZ08 e : $exception")

                fridayBazaarAdsMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ08]"
                    )
                )

                // The report includes the query params, showing which category and page failed.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ08")
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/search")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    log("Request query params: $requestQueryParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Loads one ad by id, which is part of the path. Only id, prices, discountPercentage,
     * dateCreate and the two flags are read from the reply's ad object. Title and location are set
     * to empty strings and image to null, so those fields are never read from this response.
     */
    fun getFridayBazaarAd(adId: Int) {
        crud.read(
            slug = "/api/v3/publications/friday_bazaar/ad/$adId",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject
                        // The ad sits under the ad key; without it getJSONObject throws and FBZ09
                        // is posted.
                        val responseSuccessObjectAdJSONObject: JSONObject = responseSuccessObject.getJSONObject("ad")
                        val responseSuccessObjectAdItemPriceJSONObject: JSONObject = responseSuccessObjectAdJSONObject.getJSONObject("price")
                        val responseSuccessObjectAdItemPriceNormalJSONObject: JSONObject = responseSuccessObjectAdItemPriceJSONObject.getJSONObject("normal")
                        val responseSuccessObjectAdItemPriceDiscountJSONObject: JSONObject = responseSuccessObjectAdItemPriceJSONObject.getJSONObject("discount")

                        fridayBazaarAdMutableData.postValue(
                            Pair(
                                FridayBazaarSearchAdData(
                                    id = responseSuccessObjectAdJSONObject.getInt("id"),
                                    title = "",
                                    defaultPrice = responseSuccessObjectAdItemPriceNormalJSONObject.getString("price") + " " +
                                            responseSuccessObjectAdItemPriceNormalJSONObject.getString("currency"),
                                    discountPrice = responseSuccessObjectAdItemPriceDiscountJSONObject.getString("price") + " " +
                                            responseSuccessObjectAdItemPriceDiscountJSONObject.getString("currency"),
                                    discountPercentage = responseSuccessObjectAdItemPriceJSONObject.getInt("discountPercentage"),
                                    image = null,
                                    location = "",
                                    dateCreate = when (responseSuccessObjectAdJSONObject.isNull("dateCreate")) {
                                        true -> {
                                            null
                                        }

                                        else -> {
                                            responseSuccessObjectAdJSONObject.getString("dateCreate")
                                        }
                                    },
                                    isActive = responseSuccessObjectAdJSONObject.getBoolean("isActive"),
                                    isPromoted = responseSuccessObjectAdJSONObject.getBoolean("isPromoted")
                                ),
                                null
                            )
                        )
                    }

                    // Error replies must carry message; otherwise the FBZ09 fallback is posted.
                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        fridayBazaarAdMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: java.lang.Exception) {
                // The catch names java.lang.Exception, which in Kotlin is the same type as the
                // Exception caught elsewhere in this class.
                Log.d("DEVTAG", "getFridayBazaarAd FBZ09 e : $exception")

                fridayBazaarAdMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ09]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ09")
                    // The recorded slug includes the ad id, so each report names its ad.
                    setCustomKey("request_slug", "/api/v3/publications/friday_bazaar/ad/$adId")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Fetches the current and next bazaar from the v3_1_0 endpoint and mirrors them into local
     * storage before posting. Each slot is written when present and deleted when null, so after a
     * fully parsed reply the stored copies match it.
     */
    fun viewCurrentAndNextFridayBazaar() {
        crud.read(
            slug = "/api/v3_1_0/publications/friday_bazaar/view_current_and_next",
            tokenObject = null,
            additionalHeaders = null,
            queryParamsObject = null
        ) { responseSuccess, responseError ->
            try {
                when {
                    responseSuccess != null -> {
                        val responseSuccessObject: JSONObject = responseSuccess.nextValue() as JSONObject
                        // true stores the current bazaar, false the next one
                        val fridayBazaarCurrentToReturn: FridayBazaarSerializable? = if (!responseSuccessObject.isNull("currentFridayBazaar")) {
                            val responseSuccessObjectCurrentFridayBazaarJSONObject: JSONObject = responseSuccessObject.getJSONObject("currentFridayBazaar")
                            val fridayBazaarCurrentToReturn = FridayBazaarSerializable(
                                id = responseSuccessObjectCurrentFridayBazaarJSONObject.getInt("id"),
                                startDateEpoch = responseSuccessObjectCurrentFridayBazaarJSONObject.getInt("startDateEpoch"),
                                endDateEpoch = responseSuccessObjectCurrentFridayBazaarJSONObject.getInt("endDateEpoch")
                            )

                            // Written before the next bazaar is parsed. If parsing the next one
                            // throws, this write stays on disk while FBZ11 is posted.
                            fridayBazaarIO.write(
                                isCurrentFridayBazaar = true,
                                data = fridayBazaarCurrentToReturn
                            )

                            fridayBazaarCurrentToReturn
                        } else {
                            // With no current bazaar in the reply, the stored one is removed so an
                            // earlier value is not read later.
                            fridayBazaarIO.delete(true)

                            null
                        }
                        val fridayBazaarNextToReturn: FridayBazaarSerializable? = if (!responseSuccessObject.isNull("nextFridayBazaar")) {
                            val responseSuccessObjectNextFridayBazaarJSONObject: JSONObject = responseSuccessObject.getJSONObject("nextFridayBazaar")
                            val fridayBazaarNextToReturn = FridayBazaarSerializable(
                                id = responseSuccessObjectNextFridayBazaarJSONObject.getInt("id"),
                                startDateEpoch = responseSuccessObjectNextFridayBazaarJSONObject.getInt("startDateEpoch"),
                                endDateEpoch = responseSuccessObjectNextFridayBazaarJSONObject.getInt("endDateEpoch")
                            )

                            // Same handling for the next bazaar, stored under the false flag.
                            fridayBazaarIO.write(
                                isCurrentFridayBazaar = false,
                                data = fridayBazaarNextToReturn
                            )

                            fridayBazaarNextToReturn
                        } else {
                            // With no next bazaar in the reply, its stored copy is removed.
                            fridayBazaarIO.delete(false)

                            null
                        }

                        // Either element may be null; both null is still a success, meaning the
                        // reply listed neither bazaar.
                        viewCurrentAndNextFridayBazaarMutableData.postValue(
                            Pair(
                                Pair(fridayBazaarCurrentToReturn, fridayBazaarNextToReturn),
                                null
                            )
                        )
                    }

                    // On an error reply both stored bazaars are left unchanged.
                    responseError != null -> {
                        val responseErrorObject: JSONObject = responseError.nextValue() as JSONObject

                        viewCurrentAndNextFridayBazaarMutableData.postValue(
                            Pair(
                                null,
                                responseErrorObject.getString("message")
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                Log.d("DEVTAG", "viewCurrentAndNextFridayBazaar FBZ11 e : $exception")

                viewCurrentAndNextFridayBazaarMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД FBZ11]"
                    )
                )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "FBZ11")
                    setCustomKey("request_slug", "/api/v3_1_0/publications/friday_bazaar/view_current_and_next")
                    log("Response success: $responseSuccess")
                    log("Response error: $responseError")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Builds a category node from id, name (stored as title) and counter, then appends a node for
     * each child object in order. A null or missing children key makes a leaf, and the recursion
     * depth equals the tree's depth. JSONException and other failures propagate to
     * getFridayBazaarCategories, whose catch posts FBZ07. Example:
     * {"id":1,"name":"A","counter":3,"children":[{"id":2,"name":"B","counter":1}]} yields A with
     * one leaf child B.
     */
    @Throws(JSONException::class)
    private fun recursiveFridayBazaarCategoryTreeBuilder(fridayBazaarCategoryTreeJSONObject: JSONObject): FridayBazaarCategoryTreeData {
        return FridayBazaarCategoryTreeData(
            id = fridayBazaarCategoryTreeJSONObject.getInt("id"),
            title = fridayBazaarCategoryTreeJSONObject.getString("name"),
            counter = fridayBazaarCategoryTreeJSONObject.getInt("counter")
        ).apply {
            // apply keeps the new node as the receiver, so addChild attaches children to it before
            // it is returned.
            if (!fridayBazaarCategoryTreeJSONObject.isNull("children")) {
                // The inner apply makes length() and getJSONObject refer to the children array; a
                // non-object child throws and aborts the whole tree.
                fridayBazaarCategoryTreeJSONObject.getJSONArray("children").apply {
                    for (i in 0 until length()) {
                        addChild(recursiveFridayBazaarCategoryTreeBuilder(getJSONObject(i)))
                    }
                }
            }
        }
    }
}
