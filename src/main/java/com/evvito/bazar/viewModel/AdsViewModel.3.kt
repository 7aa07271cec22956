package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.entity.myAds.MyAdsPromoTypesEnum
import com.evvito.bazar.entity.myAds.MyAdsServicesData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONObject

/**
 * crud, loginTokenIO and guestTokenIO must be assigned before userAdsWithParams runs. Otherwise
 * Kotlin throws UninitializedPropertyAccessException.
 */
class AdsViewModel {

    private lateinit var crud: CRUD

    private lateinit var loginTokenIO: LoginTokenIO
    private lateinit var guestTokenIO: GuestTokenIO

    /**
     * Exactly one side of the Pair is non-null: the list on success, or a user-facing message on
     * failure.
     */
    private val userAdsWithParamsResponseMutableData = MutableLiveData<Pair<ArrayList<MyAdsListData>?, String?>>()

    /**
     * Returns the mutable instance itself, so observers and any other caller share the same
     * stream.
     */
    fun getUserAdsWithParamsResponseMutableData(): MutableLiveData<Pair<ArrayList<MyAdsListData>?, String?>>{
        return this.userAdsWithParamsResponseMutableData
    }

    @Suppress("RemoveExplicitTypeArguments")
    fun userAdsWithParams(page: Int?, limit: Int?, type: String?, category: Int?, query: String?, promoted: Boolean, messages: Boolean, bookmarks: Boolean, inDescription: Boolean ){

        // Null arguments are left out of the query. Flags are sent as 1 only when true, and false
        // is expressed by omitting the key.
        val queryParams = JSONObject()
        if (page != null) queryParams.put("page", page)
        if (limit != null) queryParams.put("limit", limit)
        if (type != null) queryParams.put("type", type)
        if (category != null) queryParams.put("category", category)
        if (query != null) queryParams.put("query", query)
        if (promoted) queryParams.put("promoted", 1)
        if (messages) queryParams.put("messages", 1)
        if (bookmarks) queryParams.put("bookmarks", 1)
        if (inDescription) queryParams.put("in_description", 1)

        // Logged-in users send their user token. Otherwise no token pair is passed.
        crud.read(
            "/api/v3_1_0/publications/my",
            if(loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            else null,
            null,
            queryParams
        ) { successTokener, errorTokener ->
            if (successTokener != null) {
                // Any missing key or wrong type in any single ad aborts the entire list. No
                // partial page is ever posted, only the A05 message.
                try{
                    val jsonObject = successTokener.nextValue() as JSONObject
                    val myAdsListDataArray = ArrayList<MyAdsListData>()
                    val jsonArray = jsonObject.getJSONArray("ads")
                    for (index in 0 until jsonArray.length()) {
                        val jsonObjectElement = jsonArray.get(index) as JSONObject
                        val servicesArrayList = ArrayList<MyAdsServicesData>()
                        val jsonArrayServices = jsonObjectElement.getJSONArray("services")
                        for(jsonArrayServicesIndex in 0 until jsonArrayServices.length()) {
                            val jsonArrayServicesIndexElement = jsonArrayServices.get(jsonArrayServicesIndex) as JSONObject
                            // Unknown or new type strings map to null instead of failing, so the
                            // ad is still listed without a promo type.
                            val jsonArrayTypeElement = jsonArrayServicesIndexElement.getString("type")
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

                        // isNull is true for both a missing key and JSON null, so absent optional
                        // fields become null, and isPremium becomes false. priceSplitted prefers
                        // "raw" over "price". An unparsable value gives null rather than an error,
                        // e.g. "12.50" gives 12.5 but "12,50" gives null.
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
                    // postValue can be called from any thread. If several results are posted
                    // before the main thread runs, observers receive only the last one.
                    getUserAdsWithParamsResponseMutableData().postValue(Pair(myAdsListDataArray, null))
                } catch (e: Exception){
                    Log.d("DEV_LOG", "userAdsWithParams A05 e : "+e)
                    // The message is shown to the user as-is, so the code in brackets must stay in
                    // step with app_error_code below.
                    getUserAdsWithParamsResponseMutableData().postValue(Pair(null, "Вътрешна грешка [КОД A05]"))
                    FirebaseCrashlytics.getInstance().let { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "A05")
                        crashlytics.setCustomKey("request_slug", "/api/v3_1_0/publications/my")
                        crashlytics.log("Input Parameters: page "+page+" / limit "+limit+" / state "+type+" / category "+category+" / query "+query)
                        // queryParams also records the boolean flags, which the input line above
                        // leaves out.
                        crashlytics.log("Request queryParams: "+queryParams)
                        crashlytics.log("Response success: "+successTokener)
                        crashlytics.log("Response error: "+errorTokener)
                        crashlytics.recordException(e)
                    }
                }
            }
            else
            if(errorTokener != null){
                try{
                    // The error body must be a JSON object with a "message" string. Anything else
                    // reuses code A05, so the logged success and error responses are what tell the
                    // two failure paths apart.
                    val jsonObject = errorTokener.nextValue() as JSONObject
                    getUserAdsWithParamsResponseMutableData().postValue(Pair(null, jsonObject.getString("message")))
                } catch (e: Exception){
                    Log.d("DEV_LOG", "userAdsWithParams A05 e : "+e)
                    getUserAdsWithParamsResponseMutableData().postValue(Pair(null, "Вътрешна грешка [КОД A05]"))
                    FirebaseCrashlytics.getInstance().let { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "A05")
                        crashlytics.setCustomKey("request_slug", "/api/v3_1_0/publications/my")
                        crashlytics.log("Input Parameters: page "+page+" / limit "+limit+" / state "+type+" / category "+category+" / query "+query)
                        crashlytics.log("Request queryParams: "+queryParams)
                        crashlytics.log("Response success: "+successTokener)
                        crashlytics.log("Response error: "+errorTokener)
                        crashlytics.recordException(e)
                    }
                }
            }
        }
    }

}
