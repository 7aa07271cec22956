/*
 * Wraps the ad-related server endpoints for the app's screens and turns each response into a
 * LiveData result. Each public method builds its query or body values, picks a token, and makes
 * one CRUD call. The token is the user's when logged in; some reads fall back to a guest token,
 * and a few send none. Most callbacks post a Pair to the method's own MutableLiveData holder:
 * parsed data on success, the server's message for an error body, or a fixed internal-error text
 * with a code when parsing throws. On such a throw the exception and request context also go to
 * Firebase Crashlytics. No state is kept between calls except the token stores, so a repeated call
 * simply overwrites its holder's last value.
 */
package com.evvito.bazar.viewModel

import android.content.Context

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdActivationCheckupData
import com.evvito.bazar.entity.AdActivationCheckupTypeEnum
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.entity.AdPromotionCheckupData
import com.evvito.bazar.entity.AdPromotionCheckupTypeEnum
import com.evvito.bazar.entity.AdRenewCheckupData
import com.evvito.bazar.entity.AdRenewCheckupTypeEnum
import com.evvito.bazar.entity.AdStatisticsDailyData
import com.evvito.bazar.entity.AdStatisticsData
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.PriceVATTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.SecondaryContentSerializable
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.entity.adUpsert.SMSCodesData
import com.evvito.bazar.entity.myAds.MyAdsCountData
import com.evvito.bazar.entity.myAds.MyAdsFiltersCategoriesData
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.entity.myAds.MyAdsMakeSaleEnum
import com.evvito.bazar.entity.myAds.MyAdsPromoTypesEnum
import com.evvito.bazar.entity.myAds.MyAdsRefusedReasonsData
import com.evvito.bazar.entity.myAds.MyAdsServicesData
import com.evvito.bazar.entity.search.SearchMapsAdsData
import com.evvito.bazar.entity.search.SearchMapsData
import com.evvito.bazar.entity.search.SearchMapsGroupData
import com.evvito.bazar.entity.search.SearchMapsProductData
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.ViewModelUtilities
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

// Sets up the network and storage helpers and the LiveData holders that the ad screens observe.
class AdsViewModel(
    context: Context
) {
    // CRUD instance
    private val crud = CRUD(context)

     // utilities instance
    private val viewModelUtilities = ViewModelUtilities()

    /**
     * Both token stores read from the app's private files directory. Every request checks
     * isLoggedIn first, and only the methods that also call isGuest fall back to the guest token,
     * so a logged-in user never sends a guest token.
     */
    internal val loginTokenIO = LoginTokenIO(context.filesDir)
    internal val guestTokenIO = GuestTokenIO(context.filesDir)
    /**
     * Turns relative picture, avatar and cover paths from responses into full CDN URLs. getById,
     * search, getSimilarAdsById, create, update and the seller data of getSecondaryInformation
     * pass paths through it, while searchMapsData keeps its picture strings exactly as received.
     */
    internal val cdnUrlBuilder = CDNUrlBuilder()


    // UI mutable Live data
    val getByIdMutableDataSerializable = MutableLiveData<Pair<AdDataSerializable?, String?>>()
    /**
     * Each holder starts with no value, so observers are not called until a value is set.
     * The first of the pair holds the data and the second holds an error message. Exactly one of
     * them is set per post.
     */
    val userAdsCountResponseMutableData = MutableLiveData<Pair<MyAdsCountData?, String?>>()
    /**
     * Carries the parsed page of the user's own ads. An empty ads array from the server gives an
     * empty list rather than null, so an observer can tell no results apart from a failure, which
     * arrives as a null list with a message.
     */
    val userAdsWithParamsResponseMutableData = MutableLiveData<Pair<ArrayList<MyAdsListData>?, String?>>()
    /**
     * Holds one of the user's own ads as a loose map built by viewMyAd. Each JSON key keeps its
     * name and its value is wrapped by runtime type, and keys that could not be classified are
     * left out instead of failing the post, so readers must expect absent keys.
     */
    val myAdResponseMutableData = MutableLiveData<Pair<HashMap<String, SealedAdValueData<*>>?, String?>>()
    val viewMyAdSMSCodeResponseMutableData = MutableLiveData<Pair<SMSCodesData?, String?>>()
    /**
     * The inner Int is the position argument of getSimilarAdsById, echoed back unchanged so the
     * observer can tell which row or slot the similar ads were requested for.
     */
    val similarAdsResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<GenericAdListData>, Int>?, String?>>()
    /**
     * The success side is a Triple of two ad lists and an optional Int, and the error side is a
     * Pair of a message and an optional Int rather than a bare string, unlike most holders here.
     */
    val userAdsResponseMutableData = MutableLiveData<Pair<Triple<ArrayList<GenericAdListData>, ArrayList<GenericAdListData>,Int?>?, Pair<String, Int?>?>>()
    /**
     * The Boolean is true only for a success response. The String carries the server's message in
     * both cases, so unlike most holders it is normally filled on success too; a parse failure
     * gives false with the A10 text.
     */
    val archiveAdResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    val adPhoneRevealResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val salesFeedbackResponseMutableData = MutableLiveData<Pair<ArrayList<GenericAdListData>?, String?>>()
    val reportResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val userAdsFiltersCategoriesResponseMutableData = MutableLiveData<Pair<ArrayList<MyAdsFiltersCategoriesData>?, String?>>()
    /**
     * The error side pairs the top-level message with per-field server errors as key and text
     * pairs. The list is empty when the response has no errors object and also when parsing
     * failed, where only the general internal-error text is given.
     */
    val creationResponseMutableData = MutableLiveData<Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    /**
     * Same shape and meaning as the creation holder, filled by update for an existing ad instead
     * of create.
     */
    val updateResponseMutableData = MutableLiveData<Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    val renewAdCheckupResponseMutableData = MutableLiveData<Pair<AdRenewCheckupData?, String?>>()
    val renewAdResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val promoteAdCheckupResponseMutableData = MutableLiveData<Pair<AdPromotionCheckupData?, String?>>()
    /**
     * Carries true only when the promotion response status is exactly success. Any other status
     * still arrives on the data side as false, not as an error; only an error body or a parse
     * failure fills the message side.
     */
    val promoteAdResponseMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val adStatisticsResponseMutableData = MutableLiveData<Pair<AdStatisticsData?, String?>>()
    val deleteAdResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val activateAdCheckupResponseMutableData = MutableLiveData<Pair<AdActivationCheckupData?, String?>>()
    val batchDeleteResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    val batchActivateResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    val batchArchiveResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    val batchRenewResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    val activateAdResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * The Boolean travels with the results and comes from the settings object of the response. It
     * is false whenever settings is missing, JSON null or not an object.
     */
    val searchResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<SearchResultData>, Boolean>?, String?>>()
    val searchCountResponseMutableData = MutableLiveData<Pair<Int?, String?>>()
    val searchNavigationResponseMutableData = MutableLiveData<Pair<ArrayList<NavigationData>?, String?>>()
    /**
     * getRefusedAdReasons fills both sides on success: the reasons data on the first and the
     * server's message on the second. Only the error and failure paths leave the data null.
     */
    val refusedAdReasonMutableData = MutableLiveData<Pair<MyAdsRefusedReasonsData?, String?>>()
    /**
     * searchMapsData likewise fills both sides on success, pairing the parsed map data with the
     * server's message. On an error body or a parse failure the data side is null.
     */
    val searchMapsDataMutableData = MutableLiveData<Pair<SearchMapsData?, String?>>()
    val togglePremiumMutableData = MutableLiveData<Pair<String?, String?>>()
    val viewMyActiveAdsCountMutableData = MutableLiveData<Pair<Int?, String?>>()
    val adIncrementViewsResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * The Int is the position argument of getSecondaryInformation, returned unchanged beside the
     * parsed content so the observer can match the result to the slot that asked for it.
     */
    val secondaryInformationResponseMutableDataSerializable = MutableLiveData<Pair<Pair<SecondaryContentSerializable, Int>?, String?>>()

    // Loads one publication by id and the user's ad counts, posting each result
    // (or an error message) to live data.
    fun getById(id: Int) {
        // The token choice is tried in order: user token when logged in, otherwise the guest token
        // if one exists, otherwise the request goes out with no token at all.
        crud.read(
            slug="/api/v3_2_0/publications/$id",
            tokenObject = when {
                loginTokenIO.isLoggedIn() -> Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                guestTokenIO.isGuest() -> Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
                else -> null
            },
            queryParamsObject = null
        ) result@{success, error ->
            try {
                // Success is checked first, so if both tokeners were ever present only the success
                // body would be parsed. When both are null nothing is posted, and observers keep
                // whatever value they last saw.
                if (success != null) {
                    // The ad sits under the ad key of the top-level object. A body that is an
                    // array or plain text makes the cast throw, and the catch below turns that
                    // into the A01 error text.
                    val json = (success.nextValue() as JSONObject).getJSONObject("ad")
                    val currentPrice = json.getJSONObject("currentPrice")
                    var price: String? = null
                    var priceRaw: Double? = null
                    // price stays null when the server has none, but currentPrice itself must
                    // exist or getJSONObject throws. Price and currency are joined without a
                    // space, so price 150 and currency EUR give the text 150EUR.
                    if (!currentPrice.isNull("price")) {
                        price = currentPrice.getString("price")
                        if (!currentPrice.isNull("currency")) {
                            price += currentPrice.getString("currency")
                        }
                        // raw is the numeric form used only for the price trend. A value that does
                        // not parse as a Double, such as text with a thousands separator, leaves
                        // priceRaw null and so disables the trend below.
                        if (!currentPrice.isNull("raw")) {
                            val temp = currentPrice.getString("raw")
                            if (temp.toDoubleOrNull() != null) {
                                priceRaw = temp.toDouble()
                            }
                        }
                    }
                    var previousPrice: String? = null
                    var previousPriceIsHigher: Boolean? = null
                    // A previous price is shown only when previousPrice and showPreviousPrice are
                    // both non-null and the flag is true. In every other case previousPrice and
                    // the priceStatus passed on stay null.
                    if (!json.isNull("previousPrice") && !json.isNull("showPreviousPrice") && json.getBoolean("showPreviousPrice")) {
                        val prevjson = json.getJSONObject("previousPrice")
                        previousPrice = prevjson.getString("price")
                        if (!prevjson.isNull("currency")) {
                            previousPrice += prevjson.getString("currency")
                        }
                        // priceStatus is true when the current price is below the previous one:
                        // current raw 80 against previous raw 100 gives true, 120 against 100
                        // gives false. A missing previous raw with a known current raw gives
                        // false, and a non-numeric raw or unknown current price leaves it null.
                        if (!prevjson.isNull("raw")) {
                            val temp = prevjson.getString("raw")
                            if (temp.toDoubleOrNull() != null && priceRaw != null) {
                                previousPriceIsHigher = priceRaw < temp.toDouble()
                            }
                        } else if (priceRaw != null) {
                            previousPriceIsHigher = false
                        }
                    }
                    // Each picture object contributes its path, turned into a CDN URL, in response
                    // order. An empty pictures array gives an empty list, but a missing key throws
                    // and posts the A01 error.
                    val cover = arrayListOf<String>()
                    var imgs = json.getJSONArray("pictures")
                    for (i in 0 until imgs.length()) {
                        cover.add(cdnUrlBuilder.build((imgs[i] as JSONObject).getString("path")))
                    }
                    // Fields read with plain getters are required, and any one missing sends the
                    // whole request to the A01 error. Only the fields guarded by isNull may come
                    // back null in the data.
                    var data = AdDataSerializable(
                        id = json.getInt("id"),
                        status = when(json.getInt("status")){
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
                            // VAT types 1, 2 and 3 map to their enum values. Any other number, or
                            // a JSON null, leaves the VAT type null instead of throwing.
                            !json.isNull("currentPriceVATType") -> {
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
                        priceStatus = previousPriceIsHigher,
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
                    getByIdMutableDataSerializable.postValue(Pair(data, null))
                } else  if (error != null){
                    // Only the message field of the error body reaches the observer. An error body
                    // without it, or one that is not an object, throws and posts the A01 text
                    // instead.
                    getByIdMutableDataSerializable.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                // A parse failure posts a fixed internal-error text carrying code A01, so
                // observers get a message even when the server body is malformed.
                Log.d("BOYKO", "getById A01 e : $e")
                getByIdMutableDataSerializable.postValue(Pair(null, "Вътрешна грешка [КОД A01]"))

                // Crashlytics receives the error code, whether a user or guest token existed, the
                // request path, the id and both raw tokeners before the exception is recorded, so
                // a report can be matched to the failing request.
                FirebaseCrashlytics.getInstance().apply {
                    this.setCustomKey("app_error_code", "A01")
                    this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                    this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id")
                    this.log("Input Parameters: id $id")
                    this.log("Response success: $success")
                    this.log("Response error: $error")
                    this.recordException(e)
                }
            }
        }
    }

    /**
     * Counts the user's own ads per state under the given filters and posts them as one
     * MyAdsCountData. Null category and query are left out, and each flag is sent as the number 1
     * only when true, so an all-default call sends an empty query object. Category 5 with promoted
     * true sends category 5 and promoted 1.
     */
    fun userAdsCount(
        category: Int? = null,
        query: String? = null,
        promoted: Boolean = false,
        messages: Boolean = false,
        bookmarks: Boolean = false,
        inDescription: Boolean = false,
        ) {
        var queryParams = JSONObject()
        category?.let { queryParams.put("category", it) }
        query?.let { queryParams.put("query", it) }
        if (promoted) { queryParams.put("promoted", 1) }
        if (messages) { queryParams.put("messages", 1) }
        if (bookmarks) { queryParams.put("bookmarks", 1) }
        if (inDescription) { queryParams.put("in_description", 1) }

        crud.read(
            slug="/api/v3_1_0/publications/my_count",
            tokenObject = when {
                // Only a logged-in user token is sent here. A guest is never given a guest token
                // for this request, so a call without login goes out with no token.
                loginTokenIO.isLoggedIn() -> Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                else -> null
            },
            queryParamsObject = queryParams,
        ) result@{success, error ->
            try {
                if (success != null) {
                    val json = success.nextValue() as JSONObject
                    // All six counters are required. A response missing any one of them throws and
                    // posts the A04 error instead of partial counts.
                    userAdsCountResponseMutableData.postValue(Pair(MyAdsCountData(
                        active = json.getInt("active"),
                        archived = json.getInt("archived"),
                        refused = json.getInt("refused"),
                        waiting = json.getInt("waiting"),
                        expiring = json.getInt("expiring"),
                        pendingPayment = json.getInt("pendingPayment")
                    ), null))
                } else if (error != null) {
                    userAdsCountResponseMutableData.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                // The report also logs the query object that was sent, so it shows which filters
                // led to the failure.
                Log.d("BOYKO", "userAdsCount A04 e : $e")
                userAdsCountResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A04]"))

                FirebaseCrashlytics.getInstance().apply {
                    this.setCustomKey("app_error_code", "A04")
                    this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                    this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                    this.setCustomKey("request_slug", "/api/v3_1_0/publications/my_count")
                    this.log("Input Parameters: category $category / query $query")
                    this.log("Request queryParams: $queryParams")
                    this.log("Response success: $success")
                    this.log("Response error: $error")
                    this.recordException(e)
                }
            }
        }
    }

    /**
     * Fetches one page of the user's own ads together with their promotion services and posts the
     * list. Null page, limit, type, category or query are left out, and the four flags are sent as
     * 1 only when true. searchInDescription defaults to false, so callers may omit it.
     */
    @Suppress("RemoveExplicitTypeArguments")
    fun userAdsWithParams(page: Int?, limit: Int?, type: String?, categoryId: Int?, query: String?, isPromoted: Boolean, hasMessages: Boolean, isBookmarked: Boolean, searchInDescription: Boolean = false ){

        val queryParams = JSONObject()
        if (page != null) queryParams.put("page", page)
        if (limit != null) queryParams.put("limit", limit)
        if (type != null) queryParams.put("type", type)
        if (categoryId != null) queryParams.put("category", categoryId)
        if (query != null) queryParams.put("query", query)
        if (isPromoted) queryParams.put("promoted", 1)
        if (hasMessages) queryParams.put("messages", 1)
        if (isBookmarked) queryParams.put("bookmarks", 1)
        if (searchInDescription) queryParams.put("in_description", 1)

        // Arguments are positional here: path, token, a null third argument and the query object,
        // followed by the trailing callback lambda.
        crud.read(
            "/api/v3_1_0/publications/my",
            if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            else null,
            null,
            queryParams
        ) { successTokener, errorTokener ->
            if (successTokener != null) {
                // Success and error parsing each have their own try block here, and both report
                // under the same code A05, so the code alone does not tell which body failed.
                try{
                    val jsonObject = successTokener.nextValue() as JSONObject
                    val myAdsListDataArray = ArrayList<MyAdsListData>()
                    val jsonArray = jsonObject.getJSONArray("ads")
                    for (index in 0 until jsonArray.length()) {
                        val jsonObjectElement = jsonArray.get(index) as JSONObject
                        val servicesArrayList = ArrayList<MyAdsServicesData>()
                        val jsonArrayServices = jsonObjectElement.getJSONArray("services")
                        // Each service entry becomes one MyAdsServicesData. Its type string is
                        // compared in turn with the string form the enum gives for each of its
                        // seven values, and a type matching none of them yields a null type rather
                        // than an error.
                        for(jsonArrayServicesIndex in 0 until jsonArrayServices.length()) {
                            val jsonArrayServicesIndexElement = jsonArrayServices.get(jsonArrayServicesIndex) as JSONObject
                            val jsonArrayTypeElement = jsonArrayServicesIndexElement.getString("type")
                            // upLeft and automaticUpLeft are read as strings and converted with
                            // toInt. A value of 2 becomes 2, while 2.5 or any non-integer text
                            // throws, and the whole page posts the A05 error.
                            servicesArrayList.add(
                                MyAdsServicesData(
                                    jsonArrayServicesIndexElement.getString("nextAutomaticUpDate"),
                                    jsonArrayServicesIndexElement.getString("expiredDate"),
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.FIRST_PAGE)) MyAdsPromoTypesEnum.FIRST_PAGE
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.SILVER)) MyAdsPromoTypesEnum.SILVER
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.GOLD)) MyAdsPromoTypesEnum.GOLD
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.PLATINUM)) MyAdsPromoTypesEnum.PLATINUM
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.PROMO)) MyAdsPromoTypesEnum.PROMO
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.URGENT)) MyAdsPromoTypesEnum.URGENT
                                    else
                                    if(jsonArrayTypeElement == MyAdsPromoTypesEnum.getString(MyAdsPromoTypesEnum.UP)) MyAdsPromoTypesEnum.UP
                                    else
                                        null,
                                    jsonArrayServicesIndexElement.getString("upLeft").toInt(),
                                    jsonArrayServicesIndexElement.getString("automaticUpLeft").toInt())
                            )
                        }

                        myAdsListDataArray.add(
                            MyAdsListData(
                                jsonObjectElement.getInt("id"),
                                if(jsonObjectElement.isNull("picture")) null else jsonObjectElement.getString("picture"),
                                jsonObjectElement.getString("title"),
                                if(jsonObjectElement.isNull("price")) null else jsonObjectElement.getString("price"),
                                if(jsonObjectElement.isNull("type")) null else jsonObjectElement.getString("type"),
                                jsonObjectElement.getString("fromDate"),
                                jsonObjectElement.getString("adExpirationDate"),
                                jsonObjectElement.getInt("views"),
                                if(jsonObjectElement.isNull("phoneRevealsCount")) null else jsonObjectElement.getInt("phoneRevealsCount"),
                                jsonObjectElement.getBoolean("isFridayEligible"),
                                servicesArrayList,
                                jsonObjectElement.getInt("conversationsCounter"),
                                jsonObjectElement.getInt("bookmarksCounter"),
                                if(jsonObjectElement.isNull("priceSplitted")) null
                                else if(jsonObjectElement.getJSONObject("priceSplitted").has("raw")) jsonObjectElement.getJSONObject("priceSplitted").getString("raw").toDoubleOrNull()
                                else jsonObjectElement.getJSONObject("priceSplitted").getString("price").toDoubleOrNull(),
                                jsonObjectElement.getBoolean("isAddedToFridayBazaar"),
                                jsonObjectElement.getBoolean("isAddedToFridayBazaarWithPromotion"),
                                jsonObjectElement.getBoolean("wasAddedToFridayBazaar"),
                                jsonObjectElement.getBoolean("canAddToFridayBazaarForFree"),
                                if(jsonObjectElement.isNull("fridayBazaarPrice")) null else jsonObjectElement.getString("fridayBazaarPrice").toDoubleOrNull(),
                                jsonObjectElement.getString("adUrl"),
                                if(jsonObjectElement.isNull("isPremium")) false else jsonObjectElement.getBoolean("isPremium"),
                                jsonObjectElement.getBoolean("isChildOfRealEstateCategory"),
                                jsonObjectElement.getInt("adZone"),
                                jsonObjectElement.getInt("categoryId"),
                                jsonObjectElement.getBoolean("isExpiring"),
                                jsonObjectElement.getBoolean("isFromLimits")
                            )
                        )
                    }
                    // The list is posted only after every ad parsed, so one malformed ad discards
                    // the whole page in favour of the A05 text.
                    userAdsWithParamsResponseMutableData.postValue(Pair(myAdsListDataArray, null))
                } catch (e: Exception){
                    // On a parse failure the holder gets the fixed A05 text and Crashlytics gets
                    // the inputs, the query object and both raw tokeners.
                    Log.d("DEV_LOG", "userAdsWithParams A05 e : "+e)
                    userAdsWithParamsResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A05]"))
                    FirebaseCrashlytics.getInstance().let { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "A05")
                        crashlytics.setCustomKey("request_slug", "/api/v3_1_0/publications/my")
                        crashlytics.log("Input Parameters: page "+page+" / limit "+limit+" / state "+type+" / category "+categoryId+" / query "+query)
                        crashlytics.log("Request queryParams: "+queryParams)
                        crashlytics.log("Response success: "+successTokener)
                        crashlytics.log("Response error: "+errorTokener)
                        crashlytics.recordException(e)
                    }
                }
            }
            else
            if(errorTokener != null){
                // An error body that is not an object, or lacks message, ends in this catch and
                // posts the same A05 text as a failed success parse.
                try{
                    val jsonObject = errorTokener.nextValue() as JSONObject
                    userAdsWithParamsResponseMutableData.postValue(Pair(null, jsonObject.getString("message")))
                } catch (e: Exception){
                    Log.d("DEV_LOG", "userAdsWithParams A05 e : "+e)
                    userAdsWithParamsResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A05]"))
                    FirebaseCrashlytics.getInstance().let { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "A05")
                        crashlytics.setCustomKey("request_slug", "/api/v3_1_0/publications/my")
                        crashlytics.log("Input Parameters: page "+page+" / limit "+limit+" / state "+type+" / category "+categoryId+" / query "+query)
                        crashlytics.log("Request queryParams: "+queryParams)
                        crashlytics.log("Response success: "+successTokener)
                        crashlytics.log("Response error: "+errorTokener)
                        crashlytics.recordException(e)
                    }
                }
            }
        }
    }

    /**
     * Loads one of the user's own ads as a generic key-to-value map, for screens that need every
     * field without a fixed data class. Each key of the ad object is classified by the runtime
     * type org.json gave its value. Keys that cannot be classified are reported to Crashlytics and
     * skipped, so the rest of the ad is still posted.
     */
    fun viewMyAd(adId: Int) {
        crud.read(
            slug = "/api/v3/publications/view_my/$adId",
            tokenObject = if (loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                loginTokenIO.read()
            )
            else null,
            queryParamsObject = null,
            additionalHeaders = null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                // The map is filled key by key and posted once at the end, so observers never see
                // a half-built map.
                if (null != onSuccessJSONObject) {
                    val parsedResult: HashMap<String, SealedAdValueData<*>> = HashMap()
                    val adResult = onSuccessJSONObject.nextValue() as JSONObject
                    val adObject = adResult.getJSONObject("ad")

                    // The checks run in order: String, Int, Double, Boolean, JSON null, then
                    // array. An integer literal such as 5 arrives as an Int while 5.0 arrives as a
                    // Double. A number too large for Int, such as 3000000000, is parsed as a Long,
                    // matches none of these, and ends in the unknown-key report.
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
                            // The pics array is special-cased: each entry must be an object with
                            // url and angle. A failure here is not caught locally, so it aborts
                            // the whole ad and posts the outer error instead of skipping the key.
                            if (key == "pics") {
                                val items = arrayListOf<Pair<String, Int>>()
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

                                val arrayOfIntsData = arrayListOf<Int>()
                                val arrayOfStringsData = arrayListOf<String>()

                                // An array of 4 and 7 becomes ints, and one of a and b becomes
                                // strings. A mixed array such as 4 and a, or one holding doubles
                                // or nested objects, clears both flags, but the loop still runs to
                                // the end.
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
                                    // The throw only routes the unclassified case into the catch
                                    // below. That catch does not rethrow, so the outer catch is
                                    // never reached from here and the loop continues with the next
                                    // key.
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
                                    // The report names the key and its raw value, so the
                                    // unexpected array shape can be seen without repeating the
                                    // request.
                                    Log.d("BOYKO", "viewMyAd A06-01 e : $e")
                                    FirebaseCrashlytics.getInstance().apply {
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
                            // Only a sortDate that reaches this branch is dropped without a
                            // report, for example when it is a nested object. A sortDate holding a
                            // plain string was already stored by the first check.
                            continue
                        else {
                            // An unknown key is reported and skipped, the rest of the ad is still parsed
                            try {
                                // Any other value that fell through the checks above, such as a
                                // nested object or a Long, is reported under A06-02 and is not put
                                // into the map.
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

                    // The error side is null on success even when some keys were skipped, so
                    // consumers of the map must not assume every expected key is present.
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
                Log.d("BOYKO", "viewMyAd A06 e : $e")
                // A failure outside the per-key handlers, such as a non-object body, a missing ad
                // key or a bad pics entry, posts the fixed escaped error literal and no map at
                // all.
                myAdResponseMutableData.postValue(
                    Pair(
                        null,
                        "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A06]"
                    )
                )
                // Unlike the per-key reports, this one carries no key or value, only the raw
                // tokeners and the request path.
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

    /**
     * Loads the SMS promotion codes for one of the user's ads and posts them as one SMSCodesData.
     * The smsCodes object is optional in the response: when it is null or missing, a fixed escaped
     * error literal is posted instead of data.
     */
    fun viewMyAdSMSCode(adId: Int) {
        crud.read(
            slug = "/api/v3/publications/view_my_sms_codes/$adId",
            tokenObject = if (loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                loginTokenIO.read()
            )
            else null,
            queryParamsObject = null,
            additionalHeaders = null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                if (null != onSuccessJSONObject) {
                    val smsCodes = (onSuccessJSONObject.nextValue() as JSONObject)

                    if (!smsCodes.isNull("smsCodes")) {
                        val jsonSmsCodes = smsCodes.getJSONObject("smsCodes")

                        // The phone number and price are read from the top level, while the two
                        // codes come from the nested smsCodes object. Any one of the four missing
                        // throws, and the catch reports code A07.
                        viewMyAdSMSCodeResponseMutableData.postValue(
                            Pair(
                                SMSCodesData(
                                    phoneNumber = smsCodes.getInt("smsPhoneNumber"),
                                    price = smsCodes.getDouble("smsPrice"),
                                    topAdSMSCode = jsonSmsCodes.getString("topAd"),
                                    urgentAdSMSCode = jsonSmsCodes.getString("urgentAd")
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
                // A non-object body, a missing field or an unreadable error body all end here with
                // the fixed escaped literal on the error side.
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

    /**
     * Loads ads similar to the given one, sending no token, and posts them with the caller's
     * position. Each entry becomes a GenericAdListData with only id, title, picture and price
     * filled. The urgency and promo flags are fixed to false, and sort date and address to null.
     */
    fun getSimilarAdsById(id: Int, position: Int) {
        crud.read(
            slug = "/api/v3/publications/$id/similar_ads",
            tokenObject = null,
            queryParamsObject = null,
            additionalHeaders = null
        ) { onSuccessJSONObject, onErrorJSONObject ->
            try {
                if (null != onSuccessJSONObject) {
                    val json_similar_ads = (onSuccessJSONObject.nextValue() as JSONObject)
                    val similar_ads = ArrayList<GenericAdListData>()
                    val json_ads =
                        json_similar_ads.getJSONArray("ads")
                    for (i in 0..<json_ads.length()) {
                        val ad = json_ads[i] as JSONObject
                        val json_price = ad.getJSONObject("price")

                        // Price starts as an empty string, not null, so an ad without a price
                        // still yields a list item with blank price text. Price 99 with currency
                        // EUR gives 99EUR, joined without a space.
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
                                imagePath = cdnUrlBuilder.build(ad.getString("picture")),
                                currentPrice = price,
                                isUrgent = false,
                                isPromo = false,
                                sortDate = null,
                                address = null,
                            )
                        )
                    }
                    // position is the caller's argument returned unchanged, letting the screen put
                    // the results at the slot that asked for them.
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
                // A missing picture, title or id in any entry fails the whole list and posts the
                // error literal, so no partial list is ever posted.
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

    /**
     * Requests one page of a user's public ads and leaves parsing and posting to a
     * GetAdsByUserIdCallback object. That object receives adIdToRemove, this view model, the
     * position, the user id and the query. Each optional filter goes into the query only when not
     * null, so a call with userId alone sends an empty query object.
     */
    fun getAdsByUserId(
        userId: Int,
        sort: String? = null,
        page: Int? = null,
        categoryId: Int? = null,
        query: String? = null,
        dateFrom: String? = null,
        position: Int? = null,
        adIdToRemove: Int? = null
    ) {
        val paramJSONObject = JSONObject()

        if (page != null) {
            paramJSONObject.put("page", page)
        }

        if (categoryId != null) {
            paramJSONObject.put("category_id", categoryId)
        }

        if (sort != null) {
            paramJSONObject.put("sort", sort)
        }

        if (query != null) {
            paramJSONObject.put("query", query)
        }

        if (dateFrom != null) {
            paramJSONObject.put("date_from", dateFrom)
        }

        // The token is the user's when logged in, otherwise the guest's if a guest token exists,
        // otherwise none.
        crud.read(
            slug = "/api/v3/publications/user/$userId",
            tokenObject = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else if (guestTokenIO.isGuest()) {
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            } else null,
            additionalHeaders = null,
            queryParamsObject = paramJSONObject,
            callback = GetAdsByUserIdCallback(
                adIdToRemove,
                this@AdsViewModel,
                position,
                userId,
                paramJSONObject
            )
        )
    }

    /**
     * Sends the hash as the id query value and the answer as the answer value. Parsing and posting
     * of the response are left to a SalesFeedbackCallback object, which receives the answer, this
     * view model and the same query object.
     */
    fun salesFeedback(hash: String, answer: String) {
        val paramJSONObject = JSONObject()
        paramJSONObject.put("id", hash)
        paramJSONObject.put("answer", answer)

        crud.read(
            slug = "/api/v3/publications/sales",
            tokenObject = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else if (guestTokenIO.isGuest()) {
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            } else null,
            additionalHeaders = null,
            queryParamsObject = paramJSONObject,
            callback = SalesFeedbackCallback(answer, this@AdsViewModel, paramJSONObject)
        )
    }

    /**
     * Archives one of the user's ads and posts whether the server accepted it, together with its
     * message. The optional makeSale choice is sent as isSaleTriggered using the enum's own
     * number, and with null no sale field is sent at all.
     */
    fun archiveAd(adId: Int, makeSale: MyAdsMakeSaleEnum? = null) {
        val paramJSONObject = JSONObject()

        if (makeSale != null) {
            // Each branch sends the number of the very value it matched, so the value sent always
            // equals MyAdsMakeSaleEnum.getInt of the choice.
            when (makeSale) {
                MyAdsMakeSaleEnum.YES -> paramJSONObject.put(
                    "isSaleTriggered",
                    MyAdsMakeSaleEnum.getInt(MyAdsMakeSaleEnum.YES)
                )

                MyAdsMakeSaleEnum.SOMEWHERE_ELSE -> paramJSONObject.put(
                    "isSaleTriggered",
                    MyAdsMakeSaleEnum.getInt(MyAdsMakeSaleEnum.SOMEWHERE_ELSE)
                )

                MyAdsMakeSaleEnum.NO -> paramJSONObject.put(
                    "isSaleTriggered",
                    MyAdsMakeSaleEnum.getInt(MyAdsMakeSaleEnum.NO)
                )
            }
        }

        crud.update(
            slug = "/api/v3_1_0/publications/$adId/archive",
            tokenObject = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else null,
            additionalHeaders = null,
            queryParamsObject = paramJSONObject,
            bodyParamsObject = null,
            callback = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
                try {
                    // A success body's message goes out with true and an error body's message with
                    // false. Both bodies need a message field, or the A10 text is posted with
                    // false.
                    if (responseSuccess != null) {
                        archiveAdResponseMutableData.postValue(
                            Pair(
                                true,
                                (responseSuccess.nextValue() as JSONObject).getString("message")
                            )
                        )
                    } else if (responseError != null) {
                        archiveAdResponseMutableData.postValue(
                            Pair(
                                false,
                                (responseError.nextValue() as JSONObject).getString("message")
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.d("ADS_LOG", "archiveAd A10 e : $e")
                    archiveAdResponseMutableData.postValue(
                        Pair(
                            false,
                            "Вътрешна грешка [КОД A10]"
                        )
                    )

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A10")
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey("request_slug", "/api/v3_1_0/publications/$adId/archive")
                    // The report logs only adId, not the makeSale choice that went into the query.
                    FirebaseCrashlytics.getInstance().log("Input Parameters: adId $adId")
                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }

    /**
     * Asks the server for the phone number behind an ad, sending the phone hash as the hash query
     * value, and posts the phone field of the success body. Only a logged-in user token is sent.
     */
    fun getPhoneReveal(adId: Int, phoneHash: String) {
        val paramJSONObject = JSONObject()
        paramJSONObject.put("hash", phoneHash)

        crud.read(
            slug = "/api/v3/publications/$adId/phone_reveal",
            tokenObject = if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            additionalHeaders = null,
            queryParamsObject = paramJSONObject,
            callback = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
                try {
                    if (responseSuccess != null) {
                        adPhoneRevealResponseMutableData.postValue(Pair(
                            (responseSuccess.nextValue() as JSONObject).getString("phone"),
                            null
                        ))

                    } else if(responseError != null) {
                        adPhoneRevealResponseMutableData.postValue(Pair(
                            null,
                            (responseError.nextValue() as JSONObject).getString("message")
                        ))
                    }
                } catch (e: Exception) {
                    // A failure posts the A11 text, and the report includes the query that carried
                    // the hash so the failing reveal can be traced.
                    Log.d("ADS_LOG", "getPhoneReveal A11 e : $e")
                    adPhoneRevealResponseMutableData.postValue(Pair(
                        null,
                        "Вътрешна грешка [КОД A11]"
                    ))

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A11")
                    FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/$adId/phone_reveal")

                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    FirebaseCrashlytics.getInstance().log("Request query params $paramJSONObject")

                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }

    /**
     * Files a complaint about an ad as a multipart request with optional attached files, and posts
     * the server's message on success or error. The complaint text selects a numeric complaint_id,
     * and that id decides which of the other fields are sent.
     */
    fun report(
        id: Int,
        complaint: String,
        description: String?,
        name: String?,
        companyName: String?,
        phone: String?,
        email: String?,
        standardHeader: String?,
        standardDescription: String?,
        intellectualPropertyRightsDescription: String?,
        documentsDescription: String?,
        documentsLink: String?,
        declareDataTruthfulness: Boolean?,
        declareGDPRAgreement: Boolean?,
        filesList: List<Pair<File, String>>?
    ) {
        // The label is matched exactly in either of the two languages listed. Any other text,
        // including a small spelling difference, maps to 0, and the complaint is still sent with
        // that id.
        val complaintId = when (complaint) {
            // Fraud
            "Fraud/suspected fraud", "Измама/съмнение за измама" -> 7

            // Spam
            "Spam, repetitive ad", "Спам, повтаряща се обява" -> 2

            // Wrong description
            "Incorrect description, price and/or photos", "Некоректно описание, цена и/или снимки" -> 3

            // Prohibited stuff or service
            "Prohibited goods or services", "Забранена стока или услуга" -> 4

            // Already sold
            "The product does not exist or has already been sold", "Стоката не съществува или вече е продадена" -> 5

            // False category
            "Wrong category", "Грешна категория" -> 9

            // IPR - intellectual property rights
            "Product or service violating intellectual property rights", "Стока или услуга, нарушаваща права върху интелектуална собственост" -> 10

            // None
            else -> 0
        }

        // Values are stored as Any so strings and the two Booleans can share one list. Each field
        // is added only when its argument is not null, so null arguments send nothing.
        val paramMutableList = mutableListOf<Pair<String, Any>>()
        paramMutableList.add(Pair("complaint_id", complaintId))

        // Only complaint 10 sends the identity, standard and document fields. Every other id sends
        // just the optional description, so those other arguments are ignored, and description is
        // not sent for complaint 10.
        if (complaintId == 10) { // Intellectual property rights

            name?.let { paramMutableList.add(Pair("name", name)) }
            companyName?.let { paramMutableList.add(Pair("company_name", companyName)) }
            phone?.let { paramMutableList.add(Pair("phone", phone)) }
            email?.let { paramMutableList.add(Pair("email", email)) }

            standardHeader?.let { paramMutableList.add(Pair("standard_header", standardHeader)) }
            standardDescription?.let {
                paramMutableList.add(
                    Pair(
                        "standard_description",
                        standardDescription
                    )
                )
            }
            intellectualPropertyRightsDescription?.let {
                paramMutableList.add(
                    Pair(
                        "intellectual_property_rights_description",
                        intellectualPropertyRightsDescription
                    )
                )
            }
            documentsDescription?.let {
                paramMutableList.add(
                    Pair(
                        "documents_description",
                        documentsDescription
                    )
                )
            }
            documentsLink?.let { paramMutableList.add(Pair("documents_link", documentsLink)) }
            declareDataTruthfulness?.let {
                paramMutableList.add(
                    Pair(
                        "declare_data_truthfulness",
                        declareDataTruthfulness
                    )
                )
            }
            declareGDPRAgreement?.let { paramMutableList.add(Pair("declare_gdpr_agreement", declareGDPRAgreement)) }

        } else {
            description?.let { paramMutableList.add(Pair("description", description)) }
        }

        // Part names follow the list index: with two files the parts are named files[0] and
        // files[1]. Each part is built from the File and the pair's String, in that order.
        val fileList = mutableListOf<com.github.kittinunf.fuel.core.FileDataPart>()

        filesList?.let {
            for(i in filesList.indices) {
                fileList.add(
                    com.github.kittinunf.fuel.core.FileDataPart(
                        filesList[i].first,
                        "files[$i]",
                        filesList[i].second,
                    )
                )
            }
        }

        // Only a logged-in user token is sent. The server message goes on the first side for
        // success and on the second side for an error body.
        crud.createMultipartFormData(
            slug = "/api/v3/publications/$id/report",
            tokenObject = if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            additionalHeaders = null,
            files = fileList,
            multipartParamObject = paramMutableList,
            callback = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
                try {
                    if (responseSuccess != null) {
                        reportResponseMutableData.postValue(Pair(
                            (responseSuccess.nextValue() as JSONObject).getString("message"),
                            null
                        ))

                    } else if (responseError != null) {
                        reportResponseMutableData.postValue(Pair(
                            null,
                            (responseError.nextValue() as JSONObject).getString("message")
                        ))
                    }
                } catch (e: Exception) {
                    Log.d("ADS_LOG", "report A12 e : $e")
                    reportResponseMutableData.postValue(Pair(
                        null,
                        "Вътрешна грешка [КОД A12]"
                    ))

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A12")
                    FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/$id/report")
                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    // Both the file parts and the parameter list are logged, so a failing upload
                    // can be matched to what was sent.
                    FirebaseCrashlytics.getInstance().log("Request file data part list: $fileList")
                    FirebaseCrashlytics.getInstance().log("Request multipart param object mutable list: $paramMutableList")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }

    /**
     * Loads the category tree of the user's ads for one state and posts it as nested
     * MyAdsFiltersCategoriesData. The state is the only request value and is passed as the object
     * just before the callback.
     */
    fun getMyAdsCategories(state: Int) {
        val body = JSONObject()
        body.put("state", state)

        crud.read(
            "/api/v3/publications/my_categories",
            if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else {
                null
            },
            null,
            body
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    val categoriesArray: ArrayList<MyAdsFiltersCategoriesData> = arrayListOf()

                    val successResponseJSONObject: JSONObject = successResponse.nextValue() as JSONObject
                    val categories: JSONArray = successResponseJSONObject.getJSONArray("categories")

                    // Categories come as a three-level tree: root, branch and leaf
                    for (i in 0 until categories.length()) {
                        val categoryJSONObject = categories.get(i) as JSONObject

                        // children is required at the first two levels, and a missing one throws
                        // and posts A13. An empty array simply gives an empty child list.
                        val categoryChildrenArray: JSONArray = categoryJSONObject.getJSONArray("children")
                        val categoryChildren: ArrayList<MyAdsFiltersCategoriesData> = arrayListOf()

                        if (categoryChildrenArray.length() > 0) {
                            for (childIndex in 0 until categoryChildrenArray.length()) {
                                val categoryChildrenJSONObject = categoryChildrenArray.get(childIndex) as JSONObject

                                val subCategoryChildrenArray: JSONArray = categoryChildrenJSONObject.getJSONArray("children")
                                val subCategoryChildrenCategories: ArrayList<MyAdsFiltersCategoriesData> = arrayListOf()

                                if (subCategoryChildrenArray.length() > 0) {
                                    for (subChildIndex in 0 until subCategoryChildrenArray.length()) {
                                        val subCategoryChildrenJSONObject = subCategoryChildrenArray.get(subChildIndex) as JSONObject

                                        // Leaves are built from id and key only, so any children
                                        // they carry in the response are not read.
                                        subCategoryChildrenCategories.add(
                                            MyAdsFiltersCategoriesData(
                                                subCategoryChildrenJSONObject.getInt("id"),
                                                subCategoryChildrenJSONObject.getString("key")
                                            )
                                        )
                                    }
                                }

                                categoryChildren.add(
                                    MyAdsFiltersCategoriesData(
                                        categoryChildrenJSONObject.getInt("id"),
                                        categoryChildrenJSONObject.getString("key"),
                                        subCategoryChildrenCategories
                                    )
                                )
                            }
                        }

                        categoriesArray.add(
                            MyAdsFiltersCategoriesData(
                                categoryJSONObject.getInt("id"),
                                categoryJSONObject.getString("key"),
                                categoryChildren
                            )
                        )
                    }

                    // The tree is posted only after every level parsed, keeping the server's order
                    // at each level.
                    userAdsFiltersCategoriesResponseMutableData.postValue(
                        Pair(categoriesArray, null)
                    )
                } else if (errorResponse != null) {
                    userAdsFiltersCategoriesResponseMutableData.postValue(
                        Pair(null, (errorResponse.nextValue() as JSONObject).getString("message"))
                    )
                }
            } catch (e: Exception) {
                // A failure posts the A13 text, and the report includes the state that was
                // requested.
                Log.d("AdsViewModel", "getMyAdsCategories A13 e : $e")

                userAdsFiltersCategoriesResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД A13]"
                    )
                )

                FirebaseCrashlytics.getInstance().also { firebaseCrashlytics ->
                    firebaseCrashlytics.setCustomKey("app_error_code", "A13")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/publications/my_categories")

                    firebaseCrashlytics.log("Input Parameters: state $state")
                    firebaseCrashlytics.log("Response success: $successResponse")
                    firebaseCrashlytics.log("Response error: $errorResponse")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }

    /**
     * Creates an ad from the form map and posts either a summary of the saved ad, or the server's
     * message with per-field errors. The body comes from
     * ViewModelUtilities.buildUpsertBodyParameters, and only a logged-in user token is sent.
     */
    fun create(currentParametersHashMap: HashMap<String, SealedAdValueData<*>>) {
        val bodyParams = viewModelUtilities.buildUpsertBodyParameters(currentParametersHashMap)

        crud.create(
            "/api/v3/publications/create",
            if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else {
                null
            },
            null,
            null,
            bodyParams
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    val successResponseJSONObject = successResponse.nextValue() as JSONObject
                    val adObject = successResponseJSONObject.getJSONObject("ad")
                    val advertPriceObject = adObject.getJSONObject("advert_price")
                    val locationObject = adObject.getJSONObject("contact").getJSONObject("location")
                    // images must exist but may be empty. Only the first image's path becomes a
                    // CDN URL for the summary, and an empty array leaves that link null.
                    val adImagesArray = adObject.getJSONArray("images")

                    var otherImageLink: String? = null
                    if (adImagesArray.length() > 0) {
                        val imagePathObject = adImagesArray.get(0) as JSONObject

                        otherImageLink = cdnUrlBuilder.build(imagePathObject.getString("path"))
                    }

                    // The price text joins price and currency with a space, so 250 and EUR give
                    // 250 EUR, unlike the unspaced joins in getById and search. The date is the
                    // long form under sort_date.date, and district_id is the only optional
                    // location field.
                    creationResponseMutableData.postValue(
                        Pair(
                            AdUpsertResponseData(
                                adObject.getInt("id"),
                                adObject.getString("title"),
                                adObject.getInt("category_id"),
                                listOf(advertPriceObject.getString("price"), advertPriceObject.getString("currency")).joinToString(" "),
                                adObject.getJSONObject("sort_date").getJSONObject("date").getString("long"),
                                locationObject.getInt("province_id"),
                                locationObject.getInt("city_id"),
                                if (locationObject.isNull("district_id")) null else locationObject.getInt("district_id"),
                                otherImageLink,
                                adObject.getInt("status")
                            ),
                            null
                        )
                    )
                } else if (errorResponse != null) {
                    // Each entry of the errors object becomes a key and text pair. getString turns
                    // a non-string value into its JSON text, so a field whose errors come as an
                    // array arrives as that array's JSON text.
                    val errorResponseJSONObject = errorResponse.nextValue() as JSONObject

                    val serverErrors = ArrayList<Pair<String, String>>()

                    if (!errorResponseJSONObject.isNull("errors")) {
                        val errorsJSONObject = errorResponseJSONObject.getJSONObject("errors")

                        val errorsJSONObjectIterator = errorsJSONObject.keys()
                        while (errorsJSONObjectIterator.hasNext()) {
                            val currentKey = errorsJSONObjectIterator.next()
                            val currentValue = errorsJSONObject.getString(currentKey)

                            serverErrors.add(
                                Pair(currentKey, currentValue)
                            )
                        }
                    }

                    // The message is required even when field errors exist. Without it the parse
                    // throws, and the A14 text with an empty list replaces the server's errors.
                    creationResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(
                                errorResponseJSONObject.getString("message"),
                                serverErrors
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                Log.d("AdsViewModel", "create A14 e : $e")

                // On a parse failure the field-error list is empty, so the form can show only the
                // general message.
                creationResponseMutableData.postValue(
                    Pair(
                        null,
                        Pair(
                            "Вътрешна грешка [КОД A14]",
                            arrayListOf()
                        )
                    )
                )

                FirebaseCrashlytics.getInstance().also { firebaseCrashlytics ->
                    firebaseCrashlytics.setCustomKey("app_error_code", "A14")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/publications/create")

                    firebaseCrashlytics.log("Response success: $successResponse")
                    firebaseCrashlytics.log("Response error: $errorResponse")
                    // The report includes the body that was sent, which carries the form values.
                    firebaseCrashlytics.log("Request body params $bodyParams")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }

    /**
     * Saves changes to an existing ad and posts to updateResponseMutableData. The body, the
     * success summary and the error parsing mirror create, differing only in the path carrying
     * adId and in code A15.
     */
    fun update(adId: Int, currentParametersHashMap: HashMap<String, SealedAdValueData<*>>) {
        val bodyParams = viewModelUtilities.buildUpsertBodyParameters(currentParametersHashMap)

        crud.update(
            "/api/v3/publications/update/$adId",
            if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else {
                null
            },
            null,
            null,
            bodyParams
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    val successResponseJSONObject = successResponse.nextValue() as JSONObject
                    val adObject = successResponseJSONObject.getJSONObject("ad")
                    val advertPriceObject = adObject.getJSONObject("advert_price")
                    val locationObject = adObject.getJSONObject("contact").getJSONObject("location")
                    val adImagesArray = adObject.getJSONArray("images")

                    var otherImageLink: String? = null
                    if (adImagesArray.length() > 0) {
                        val imagePathObject = adImagesArray.get(0) as JSONObject

                        otherImageLink = cdnUrlBuilder.build(imagePathObject.getString("path"))
                    }

                    updateResponseMutableData.postValue(
                        Pair(
                            AdUpsertResponseData(
                                adObject.getInt("id"),
                                adObject.getString("title"),
                                adObject.getInt("category_id"),
                                listOf(advertPriceObject.getString("price"), advertPriceObject.getString("currency")).joinToString(" "),
                                adObject.getJSONObject("sort_date").getJSONObject("date").getString("long"),
                                locationObject.getInt("province_id"),
                                locationObject.getInt("city_id"),
                                if (locationObject.isNull("district_id")) null else locationObject.getInt("district_id"),
                                otherImageLink,
                                adObject.getInt("status")
                            ),
                            null
                        )
                    )
                } else if (errorResponse != null) {
                    val errorResponseJSONObject = errorResponse.nextValue() as JSONObject

                    val serverErrors = ArrayList<Pair<String, String>>()

                    if (!errorResponseJSONObject.isNull("errors")) {
                        val errorsJSONObject = errorResponseJSONObject.getJSONObject("errors")

                        val errorsJSONObjectIterator = errorsJSONObject.keys()
                        while (errorsJSONObjectIterator.hasNext()) {
                            val currentKey = errorsJSONObjectIterator.next()
                            val currentValue = errorsJSONObject.getString(currentKey)

                            serverErrors.add(
                                Pair(currentKey, currentValue)
                            )
                        }
                    }

                    updateResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(
                                errorResponseJSONObject.getString("message"),
                                serverErrors
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                // A failure posts the A15 text with an empty field-error list, matching the create
                // failure shape.
                Log.d("AdsViewModel", "update A15 e : $e")

                updateResponseMutableData.postValue(
                    Pair(
                        null,
                        Pair(
                            "Вътрешна грешка [КОД A15]",
                            arrayListOf()
                        )
                    )
                )

                FirebaseCrashlytics.getInstance().also { firebaseCrashlytics ->
                    firebaseCrashlytics.setCustomKey("app_error_code", "A15")
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/publications/update/$adId")

                    firebaseCrashlytics.log("Response success: $successResponse")
                    firebaseCrashlytics.log("Response error: $errorResponse")
                    firebaseCrashlytics.log("Request body params $bodyParams")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }

    /** renew [start] */
    fun renewAdCheckup(adId: Int) {
        // Asks whether the ad can be renewed and what the user must confirm first, and posts the
        // verdict as AdRenewCheckupData. Neither query nor body is sent; both go to update as
        // explicit nulls.
        val slug = "/api/v3/publications/${adId}/renew_checkup"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject? = null

        crud.update(slug, loggedParam, null, query, params) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    // Here message is an object with an optional title and body, and content
                    // carries the adId to continue with. A response whose message is a plain
                    // string makes getJSONObject throw and posts A16.
                    val contentJson = responseJson.getJSONObject("message")
                    val status = responseJson.getString("status")
                    val content = responseJson.getJSONObject("content")

                    // The four known statuses map to their own types. Any other status, for
                    // example an unexpected text, becomes ERROR while still carrying its title,
                    // body and adId.
                    val type = when (status) {
                        "success" -> AdRenewCheckupTypeEnum.SUCCESS
                        "confirmation-required" -> AdRenewCheckupTypeEnum.CONFIRMATION_REQUIRED
                        "redirect-required" -> AdRenewCheckupTypeEnum.REDIRECT_REQUIRED
                        "extra-confirmation-required" -> AdRenewCheckupTypeEnum.EXTRA_CONFIRMATION_REQUIRED
                        else -> AdRenewCheckupTypeEnum.ERROR
                    }
                    val title = if (!contentJson.isNull("title")) contentJson.getString("title") else null
                    val body = if (!contentJson.isNull("body")) contentJson.getString("body") else null
                    // adId is required on every status, including ERROR, so a response without
                    // content.adId fails the whole checkup.
                    val newAdId = content.getInt("adId")
                    val data = AdRenewCheckupData(type, title, body, newAdId)
                    renewAdCheckupResponseMutableData.postValue(Pair(data, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    renewAdCheckupResponseMutableData.postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "renewAdCheckup A16 e : " + e)
                renewAdCheckupResponseMutableData
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A16]"
                        )
                    )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A16")
                    setCustomKey("request_slug", slug)
                    log("Response success: $response")
                    log("Response error: $errorResponse")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Renews the ad and posts the server's message on the first side for success or on the second
     * side for an error body. No query or body is sent.
     */
    fun renewAd(adId: Int) {
        val slug = "/api/v3/publications/${adId}/renew"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject? = null

        crud.update(slug, loggedParam, null, query, params) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val resultString = responseJson.getString("message")
                    renewAdResponseMutableData.postValue(Pair(resultString, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val errorString = responseJson.getString("message")
                    renewAdResponseMutableData.postValue(Pair(null, errorString))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "renewAd A17 e : " + e)
                renewAdResponseMutableData
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A17]"
                        )
                    )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A17")
                    setCustomKey("request_slug", slug)
                    log("Response success: $response")
                    log("Response error: $errorResponse")
                    recordException(e)
                }
            }
        }
    }

    /** renew [end] */

    /** promotion [start] */
    fun promoteAdCheckup(adId: Int, promoType: String?) {
        // Checks whether a promotion of the given type can be applied and posts the verdict as
        // AdPromotionCheckupData. The type is sent only when promoType is not null, so an empty
        // string is still sent as an empty type.
        val slug = "/api/v3/publications/${adId}/promotion_checkup"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject = JSONObject()
            .also { jsonObject ->
                if (promoType != null) {
                    jsonObject.put("type", promoType)
                }
            }

        crud.update(slug, loggedParam, null, query, params) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val contentJson = responseJson.getJSONObject("message")
                    val status = responseJson.getString("status")
                    val content = responseJson.getJSONObject("content")

                    // A status of error becomes an error post carrying the body text, so an error
                    // verdict never reaches the data side.
                    if ("error" != status) {
                        // Only the two required statuses have their own types. success or any
                        // other non-error status maps to ERROR, yet still arrives as data with its
                        // title, body, adId and type.
                        val typeEnum = when (status) {
                            "redirect-required" -> AdPromotionCheckupTypeEnum.REDIRECT_REQUIRED
                            "confirmation-required" -> AdPromotionCheckupTypeEnum.CONFIRMATION_REQUIRED
                            else -> AdPromotionCheckupTypeEnum.ERROR
                        }

                        // title and body are read without null checks here, unlike renewAdCheckup,
                        // and content must hold both adId and type.
                        val title = contentJson.getString("title")
                        val body = contentJson.getString("body")
                        val newAdId = content.getInt("adId")
                        val rType = content.getString("type")
                        val data = AdPromotionCheckupData(typeEnum, title, body, newAdId, rType)
                        promoteAdCheckupResponseMutableData.postValue(Pair(data, null))
                    } else {
                        val errorString = contentJson.getString("body")
                        promoteAdCheckupResponseMutableData.postValue(Pair(null, errorString))
                    }
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    promoteAdCheckupResponseMutableData
                        .postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "promoteAdCheckup A18 e : " + e)
                promoteAdCheckupResponseMutableData
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A18]"
                        )
                    )

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A18")
                    setCustomKey("request_slug", slug)
                    log("Response success: $response")
                    log("Response error: $errorResponse")
                    log("Request query params: $query")
                    recordException(e)
                }
            }
        }
    }

    /**
     * Applies the promotion and posts whether the status was success. Unlike promoteAdCheckup, the
     * type is left out when empty rather than when null, so an empty string sends no type.
     */
    fun promoteAd(adId: Int, promoType: String) {
        val slug = "/api/v3/publications/${adId}/promotion"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject = JSONObject()
            .also { jsonObject ->
                if (promoType.isNotEmpty()) {
                    jsonObject.put("type", promoType)
                }
            }

        crud.update(slug, loggedParam, null, query, params) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val resultString = responseJson.getString("status")
                    // Any status other than success, for example a pending state, gives false as
                    // data with no error text. Only an error body or a parse failure fills the
                    // error side.
                    val data = "success" == resultString
                    promoteAdResponseMutableData.postValue(Pair(data, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val errorString = responseJson.getString("message")
                    promoteAdResponseMutableData.postValue(Pair(null, errorString))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "promoteAd A19 e : " + e)
                promoteAdResponseMutableData
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A19]"
                        )
                    )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A19")
                    setCustomKey("request_slug", slug)
                    log("Response success: $response")
                    log("Response error: $errorResponse")
                    log("Request query params: $query")
                    recordException(e)
                }
            }
        }
    }

    /** promotion [end] */

    /** statistics [start] */
    fun adStatistics(adId: Int) {
        // Loads total views and phone reveals for one ad with a per-day breakdown, and posts them
        // as one AdStatisticsData. Only the user token is sent, and the query is null.
        val slug = "/api/v3/publications/${adId}/statistics"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val query: JSONObject? = null

        crud.read(slug, loggedParam, null, query) { response, errorResponse ->
            try {
                if (response != null) {
                    val jsonObject = response.nextValue() as JSONObject
                    val statisticsJson = jsonObject.getJSONObject("statistics")

                    val additionalDataList = ArrayList<AdStatisticsDailyData>()
                    // Each additional entry is one day, with views and phone reveals each split
                    // into normal and promo counts, plus its ups. Days keep the response order,
                    // and an empty array gives an empty breakdown.
                    val additionals: JSONArray = statisticsJson.getJSONArray("additional")
                    (0 until additionals.length()).forEach { it ->
                        val item: JSONObject = additionals.get(it) as JSONObject
                        val views: JSONObject = item.getJSONObject("views")
                        val phone: JSONObject = item.getJSONObject("phone")

                        val date = item.getString("date")
                        val viewsNormal = views.getInt("normal")
                        val viewsPromo = views.getInt("promo")
                        val phoneNormal = phone.getInt("normal")
                        val phonePromo = phone.getInt("promo")
                        val ups = item.getInt("ups")

                        AdStatisticsDailyData(
                            date,
                            viewsNormal,
                            viewsPromo,
                            phoneNormal,
                            phonePromo,
                            ups
                        ).apply {
                            additionalDataList.add(this)
                        }
                    }

                    // The totals are read after the daily loop, so a response missing a total
                    // still fails after all days parsed and posts A20.
                    val statisticsViews = statisticsJson.getInt("views")
                    val statisticsPhoneReveal = statisticsJson.getInt("phoneReveals")
                    AdStatisticsData(statisticsViews, statisticsPhoneReveal, additionalDataList)
                        .apply {
                            adStatisticsResponseMutableData.postValue(Pair(this, null))

                        }
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    adStatisticsResponseMutableData.postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "adStatistics A20 e : " + e)
                adStatisticsResponseMutableData
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A20]"
                        )
                    )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "A20")
                    setCustomKey("request_slug", slug)
                    log("Response success: $response")
                    log("Response error: $errorResponse")
                    recordException(e)
                }
            }
        }
    }

    /** statistics [end] */

    fun deleteAd(adId: Int) {
        // Deletes one ad and posts the server's message. The id is appended right after the
        // trailing slash, so adId 42 gives a path ending in that slash followed by 42.
        val slug = "/api/v3/publications/delete/"
        val mergedSlug = slug + adId
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.delete(
            slug = mergedSlug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
        ) { success, error ->
            try {
                // With both tokeners null, neither branch of the when matches and nothing is
                // posted.
                when {
                    success != null -> deleteAdResponseMutableData.postValue(Pair((success.nextValue() as JSONObject).getString("message"), null))
                    error != null -> deleteAdResponseMutableData.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }

            } catch (exception: Exception) {
                Log.d("PETAR", "deleteAd A21 e : $exception")
                deleteAdResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A21]"))

                val appErrorCode = "A21"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", mergedSlug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: adId $adId")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Checks whether the ad can be activated and posts the verdict as AdActivationCheckupData. As
     * in renewAdCheckup, message is an object with optional title and body. Only success,
     * confirmation and redirect statuses are known here, so an extra-confirmation status falls to
     * ERROR.
     */
    fun activateAdCheckup(adId: Int) {
        val slug = "/api/v3/publications/$adId/activation_checkup"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.update(
            slug = slug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = null,
        ) { success, error ->
            try {
                when {
                    success != null -> {
                        val successJsonObject = success.nextValue() as JSONObject

                        val messageObject = successJsonObject.getJSONObject("message")
                        val contentObject = successJsonObject.getJSONObject("content")

                        val statusValue = successJsonObject.getString("status")
                        val status = when (statusValue) {
                            "success" -> AdActivationCheckupTypeEnum.SUCCESS
                            "confirmation-required" -> AdActivationCheckupTypeEnum.CONFIRMATION_REQUIRED
                            "redirect-required" -> AdActivationCheckupTypeEnum.REDIRECT_REQUIRED
                            else -> AdActivationCheckupTypeEnum.ERROR
                        }
                        // adId and isPromo in content are required. title and body become header
                        // and description, and each is null when absent.
                        val contentData = AdActivationCheckupData(
                            type = status,
                            header = if (!messageObject.isNull("title")) messageObject.getString("title") else null,
                            description = if (!messageObject.isNull("body")) messageObject.getString("body") else null,
                            adId = contentObject.getInt("adId"),
                            isPromo = contentObject.getBoolean("isPromo"),
                        )
                        activateAdCheckupResponseMutableData.postValue(Pair(contentData, null))
                    }
                    error != null -> activateAdCheckupResponseMutableData.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "activateAdCheckup A22 e : $exception")
                activateAdCheckupResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A22]"))

                val appErrorCode = "A22"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: adId $adId")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Deletes several ads in one request and posts true with the server's message on success, or
     * false with it on error. The ids go into the body as an array, so 3, 7 and 9 give an ids
     * array of those numbers; an empty list still sends an empty array.
     */
    fun batchDelete(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/delete"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchDeleteResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchDeleteResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                // The body with the ids is logged, so the report shows which ads the batch
                // covered.
                Log.d("PETAR", "batchDelete A23 e : $exception")
                batchDeleteResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A23]"))

                val appErrorCode = "A23"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Activates several ads at once. The ids body, the token choice and the Boolean-with-message
     * result match batchDelete, differing only in the path and code A24.
     */
    fun batchActivate(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/activation"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchActivateResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchActivateResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchActivate A24 e : $exception")
                batchActivateResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A24]"))

                val appErrorCode = "A24"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Archives several ads at once, built and posted exactly like batchDelete but against the
     * batch archive path and under code A25.
     */
    fun batchArchive(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/archive"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchArchiveResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchArchiveResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchArchive A25 e : $exception")
                batchArchiveResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A25]"))

                val appErrorCode = "A25"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Renews several ads at once, built and posted exactly like batchDelete but against the batch
     * renew path and under code A26.
     */
    fun batchRenew(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/renew"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            tokenObject = token,
            additionalHeaders = null,
            queryParamsObject = null,
            bodyParamsObject = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchRenewResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchRenewResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchRenew A26 e : $exception")
                batchRenewResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A26]"))

                val appErrorCode = "A26"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Activates one ad and posts the server's message. No query or body is sent, and only a
     * logged-in user token is used.
     */
    fun activateAd(adId: Int) {
        crud.update(
            "/api/v3/publications/${adId}/activation",
            if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            null,
            null,
            null) { responseTokener, errorTokener ->
            try {
                if (responseTokener != null) {
                    val responseDataJsonObject = responseTokener.nextValue() as JSONObject
                    activateAdResponseMutableData.postValue(Pair(responseDataJsonObject.getString("message"), null))
                } else if (errorTokener != null) {
                    val responseErrorJsonObject = errorTokener.nextValue() as JSONObject
                    activateAdResponseMutableData.postValue(Pair(null, responseErrorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("TRACE", "activateAd A27 e : " + e)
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

    /**
     * Runs an ad search from the filter map and posts the parsed results with the premium-message
     * flag. The query comes from ViewModelUtilities.buildSearchQueryParameters, and the token is
     * the user's, else the guest's, else none.
     */
    fun search(parametersHashMap: HashMap<String, SealedAdValueData<*>>) {
        val queryParameters = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)

        // A premium search in category 1 is sent without a category filter
        if (!queryParameters.isNull("category_id") && !queryParameters.isNull("premium") && queryParameters.getInt("category_id") == 1 && queryParameters.getInt("premium") == 1) {
            // Category 1 with premium 1 drops the category, while category 1 with premium 0, or
            // any other category, keeps it. getInt also accepts the numbers sent as numeric text.
            queryParameters.remove("category_id")
        }

        crud.read(
            "/api/v3_2_0/publications/search",
            if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { if (guestTokenIO.isGuest()) { Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) } else { null } },
            null,
            queryParameters) { responseTokener, errorTokener ->
            try {
                if (responseTokener != null) {
                    val responseDataJsonObject = responseTokener.nextValue() as JSONObject

                    // A success body without ads is read as a server message. With neither ads nor
                    // message the thrown exception leads to the A28 text and report.
                    if (!responseDataJsonObject.isNull("ads")) {
                        val responseDataJsonArray = responseDataJsonObject.getJSONArray("ads")

                        val searchFilterAdsJsonArray = responseDataJsonArray
                        // settings is optional and may be a non-object such as an empty array, and
                        // then the flag is false. When settings is an object,
                        // showPremiumErrorMessage inside it is required.
                        val showPremiumErrorMessage = if (!responseDataJsonObject.isNull("settings") && responseDataJsonObject.get("settings") is JSONObject) { responseDataJsonObject.getJSONObject("settings").getBoolean("showPremiumErrorMessage") } else { false }

                        var searchFilterAdsArrayList = ArrayList<SearchResultData>()

                        for (i in 0 until searchFilterAdsJsonArray.length()) {
                            val searchFilterAdsJsonObject = searchFilterAdsJsonArray.get(i) as JSONObject

                            val adPictures = arrayListOf<String>()
                            // Pictures are optional here, unlike getById, and each entry must be a
                            // plain path string, which becomes a CDN URL.
                            if (!searchFilterAdsJsonObject.isNull("pictures")) {
                                val adPicturesArray = searchFilterAdsJsonObject.getJSONArray("pictures")
                                for (i in 0 until adPicturesArray.length()) {
                                    adPictures.add(cdnUrlBuilder.build(adPicturesArray.get(i) as String))
                                }
                            }

                            var adPrice: String? = null
                            var adPriceNumber: Double? = null
                            // currentPrice may be absent. Price and currency are joined without a
                            // space, and raw becomes the number used only for the trend below.
                            val currentPriceJsonObject = if (!searchFilterAdsJsonObject.isNull("currentPrice")) { searchFilterAdsJsonObject.getJSONObject("currentPrice") } else { null }
                            if (currentPriceJsonObject != null && !currentPriceJsonObject.isNull("price")) {
                                adPrice = currentPriceJsonObject.getString("price")

                                if (!currentPriceJsonObject.isNull("currency")) {
                                    adPrice = adPrice + currentPriceJsonObject.getString("currency")
                                }
                                if (!currentPriceJsonObject.isNull("raw")) {
                                    adPriceNumber = if (currentPriceJsonObject.getString("raw").toDoubleOrNull() != null) { currentPriceJsonObject.getString("raw").toDouble() } else { null }
                                }
                            }

                            var adOldPrice: String? = null
                            var adOldPriceLowerByCurrentPrice: Boolean? = null
                            // The trend flag follows getById: true when the current raw is below
                            // the previous raw, for example 80 against 100. It is false when no
                            // previous raw exists but the current one does, and null otherwise.
                            if (!searchFilterAdsJsonObject.isNull("previousPrice") && !searchFilterAdsJsonObject.isNull("showPreviousPrice") && searchFilterAdsJsonObject.getBoolean("showPreviousPrice")) {
                                val previousPriceJsonObject = searchFilterAdsJsonObject.getJSONObject("previousPrice")
                                adOldPrice = previousPriceJsonObject.getString("price")

                                if (!previousPriceJsonObject.isNull("currency")) {
                                    adOldPrice = adOldPrice + previousPriceJsonObject.getString("currency")
                                }
                                if (!previousPriceJsonObject.isNull("raw")) {
                                    if (previousPriceJsonObject.getString("raw").toDoubleOrNull() != null && adPriceNumber != null) {
                                        adOldPriceLowerByCurrentPrice = adPriceNumber < previousPriceJsonObject.getString("raw").toDouble()
                                     }
                                } else if(adPriceNumber != null) {
                                    adOldPriceLowerByCurrentPrice = false
                                }
                            }

                            val adPropertiesHashMap = LinkedHashMap<String, String>()
                            if (!searchFilterAdsJsonObject.isNull("parameters")) {
                                // A bad parameters value is reported under A28-01 without failing
                                // the search. Entries added before the failure stay in the map.
                                try {
                                    val adPropertiesJsonObject = searchFilterAdsJsonObject.getJSONObject("parameters")
                                    val keys = adPropertiesJsonObject.keys()

                                    while(keys.hasNext()) {
                                        val property = keys.next()

                                        // The three listed keys are never shown in the parameter
                                        // summary, whatever their value.
                                        if (listOf(
                                                "autodata",
                                                "Тип сделка",
                                                "Екстри").contains(property)) {
                                            continue
                                        }

                                        // Values are compared as text, so JSON false, JSON null
                                        // and the listed word are dropped. true, numbers and
                                        // nested values are kept as their text form.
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
                                        setCustomKey("request_slug", "/api/v3_2_0/publications/search")
                                        log("Response success: $responseTokener")
                                        log("Response error: $errorTokener")
                                        log("Response query params: $queryParameters")
                                        recordException(e)
                                    }
                                }
                            }

                            val adId = searchFilterAdsJsonObject.getInt("id")
                            // Status codes map as in getById: 0, 1, 2 and 6 have their own states,
                            // and every other code counts as refused.
                            val adStatus = when(searchFilterAdsJsonObject.getInt("status")) {
                                0 -> AdDataStatusEnum.WAITING
                                1 -> AdDataStatusEnum.ACTIVE
                                2 -> AdDataStatusEnum.ARCHIVED
                                6 -> AdDataStatusEnum.PENDING_PAYMENT
                                else -> AdDataStatusEnum.REFUSED
                            }
                            val adTitle = searchFilterAdsJsonObject.getString("title")
                            // VAT types 1, 2 and 3 map to their enum values. Any other number, or
                            // JSON null, leaves the VAT type null.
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
                            val adIsFavourite = if (!searchFilterAdsJsonObject.isNull("favouriteId")) { searchFilterAdsJsonObject.getInt("favouriteId") } else { null }
                            val adFridayDiscount = if (!searchFilterAdsJsonObject.isNull("fridayBazaarPercentageDiscount")) { searchFilterAdsJsonObject.getInt("fridayBazaarPercentageDiscount") } else { null }
                            // isImportedAd defaults to false when null here, whereas getById
                            // requires the field to be present.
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

                        // Results are posted only after every ad parsed. A required field missing
                        // from any one ad posts A28 instead of the list.
                        searchResponseMutableData.postValue(Pair(Pair(searchFilterAdsArrayList, showPremiumErrorMessage), null))

                    } else {
                        if (responseDataJsonObject.isNull("message")) { throw Exception("Expected success response") }
                        searchResponseMutableData.postValue(Pair(null, responseDataJsonObject.getString("message")))
                    }

                } else if (errorTokener != null) {
                    val responseErrorJsonObject = errorTokener.nextValue() as JSONObject
                    // An error body without message also throws and posts A28, so the error side
                    // is never left empty.
                    if (responseErrorJsonObject.isNull("message")) { throw Exception("Expected error response") }
                    searchResponseMutableData.postValue(Pair(null, responseErrorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("TRACE", "search A28 e : " + e)
                searchResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A28]"))
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKey("app_error_code", "A28")
                    setCustomKey("request_slug", "/api/v3_2_0/publications/search")
                    log("Response success: $responseTokener")
                    log("Response error: $errorTokener")
                    log("Request query params $queryParameters")
                    recordException(e)
                }
            }
        }
    }

    /*
     * Общ брой на обявите спрямо избрания филтър.
     */

    fun searchCount(parametersHashMap : java.util.HashMap<String, SealedAdValueData<*>>) {
        // Counts the ads matching the filters. The query is built the same way as in search, and
        // the same premium rule applies: category 1 with premium 1 drops the category. No token is
        // sent.
        val queryParams : JSONObject = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)
        if (!queryParams.isNull("category_id") && !queryParams.isNull("premium")) {
            if (queryParams.getInt("category_id") == 1) {
                if (queryParams.getInt("premium") == 1) {
                    queryParams.remove("category_id")
                }
            }
        }
        val slug : String = "/api/v3/publications/search_count"
        crud.read(slug, null, null, queryParams) { successResponse : JSONTokener?, errorResponse : JSONTokener? ->
            try {
                if (successResponse != null) {
                    //Успешна заявка.
                    val jsonObject : JSONObject = successResponse.nextValue() as JSONObject
                    // count is required, and a body without it posts the A29 text.
                    val count : Int = jsonObject.getInt("count")
                    searchCountResponseMutableData.postValue(Pair(count, null))
                } else if (errorResponse != null) {
                    val jsonObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = jsonObject.getString("message")
                    searchCountResponseMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "searchCount A29 e : $e")
                searchCountResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A29]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A29")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponse")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.log("Request query params $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    /*
     * Информация за навигация.
     */

    fun searchNavigation(requestHashMap : java.util.HashMap<String, SealedAdValueData<*>>) {
        // Loads navigation entries for the current filters, each with id, label and count, in
        // response order. Unlike search and searchCount the premium category rule is not applied,
        // and no token is sent.
        val queryParams : JSONObject = viewModelUtilities.buildSearchQueryParameters(requestHashMap)
        val slug : String = "/api/v3/publications/search_navigation"
        crud.read(slug, null, null, queryParams) { successResponseJSON : JSONTokener?, errorResponse : JSONTokener? ->
            try {
                if (successResponseJSON != null) {

                    //Успешна заявка.
                    val navigationsArrayList : ArrayList<NavigationData> = ArrayList()
                    val responseJSONObject : JSONObject = successResponseJSON.nextValue() as JSONObject
                    val navigationsResponseJSONArray : JSONArray = responseJSONObject.getJSONArray("navigations")
                    val length : Int = navigationsResponseJSONArray.length()
                    var i = 0
                    // An empty navigations array posts an empty list, while a missing one posts
                    // the A30 text.
                    while (i < length) {
                        val navigationResponseJSONObject : JSONObject = navigationsResponseJSONArray.get(i) as JSONObject
                        val id : Int = navigationResponseJSONObject.getInt("id")
                        val label : String = navigationResponseJSONObject.getString("label")
                        val count : Int = navigationResponseJSONObject.getInt("count")
                        val navigationData = NavigationData(id, label, count)
                        navigationsArrayList.add(navigationData)
                        i += 1
                    }
                    searchNavigationResponseMutableData.postValue(Pair(navigationsArrayList, null))
                } else if (errorResponse != null) {
                    val jsonObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = jsonObject.getString("message")
                    searchNavigationResponseMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "searchNavigation A30 e : $e")
                searchNavigationResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A30]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A30")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponseJSON")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    /*
     * Причините за отказ на обява.
     */

    fun getRefusedAdReasons(id : Int) {
        // Loads why an ad was refused and posts the reasons list with the generic text as data,
        // plus the server's message on the other side. Only a logged-in user token is sent.
        val slug : String = "/api/v3/publications/$id/refused_reason"
        crud.read(slug,
            if ((loginTokenIO.isLoggedIn())) (Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())) else null, null, null) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    //Успешна заявка.
                    val responseJSONObject : JSONObject = successResponse.nextValue() as JSONObject
                    val reasonsJSONArray : JSONArray = responseJSONObject.getJSONArray("reasons")
                    val reasonsStringArrayList : java.util.ArrayList<String> = java.util.ArrayList<String>()
                    val length : Int = reasonsJSONArray.length()
                    for (i in 0 until length) {
                        // Each reason is taken in its text form, so a number or an object in the
                        // array still becomes a string instead of failing the parse.
                        reasonsStringArrayList.add(reasonsJSONArray.get(i).toString())
                    }
                    val generic : String = responseJSONObject.getString("generic")
                    val data : MyAdsRefusedReasonsData = MyAdsRefusedReasonsData(reasonsStringArrayList, generic)
                    val messageResponse : String = responseJSONObject.getString("message")
                    refusedAdReasonMutableData.postValue(Pair(data, messageResponse))
                } else if (errorResponse != null) {
                    val responseJSONObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    refusedAdReasonMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "getRefusedAdReasons A32 e : $e")
                refusedAdReasonMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A32]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A32")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponse")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.log("Input Parameters: id $id")
                crashlytics.recordException(e)
            }
        }
    }

    /*
     * Превключва премиум статуса на обява.
     */

    fun togglePremium(id : Int) {
        // Sends the toggle request for one ad's premium state and posts the server's message. No
        // query or body is sent, and only a logged-in user token is used.
        val slug : String = "/api/v3/publications/$id/toggle_premium"
        crud.update(slug,
            if ((loginTokenIO.isLoggedIn())) (Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())) else null, null, null, null) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    //Успешна заявка.
                    val responseJSONObject : JSONObject = successResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    togglePremiumMutableData.postValue(Pair(messageResponse, null))
                } else if (errorResponse != null) {
                    val responseJSONObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    togglePremiumMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "togglePremium A33 e : $e")
                togglePremiumMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A33]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A33")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponse")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.recordException(e)
            }
        }
    }

    /*
     * Брой активни обяви на потребителя.
     */

    fun viewMyActiveAdsCount() {
        // Loads the number of the user's active ads and posts it. count is required, and a body
        // without it posts the A34 text.
        val slug : String = "/api/v3/publications/view_my_active_ads_count"
        crud.read(slug,
            if ((loginTokenIO.isLoggedIn())) (Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())) else null, null, null) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    //Успешна заявка.
                    val responseJSONObject : JSONObject = successResponse.nextValue() as JSONObject
                    val count : Int = responseJSONObject.getInt("count")
                    viewMyActiveAdsCountMutableData.postValue(Pair(count, null))
                } else if (errorResponse != null) {
                    val responseJSONObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    viewMyActiveAdsCountMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "viewMyActiveAdsCount A34 e : $e")
                viewMyActiveAdsCountMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A34]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A34")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponse")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.recordException(e)
            }
        }
    }

    /*
     * Увеличение на броя преглеждания на реклама от потребителя или гост.
     */

    fun incrementViews(id : Int) {
        // Records one view of the ad and posts the server's message. It sends the user token, else
        // the guest token, else none, so the request still goes out for a visitor with neither
        // token.
        val slug : String = "/api/v3/publications/$id/increment_views"
        crud.update(slug,
            if ((loginTokenIO.isLoggedIn())) (Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())) else {
                if ((guestTokenIO.isGuest())) (Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())) else null
            }, null, null, null) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {
                    //Успешна заявка.
                    val responseJSONObject : JSONObject = successResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    adIncrementViewsResponseMutableData.postValue(Pair(messageResponse, null))
                } else if (errorResponse != null) {
                    val responseJSONObject : JSONObject = errorResponse.nextValue() as JSONObject
                    val messageResponse : String = responseJSONObject.getString("message")
                    adIncrementViewsResponseMutableData.postValue(Pair(null, messageResponse))
                }
            } catch (e : Exception) {
                Log.d("DEVTAG", "incrementViews A35 e : $e")
                adIncrementViewsResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A35]"))
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "A35")
                crashlytics.setCustomKey("request_slug", slug)
                crashlytics.log("Response success: $successResponse")
                crashlytics.log("Response error: $errorResponse")
                crashlytics.recordException(e)
            }
        }
    }

    // Search maps request: builds the query, sends it, parses the ads, coordinates and groups
    // from the response, and posts the result or reports the error.
    fun searchMapsData(
        parametersHashMap: HashMap<String, SealedAdValueData<*>>
    ) {
        // The query is built as in search, and category 1 with premium 1 again drops the category
        // before the request is sent.
        val requestParameters = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)
        if (!requestParameters.isNull("category_id") && !requestParameters.isNull("premium")) {
            if (requestParameters.getInt("category_id") == 1 && requestParameters.getInt("premium") == 1)
                requestParameters.remove("category_id")
        }
        crud.read(
            slug = "/api/v3/publications/search_maps_data",
            tokenObject = if (loginTokenIO.isLoggedIn())
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            else if (guestTokenIO.isGuest())
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            else null,
            additionalHeaders = null,
            queryParamsObject = requestParameters,
            callback = fun(
                jSONTokenerOnSuccess,
                jSONTokenerOnFailure
            ) {
                // The callback is an anonymous function rather than a lambda, and the whole parse
                // shares one try. Any missing required field therefore fails the map and posts the
                // escaped error literal.
                try {
                    if (jSONTokenerOnSuccess != null) {
                        val jSONObject = jSONTokenerOnSuccess.nextValue() as JSONObject
                        val jSONObjectData: JSONObject = jSONObject.getJSONObject("data")
                        val jSONArrayAds: JSONArray = jSONObjectData.getJSONArray("ads")
                        val arrayListSearchMapsAdsData: ArrayList<SearchMapsAdsData> = ArrayList()
                        val arrayListSearchMapsAdsDataSize = jSONArrayAds.length()
                        for (i in 0 until arrayListSearchMapsAdsDataSize) {
                            // begin:: ad ------------
                            val adJSONObject: JSONObject = jSONArrayAds.get(i) as JSONObject
                            // begin:: pictures ------------
                            val pictures: ArrayList<String> = ArrayList()
                            // Pictures are kept as received, without the CDN builder that search
                            // uses, and an empty list is passed on as null.
                            val jSONArrayPictures: JSONArray =
                                adJSONObject.getJSONArray("pictures")
                            val size = jSONArrayPictures.length()
                            for (j in 0 until size) {
                                pictures.add(jSONArrayPictures.get(j).toString())
                            }
                            // end:: pictures ------------
                            // begin:: product ------------
                            val product: SearchMapsProductData
                            // product must exist, but each of its six fields is optional and
                            // becomes null when absent.
                            val jSONObjectProduct: JSONObject =
                                adJSONObject.getJSONObject("product")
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
                            val productSize: String? =
                                if (!jSONObjectProduct.isNull("size")) jSONObjectProduct.getString("size") else null
                            val surface: Int? =
                                if (!jSONObjectProduct.isNull("surface")) jSONObjectProduct.getInt("surface") else null
                            product = SearchMapsProductData(
                                year,
                                numberOfFloors,
                                floorNumber,
                                constructionType,
                                productSize,
                                surface
                            )
                            // end:: product ------------
                            val adId: Int = adJSONObject.getInt("id")
                            val picturesParam: ArrayList<String>? =
                                if (pictures.size > 0) pictures else null
                            val title: String = adJSONObject.getString("title")
                            val label: String = adJSONObject.getString("label")
                            val price: String = adJSONObject.getString("price")
                            val phone: String = adJSONObject.getString("phone")
                            val lat: Double = adJSONObject.getDouble("lat")
                            val lng: Double = adJSONObject.getDouble("lng")
                            // lat, lng and exact_coordinates are required for every ad, so a
                            // single ad without coordinates fails the whole map.
                            val exactCoordinates: Boolean =
                                adJSONObject.getBoolean("exact_coordinates")
                            // The notepad object, when present, supplies the favourites id;
                            // otherwise it is null.
                            val notepadId: Int? =
                                if (!adJSONObject.isNull("notepad")) adJSONObject.getJSONObject("notepad")
                                    .getInt("id") else null
                            arrayListSearchMapsAdsData.add(
                                SearchMapsAdsData(
                                    id = adId,
                                    pictures = picturesParam,
                                    title = title,
                                    label = label,
                                    price = price,
                                    phone = phone,
                                    lat = lat,
                                    lng = lng,
                                    exactCoordinates = exactCoordinates,
                                    product = product,
                                    favouritesId = notepadId
                                )
                            )
                            // end:: ad ------------
                        }
                        val listSearchMapsCoordinates: ArrayList<Triple<Double?, Double?, Int?>> =
                            arrayListOf()
                        // coordinates arrives either as an object of arrays or as an array of
                        // arrays. Both are flattened into one list of latitude, longitude and
                        // zoom, in key or index order, and any other type leaves the list empty.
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
                                // Array elements that are not themselves arrays are skipped
                                // without a report.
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
                        // has checks presence only: a missing latitude or longitude gives null,
                        // while a present one must hold a number. zoom is always required.
                        val latitude: Double? =
                            if (jSONObjectCenterCoordinates.has("latitude")) jSONObjectCenterCoordinates.getDouble(
                                "latitude"
                            ) else null
                        val longitude: Double? =
                            if (jSONObjectCenterCoordinates.has("longitude")) jSONObjectCenterCoordinates.getDouble(
                                "longitude"
                            ) else null
                        val zoom: Int = jSONObjectCenterCoordinates.getInt("zoom")
                        val centerCoordinatesTriple: Triple<Double?, Double?, Int> =
                            Triple(latitude, longitude, zoom)
                        // end:: centerCoordinates ------------
                        // begin:: groupData ------------
                        val arrayListSearchMapsGroupData: ArrayList<SearchMapsGroupData> =
                            arrayListOf()
                        // groupData, like coordinates, may be an object keyed by group or an
                        // array. In the array form an entry whose coordinates are not an object is
                        // skipped, and its id is read as a string.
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
                                // In the object form the group id is read as an Int, and a value
                                // that is not an object makes the cast throw.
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
                        val mapsData: SearchMapsData = SearchMapsData(
                            ads = arrayListSearchMapsAdsData,
                            totalAds = jSONObjectData.getInt("totalAds"),
                            centerCoordinates = centerCoordinatesTriple,
                            groupData = arrayListSearchMapsGroupData,
                            forceCenter = jSONObjectData.getBoolean("forceCenter")
                        )
                        // On success both sides are filled, the map data and the server's message.
                        // totalAds and forceCenter are required.
                        searchMapsDataMutableData.postValue(
                            Pair(
                                mapsData,
                                jSONObject.getString("message")
                            )
                        )
                    } else if (jSONTokenerOnFailure != null) {
                        searchMapsDataMutableData.postValue(
                            Pair(
                                null,
                                (jSONTokenerOnFailure.nextValue() as JSONObject).getString("message")
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.d("DEVTAG", "searchMapsData A37 e : $e")
                    searchMapsDataMutableData.postValue(
                        Pair(
                            null,
                            "\u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 [\u041a\u041e\u0414 A37]"
                        )
                    )
                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKey("app_error_code", "A37")
                    firebaseCrashlytics.setCustomKey(
                        "request_slug",
                        "/api/v3/publications/search_maps_data"
                    )
                    // Only the logged-in state is added to this report, not the guest state that
                    // the getById and getSecondaryInformation reports include.
                    firebaseCrashlytics.setCustomKey(
                        "app_logged_user_token",
                        loginTokenIO.isLoggedIn()
                    )
                    firebaseCrashlytics.log("Response success: $jSONTokenerOnSuccess")
                    firebaseCrashlytics.log("Response error: $jSONTokenerOnFailure")
                    firebaseCrashlytics.recordException(e)
                }
            }
        )
    }

    /* ################################################ Rest calls ################################################ */
    /* ##### Get secondary content for ad ##### */
    fun getSecondaryInformation(id: Int, position: Int) {
        // Loads the secondary details of an ad and its seller and posts them with the caller's
        // position. The token is the user's, else the guest's, else none.
        val token: Pair<CRUDTokenTypeEnum, String>? = if(loginTokenIO.isLoggedIn()) Pair<CRUDTokenTypeEnum, String>(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()
        ) else if(guestTokenIO.isGuest()) Pair(
            CRUDTokenTypeEnum.GUEST,
            guestTokenIO.read()
        ) else null

        val endpoint: String = "/api/v3_2_0/publications/$id/secondary_information"

        crud.read(endpoint, token, null, null, { success, error ->
            fun getSecondaryContentFromAdsResponseSecondaryInfo(obj: JSONObject?, userDataObject: UserDataSerializable?): SecondaryContentSerializable {
                // obj is the ad object taken from the response, and the non-null assertion throws
                // if it is null. That lands in the caller's catch as the A38 error.
                val cityName: String? = if(!obj!!.isNull("cityName")) obj.getString("cityName") else null

                // Insertion order of the parameters is kept for display
                val parametersMap: LinkedHashMap<String, String> = linkedMapOf()
                if(!obj.isNull("parameters")) {
                    try {
                        val parameters: JSONObject = obj.getJSONObject("parameters")
                        val parametersKeys: MutableIterator<String> = parameters.keys()
                        while (parametersKeys.hasNext()) {
                            val key: String = parametersKeys.next()
                            // autodata is skipped, and values whose text is false, null or the
                            // listed word are dropped, as in search.
                            if("autodata" != key) {
                                var tmpValue: String = parameters[key].toString()
                                if (!listOf("false", "Не", "null").contains(tmpValue)) {
                                    // For the listed deal-type key only, a fixed suffix with the
                                    // city name is appended, and only when cityName is neither
                                    // null nor empty.
                                    if ("Тип сделка" == key && !cityName.isNullOrEmpty())
                                        tmpValue += " Стая в $cityName"

                                    parametersMap[key] = tmpValue
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // A parameters failure is reported under A38-01 without failing the
                        // content. Entries already added stay in the map.
                        Log.d("DEVTAG", "getById A01-01 e : $ex")

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38-01")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")
                            this.log("Response adResponseObject: $obj")

                            this.recordException(ex)
                        }
                    }
                }

                val appliedServices: ArrayList<String> = arrayListOf()
                // appliedServices is required, and every entry must be a string, or the cast
                // throws and the whole call posts A38.
                val appliedServicesArray: JSONArray = obj.getJSONArray("appliedServices")
                for(i in 0 until appliedServicesArray.length()) appliedServices.add(appliedServicesArray.get(i) as String)

                var coordinates: Pair<Double, Double>? = null
                // Coordinates are set only when both latitude and longitude are present and
                // non-null. One without the other leaves them null.
                if(!obj.isNull("locationCoordinates")) {
                    val coordinatesObj: JSONObject = obj.getJSONObject("locationCoordinates")
                    if(!coordinatesObj.isNull("latitude") && !coordinatesObj.isNull("longitude"))
                        coordinates = Pair(coordinatesObj.getDouble("latitude"), coordinatesObj.getDouble("longitude"))
                }

                // description, deliveryAllowed, views, location and isPremium are required, and
                // only youtubeVideo is optional.
                val description: String = obj.getString("description")
                val isDeliveryAllowed: Boolean = obj.getBoolean("deliveryAllowed")
                val views: Int = obj.getInt("views")
                val location: String = obj.getString("location")
                val videoLink: String? = if(!obj.isNull("youtubeVideo")) obj.getString("youtubeVideo") else null
                val isPremium: Boolean = obj.getBoolean("isPremium")

                return SecondaryContentSerializable(description, parametersMap, isDeliveryAllowed, views, appliedServices, location, coordinates, videoLink, isPremium, userDataObject)
            }

            when {
                success != null -> {
                    try {
                        val response: JSONObject = success.nextValue() as JSONObject
                        // The seller is optional: a null or missing user object gives a null user.
                        // A present one must carry id, title, isPremium, avatar, cover, isOnline,
                        // adsCount, isMakingDeliveries and isRespondingFast.
                        val user: UserDataSerializable? = when {
                            !response.isNull("user") -> {
                                val userObject: JSONObject = response.getJSONObject("user")

                                // A null rating becomes 0 rather than null, so the nullable type
                                // never receives null here.
                                val rating: Int? = if(!userObject.isNull("rating")) userObject.getInt("rating") else 0
                                val citySlug: String? = if(!userObject.isNull("city")) userObject.getString("city") else null
                                val companyId: Int? = if(!userObject.isNull("subscriptionId")) userObject.getInt("subscriptionId") else null
                                val website: String? = if(!userObject.isNull("website")) userObject.getString("website") else null

                                // An empty telephone string is treated like a missing one and
                                // gives null.
                                val phone: String? = when {
                                    !userObject.isNull("telephone") -> if(userObject.getString("telephone").isNotEmpty()) userObject.getString("telephone") else null
                                    else -> null
                                }

                                // Avatar and cover paths become CDN URLs. The constructor slots
                                // passed as null or false are not filled from this response.
                                UserDataSerializable(
                                    userObject.getInt("id"),
                                    userObject.getString("title"),
                                    userObject.getBoolean("isPremium"),
                                    cdnUrlBuilder.build(userObject.getString("avatar")),
                                    cdnUrlBuilder.build(userObject.getString("cover")),
                                    userObject.getBoolean("isOnline"),
                                    phone,
                                    null,
                                    website,
                                    null,
                                    rating,
                                    if(!userObject.isNull("lastPresence")) userObject.getString("lastPresence") else null,
                                    if(!userObject.isNull("createdAt")) userObject.getString("createdAt") else null,
                                    userObject.getInt("adsCount"),
                                    userObject.getBoolean("isMakingDeliveries"),
                                    userObject.getBoolean("isRespondingFast"),
                                    companyId,
                                    false,
                                    null,
                                    citySlug
                                )
                            }
                            else -> null
                        }

                        // The ad object is required, and its parse runs inside this try, so its
                        // failures post A38 and the parsed user data is discarded.
                        val secondaryContent: SecondaryContentSerializable = getSecondaryContentFromAdsResponseSecondaryInfo(response.getJSONObject("ad"), user)

                        secondaryInformationResponseMutableDataSerializable.postValue(Pair(Pair(secondaryContent, position), null))
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "getSecondaryInformation A38 e : $ex")
                        secondaryInformationResponseMutableDataSerializable.postValue(Pair(null,  "Вътрешна грешка [КОД A38]"))

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")

                            this.recordException(ex)
                        }
                    }
                }
                // The error branch has its own try, so a malformed error body still posts the A38
                // text and is reported.
                error != null -> {
                    try {
                        secondaryInformationResponseMutableDataSerializable.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "getSecondaryInformation A38 e : $ex")
                        secondaryInformationResponseMutableDataSerializable.postValue(Pair(null,  "Вътрешна грешка [КОД A38]"))

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")

                            this.recordException(ex)
                        }
                    }
                }
            }
        })
    }
}
