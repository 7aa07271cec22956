package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.myAds.MyAdsRefusedReasonsData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Логика за обявите.
 */
class AdsViewModel(crud : CRUD, loginTokenIO : LoginTokenIO, guestTokenIO : GuestTokenIO, viewModelUtilities : ViewModelUtilities) {

    private val crud : CRUD
    private val loginTokenIO : LoginTokenIO
    private val guestTokenIO : GuestTokenIO
    private val viewModelUtilities : ViewModelUtilities

    val searchCountResponseMutableData : MutableLiveData<Pair<Int?, String?>> = MutableLiveData()
    val searchNavigationResponseMutableData : MutableLiveData<Pair<ArrayList<NavigationData>?, String?>> = MutableLiveData()

    val refusedAdReasonMutableData : MutableLiveData<Pair<MyAdsRefusedReasonsData?, String?>> = MutableLiveData()

    val togglePremiumMutableData : MutableLiveData<Pair<String?, String?>> = MutableLiveData()

    val viewMyActiveAdsCountMutableData : MutableLiveData<Pair<Int?, String?>> = MutableLiveData()
    val adIncrementViewsResponseMutableData : MutableLiveData<Pair<String?, String?>> = MutableLiveData()

    init {
        this.crud = crud
        this.loginTokenIO = loginTokenIO
        this.guestTokenIO = guestTokenIO
        this.viewModelUtilities = viewModelUtilities
    }

    /*
     * Общ брой на обявите спрямо избрания филтър.
     */

    fun searchCount(parametersHashMap : java.util.HashMap<String, SealedAdValueData<*>>) {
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

    fun searchNavigation(parametersHashMap : java.util.HashMap<String, SealedAdValueData<*>>) {
        val queryParams : JSONObject = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)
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
}
