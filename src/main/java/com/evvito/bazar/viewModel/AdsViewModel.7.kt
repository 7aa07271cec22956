package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdPromotionCheckupData
import com.evvito.bazar.entity.AdPromotionCheckupTypeEnum
import com.evvito.bazar.entity.AdRenewCheckupData
import com.evvito.bazar.entity.AdRenewCheckupTypeEnum
import com.evvito.bazar.entity.AdStatisticsDailyData
import com.evvito.bazar.entity.AdStatisticsData
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each request posts its outcome to its own LiveData as a Pair: a result on the left or a message
 * on the right, never both. A request that gets neither a response nor an error response posts
 * nothing.
 */
class AdsViewModel {
    private val crud: CRUD
    internal val loginTokenIO: LoginTokenIO

    /** renew [start] */
    private val renewAdCheckupResponseMutableData: MutableLiveData<Pair<AdRenewCheckupData?, String?>>
    private val renewAdResponseMutableData: MutableLiveData<Pair<String?, String?>>

    fun renewAdCheckup(adId: Int) {
        val slug = "/api/v3/publications/${adId}/renew_checkup"
        // Without a login the token pair is null, so the request carries no user token.
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject? = null

        crud.update(slug, loggedParam, params, query, null) { response, errorResponse ->
            try {
                if (response != null) {
                    // nextValue() may yield an array or a string. The cast then throws, and the
                    // catch below turns that into code A16.
                    val responseJson = response.nextValue() as JSONObject
                    // Here "message" is an object holding title and body. In renewAd the same key
                    // is read as a plain string.
                    val contentJson = responseJson.getJSONObject("message")
                    val status = responseJson.getString("status")
                    val content = responseJson.getJSONObject("content")

                    // Any status outside the four listed, including an error status, is still
                    // posted as data with type ERROR, not on the error side.
                    val type = when (status) {
                        "success" -> AdRenewCheckupTypeEnum.SUCCESS
                        "confirmation-required" -> AdRenewCheckupTypeEnum.CONFIRMATION_REQUIRED
                        "redirect-required" -> AdRenewCheckupTypeEnum.REDIRECT_REQUIRED
                        "extra-confirmation-required" -> AdRenewCheckupTypeEnum.EXTRA_CONFIRMATION_REQUIRED
                        else -> AdRenewCheckupTypeEnum.ERROR
                    }
                    // Title and body may be absent or JSON null and become Kotlin null. adId below
                    // is required, and a missing one throws to A16.
                    val title = if (!contentJson.isNull("title")) contentJson.getString("title") else null
                    val body = if (!contentJson.isNull("body")) contentJson.getString("body") else null
                    val newAdId = content.getInt("adId")
                    val data = AdRenewCheckupData(type, title, body, newAdId)
                    // postValue can be called from the request callback's thread. If several
                    // values are posted before the main thread runs, observers see only the last.
                    getRenewAdCheckupResponseMutableData().postValue(Pair(data, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    getRenewAdCheckupResponseMutableData().postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                // Each method has its own code (A16 to A20), so a user-visible message can be
                // matched to its crash report.
                Log.d("ADS_VM", "renewAdCheckup A16 e : " + e)
                getRenewAdCheckupResponseMutableData()
                    .postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД A16]"
                        )
                    )

                // The keys and logs are set before recordException so they travel with that
                // report. One of the two responses is always null in the log.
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

    fun renewAd(adId: Int) {
        val slug = "/api/v3/publications/${adId}/renew"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject? = null

        crud.update(slug, loggedParam, params, query, null) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val resultString = responseJson.getString("message")
                    getRenewAdResponseMutableData().postValue(Pair(resultString, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val errorString = responseJson.getString("message")
                    getRenewAdResponseMutableData().postValue(Pair(null, errorString))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "renewAd A17 e : " + e)
                getRenewAdResponseMutableData()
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
    private val promoteAdCheckupResponseMutableData: MutableLiveData<Pair<AdPromotionCheckupData?, String?>>
    private val promoteAdResponseMutableData: MutableLiveData<Pair<Boolean?, String?>>

    /**
     * A null type sends an empty query object rather than omitting the query.
     */
    fun promoteAdCheckup(adId: Int, type: String?) {
        val slug = "/api/v3/publications/${adId}/promotion_checkup"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject = JSONObject()
            .also { jsonObject ->
                if (type != null) {
                    jsonObject.put("type", type)
                }
            }

        crud.update(slug, loggedParam, params, query, null) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val contentJson = responseJson.getJSONObject("message")
                    val status = responseJson.getString("status")
                    val content = responseJson.getJSONObject("content")

                    // Only the "error" status goes to the error side, and it uses message.body as
                    // the text. Every other status is posted as data.
                    if ("error" != status) {
                        // Statuses other than the two listed map to ERROR.
                        val typeEnum = when (status) {
                            "redirect-required" -> AdPromotionCheckupTypeEnum.REDIRECT_REQUIRED
                            "confirmation-required" -> AdPromotionCheckupTypeEnum.CONFIRMATION_REQUIRED
                            else -> AdPromotionCheckupTypeEnum.ERROR
                        }

                        // Unlike renewAdCheckup, title and body are required here. A missing one
                        // throws and posts A18.
                        val title = contentJson.getString("title")
                        val body = contentJson.getString("body")
                        val newAdId = content.getInt("adId")
                        val rType = content.getString("type")
                        val data = AdPromotionCheckupData(typeEnum, title, body, newAdId, rType)
                        getPromoteAdCheckupResponseMutableData().postValue(Pair(data, null))
                    } else {
                        val errorString = contentJson.getString("body")
                        getPromoteAdCheckupResponseMutableData().postValue(Pair(null, errorString))
                    }
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    getPromoteAdCheckupResponseMutableData()
                        .postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "promoteAdCheckup A18 e : " + e)
                getPromoteAdCheckupResponseMutableData()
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
                    // The query is logged too, because the type sent changes what the server
                    // answers.
                    log("Request query params: $query")
                    recordException(e)
                }
            }
        }
    }

    fun promoteAd(adId: Int, type: String) {
        val slug = "/api/v3/publications/${adId}/promotion"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val params: JSONObject? = null
        val query: JSONObject = JSONObject()
            .also { jsonObject ->
                if (type.isNotEmpty()) {
                    jsonObject.put("type", type)
                }
            }

        crud.update(slug, loggedParam, params, query, null) { response, errorResponse ->
            try {
                if (response != null) {
                    val responseJson = response.nextValue() as JSONObject
                    val resultString = responseJson.getString("status")
                    // Only the exact status "success" gives true. Any other status in a normal
                    // response posts false, not an error message.
                    val data = "success" == resultString
                    getPromoteAdResponseMutableData().postValue(Pair(data, null))
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val errorString = responseJson.getString("message")
                    getPromoteAdResponseMutableData().postValue(Pair(null, errorString))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "promoteAd A19 e : " + e)
                getPromoteAdResponseMutableData()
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
    private val adStatisticsResponseMutableData: MutableLiveData<Pair<AdStatisticsData?, String?>>

    fun adStatistics(adId: Int) {
        val slug = "/api/v3/publications/${adId}/statistics"
        val loggedParam =
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val query: JSONObject? = null

        // Statistics are fetched with read, while renew and promotion go through update.
        crud.read(slug, loggedParam, null, query) { response, errorResponse ->
            try {
                if (response != null) {
                    val jsonObject = response.nextValue() as JSONObject
                    val statisticsJson = jsonObject.getJSONObject("statistics")

                    // Days keep the order of the server's "additional" array. An empty array gives
                    // an empty list, and the totals are still posted.
                    val additionalDataList = ArrayList<AdStatisticsDailyData>()
                    val additionals: JSONArray = statisticsJson.getJSONArray("additional")
                    (0 until additionals.length()).forEach { it ->
                        val item: JSONObject = additionals.get(it) as JSONObject
                        val views: JSONObject = item.getJSONObject("views")
                        val phone: JSONObject = item.getJSONObject("phone")

                        val date = item.getString("date")
                        // Views and phone reveals are split into normal and promo counts per day,
                        // e.g. views {normal: 12, promo: 3} gives 12 and 3.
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

                    // The totals are read as given and not summed from the daily entries, so they
                    // need not equal those sums.
                    val statisticsViews = statisticsJson.getInt("views")
                    val statisticsPhoneReveal = statisticsJson.getInt("phoneReveals")
                    AdStatisticsData(statisticsViews, statisticsPhoneReveal, additionalDataList)
                        .apply {
                            getAdStatisticsResponseMutableData().postValue(Pair(this, null))

                        }
                } else if (errorResponse != null) {
                    val responseJson = errorResponse.nextValue() as JSONObject
                    val contentMessage = responseJson.getString("message")
                    getAdStatisticsResponseMutableData().postValue(Pair(null, contentMessage))
                }
            } catch (e: Exception) {
                Log.d("ADS_VM", "adStatistics A20 e : " + e)
                getAdStatisticsResponseMutableData()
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
}
