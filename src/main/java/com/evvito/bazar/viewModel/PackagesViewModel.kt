/*
 * Fetches a signed-in user's package counters, bought-package history and package pricing from a
 * remote API, and turns the JSON replies into entity objects for the UI. Each public method builds
 * an optional user token from LoginTokenIO and calls CRUD.read with an endpoint path and optional
 * query JSON. Its callback posts at most one Pair to that method's own MutableLiveData: the parsed
 * data with a null message, or null with an error message. Parsing failures are caught, replaced
 * by a coded internal-error message and reported to Crashlytics along with the request path and
 * raw responses. The methods share only the CRUD and token helpers, so no call order is required.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.PackagesCountersData
import com.evvito.bazar.entity.PackagesCountersSettingsData
import com.evvito.bazar.entity.ServiceData
import com.evvito.bazar.entity.ServiceTypeEnum
import com.evvito.bazar.entity.adUpsert.AdLimitData
import com.evvito.bazar.entity.wallet.BuyPackagesServiceData
import com.evvito.bazar.entity.wallet.BuyPackagesServiceTypeEnum
import com.evvito.bazar.entity.wallet.PackageData
import com.evvito.bazar.entity.wallet.PackagesDiscountData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.util.Locale
import kotlin.Pair
import kotlin.Triple
import org.json.JSONObject

/**
 * The constructor takes a Context only to build its two helpers: CRUD receives the Context itself
 * and LoginTokenIO receives its filesDir. Because of this parameter, creating the class through
 * ViewModelProvider needs a custom factory.
 */
class PackagesViewModel(context: Context) : ViewModel() {
    private val crud = CRUD(context)
    private val loginTokenIO = LoginTokenIO(context.filesDir)

    /**
     * The first half holds the counters and their settings, and the second half holds an error
     * message. Every post made here fills exactly one of the two halves and leaves the other null.
     */
    val currentlyActivePackagesResponseMutableData: MutableLiveData<Pair<Pair<PackagesCountersData, PackagesCountersSettingsData>?, String?>> =
        MutableLiveData()

    fun currentlyActivePackages(){
        // When the user is logged in, the stored token is tagged USER. Otherwise null is passed,
        // so the request goes out without a user token.
        val taggedUserToken : Pair<CRUDTokenTypeEnum, String>? = if(loginTokenIO.isLoggedIn()){
            Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        }else{
            null
        }

        // Unlike the other two requests, this one passes null as the fourth argument as well, so
        // no query object is sent.
        crud.read("/api/v3_1_0/packages/currently_active_packages", taggedUserToken, null, null){ responseSuccess, responseError ->

            try {
                // The success value is checked first. If both callback values are null, nothing is
                // posted and observers receive no reply for this call.
                if (responseSuccess != null) { //success
                    val responseJson = responseSuccess.nextValue() as JSONObject

                    // isNull is true both for a missing key and for JSON null. In either case a
                    // fixed internal-error message without a code is posted instead of data.
                    if(!responseJson.isNull("packages")){
                        val packagesJson = responseJson.getJSONObject("packages")
                        // settings is required whenever packages is present. If settings is
                        // missing, getJSONObject throws, and the outer catch reports the failure
                        // as PACK01.
                        val settingsJson = responseJson.getJSONObject("settings")

                        // This list stays empty when zone4FreeRegions is missing or null. For
                        // example, the array [3, 7] yields a list holding 3 and 7.
                        val mZone4FreeRegions = ArrayList<Int>()

                        if(!settingsJson.isNull("zone4FreeRegions")){
                            val zone4FreeRegionsJsonArray = settingsJson.getJSONArray("zone4FreeRegions")

                            for (zone4FreeRegionIndex in 0 until zone4FreeRegionsJsonArray.length()){
                                mZone4FreeRegions.add(zone4FreeRegionsJsonArray.getInt(zone4FreeRegionIndex))
                            }
                        }

                        // Every counter is read with getInt, which accepts a numeric string such
                        // as "5" as 5. A key that is missing or not numeric throws, so the whole
                        // response fails as PACK01 rather than yielding partial counters.
                        currentlyActivePackagesResponseMutableData.postValue(
                            Pair(
                                Pair(
                                    PackagesCountersData(
                                        packagesJson.getInt("silver"),
                                        packagesJson.getInt("gold"),
                                        packagesJson.getInt("platinum"),
                                        packagesJson.getInt("up"),
                                        packagesJson.getInt("limit3Zone1"),
                                        packagesJson.getInt("limit3Zone2"),
                                        packagesJson.getInt("limit3Zone3"),
                                        packagesJson.getInt("freeUp"),
                                        packagesJson.getInt("freeActivates"),
                                        packagesJson.getInt("activatesLimit")
                                    ),
                                    PackagesCountersSettingsData(
                                        mZone4FreeRegions,
                                        settingsJson.getInt("realEstateAdsLimitsCounter")
                                    )
                                ),
                                null
                            )
                        )
                    }else{
                        currentlyActivePackagesResponseMutableData.postValue(
                            Pair(
                                null,
                                "Вътрешна грешка"
                            )
                        )
                    }
                } else if (responseError != null) { //error
                    // The error body must be a JSON object with a "message" key. Any other shape
                    // throws and falls into the catch below.
                    currentlyActivePackagesResponseMutableData.postValue(
                        Pair(
                            null,
                            (responseError.nextValue() as JSONObject).getString("message")
                        )
                    )
                }
            }catch (e: Exception){
                Log.d("BOYKO","myPackages PACK01 e : $e")
                // The catch still posts a reply, so observers are never left waiting after a
                // parsing failure. The code PACK01 separates this failure from those of the other
                // two requests.
                currentlyActivePackagesResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [КОД PACK01]"
                    )
                )
                // The custom keys and log lines are set before recordException, so they are
                // attached to that non-fatal report.
                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "PACK01")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3_1_0/packages/currently_active_packages")
                firebaseCrashlytics.log("Response success: $responseSuccess")
                firebaseCrashlytics.log("Response error: $responseError")
                firebaseCrashlytics.recordException(e)
            }
        }
    }

    /**
     * The Triple holds the active, requested and archived lists, in that order. A section that is
     * absent from the response becomes an empty list, never null.
     */
    val boughtPackagesAndServicesResponseMutableData: MutableLiveData<Pair<Triple<ArrayList<PackageData>, ArrayList<PackageData>, ArrayList<PackageData>>?, String?>> =
        MutableLiveData()

    fun boughtPackagesHistory(
        archive: Boolean
    ) {

        //config request
        val taggedUserToken : Pair<CRUDTokenTypeEnum, String>? = if(loginTokenIO.isLoggedIn()){
            Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        }else{
            null
        }

        // The archive flag is always sent, as a JSON boolean. The same object is also written to
        // the Crashlytics log if parsing fails.
        val requestQueryParamsJsonObject: JSONObject = JSONObject().put("archive", archive)

        crud.read("/api/v3_2_0/packages/bought_packages_history", taggedUserToken,null, requestQueryParamsJsonObject){ requestData, errorData->

            try {
                // Fresh lists are created on every callback, so each post carries its own lists
                // and shares none with an earlier result.
                val activePackagesMutableList = ArrayList<PackageData>()
                val requestedServicesMutableList = ArrayList<PackageData>()
                val archivedServicesMutableList = ArrayList<PackageData>()

                if (requestData != null) { //success

                    //setup active packages
                    val responseJson = requestData.nextValue() as JSONObject

                    // Each of the three sections is optional and is skipped when it is missing or
                    // null.
                    if(!responseJson.isNull("active_packages")){
                        val activePackagesJsonArray = responseJson.getJSONArray("active_packages")

                        // Each element is cast to JSONObject. A non-object element throws
                        // ClassCastException, which the outer catch reports as PACK02.
                        for (packageIndex in 0 until activePackagesJsonArray.length()){
                            // decode json object into PackageData
                            val packageJson = activePackagesJsonArray.get(packageIndex) as JSONObject

                            // total, left and adId may be missing or null and then become null
                            // fields. type, expirationDate and creationDate are required, and
                            // getString throws if any of them is absent.
                            val usedTimes : Int? = if(!packageJson.isNull("total")){
                                packageJson.getInt("total")
                            }else{
                                null
                            }

                            val remainingTimes : Int? = if(!packageJson.isNull("left")){
                                packageJson.getInt("left")
                            }else{
                                null
                            }

                            val usedToAdId : Int? = if(!packageJson.isNull("adId")){
                                packageJson.getInt("adId")
                            }else{
                                null
                            }

                            // For example, {"type":"gold","total":10,"left":4,"adId":null} plus
                            // the two date strings becomes PackageData("gold", the expiration
                            // string, the creation string, 10, 4, null).
                            activePackagesMutableList.add(
                                PackageData(
                                    packageJson.getString("type"),
                                    packageJson.getString("expirationDate"),
                                    packageJson.getString("creationDate"),
                                    usedTimes,
                                    remainingTimes,
                                    usedToAdId
                                )
                            )
                        }
                    }

                    //setup requested packages
                    if(!responseJson.isNull("requested_services")){
                        // Requested services are decoded exactly as the active packages are, with
                        // the same required and optional keys.
                        val requestedServicesJsonArray = responseJson.getJSONArray("requested_services")

                        for (packageIndex in 0 until requestedServicesJsonArray.length()){
                            // decode json object into PackageData
                            val packageJson = requestedServicesJsonArray.get(packageIndex) as JSONObject

                            val usedTimes : Int? = if(!packageJson.isNull("total")){
                                packageJson.getInt("total")
                            }else{
                                null
                            }

                            val remainingTimes : Int? = if(!packageJson.isNull("left")){
                                packageJson.getInt("left")
                            }else{
                                null
                            }

                            val usedToAdId : Int? = if(!packageJson.isNull("adId")){
                                packageJson.getInt("adId")
                            }else{
                                null
                            }

                            requestedServicesMutableList.add(PackageData(
                                packageJson.getString("type"),
                                packageJson.getString("expirationDate"),
                                packageJson.getString("creationDate"),
                                usedTimes,
                                remainingTimes,
                                usedToAdId
                            ))
                        }
                    }

                    //setup archived packages
                    if(!responseJson.isNull("archived_services")){
                        // Archived services use the same decoding again and fill the third list of
                        // the Triple.
                        val archivedServicesJsonArray = responseJson.getJSONArray("archived_services")

                        for (packageIndex in 0 until archivedServicesJsonArray.length()){
                            // decode json object into PackageData
                            val packageJson = archivedServicesJsonArray.get(packageIndex) as JSONObject

                            val usedTimes : Int? = if(!packageJson.isNull("total")){
                                packageJson.getInt("total")
                            }else{
                                null
                            }

                            val remainingTimes : Int? = if(!packageJson.isNull("left")){
                                packageJson.getInt("left")
                            }else{
                                null
                            }

                            val usedToAdId : Int? = if(!packageJson.isNull("adId")){
                                packageJson.getInt("adId")
                            }else{
                                null
                            }

                            archivedServicesMutableList.add(PackageData(
                                packageJson.getString("type"),
                                packageJson.getString("expirationDate"),
                                packageJson.getString("creationDate"),
                                usedTimes,
                                remainingTimes,
                                usedToAdId
                            ))
                        }
                    }

                    // This post happens even when all three sections are absent. In that case
                    // observers receive three empty lists and a null message.
                    boughtPackagesAndServicesResponseMutableData.postValue(
                        Pair(
                            Triple(
                                activePackagesMutableList,
                                requestedServicesMutableList,
                                archivedServicesMutableList
                            ),
                            null
                        )
                    )
                } else if (errorData != null) { //error
                    // As in the other methods, the error body must carry "message", or the catch
                    // below handles it.
                    boughtPackagesAndServicesResponseMutableData.postValue(
                        Pair(
                            null,
                            (errorData.nextValue() as JSONObject).getString("message")
                        )
                    )
                }

            }catch (e : Exception){
                Log.d("BOYKO","packages PACK02 e : $e")
                // PACK02 identifies a failure while parsing the history response. The query
                // parameters are logged as well, so the archive flag can be seen in the report.
                boughtPackagesAndServicesResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [Код: PACK02]"
                    )
                )
                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "PACK02")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3_2_0/packages/bought_packages_history")
                firebaseCrashlytics.log("Response success: $requestData")
                firebaseCrashlytics.log("Response error: $errorData")
                firebaseCrashlytics.log("Request query params: $requestQueryParamsJsonObject")
                firebaseCrashlytics.recordException(e)
            }
        }
    }

    /**
     * The Triple holds three parts. The first is the per-ad discount with the per-ad services, the
     * second is the generic discount with the bundled services, and the third is the ad limits.
     */
    val packagesPricingResponseMutableData: MutableLiveData<Pair<Triple<Pair<PackagesDiscountData?, ArrayList<ServiceData>>, Pair<PackagesDiscountData?, ArrayList<BuyPackagesServiceData>>, ArrayList<AdLimitData>>?, String?>> =
        MutableLiveData()

    /**
     * Both arguments are optional. Each one is added to the query only when it is non-null, so a
     * call with neither still sends an empty JSONObject rather than null. For example,
     * packagesPricing(singularAdId = 42) sends {"singular_ad_id":42}.
     */
    fun packagesPricing(singularAdId : Int? = null, limitsCategoryId : Int? = null){
        //config request
        val taggedUserToken : Pair<CRUDTokenTypeEnum, String>? = if(loginTokenIO.isLoggedIn()){
            Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
        }else{
            null
        }

        val requestQueryParamsJsonObject: JSONObject = JSONObject()
        if (singularAdId != null) {
            requestQueryParamsJsonObject.put("singular_ad_id", singularAdId)
        }
        if (limitsCategoryId != null) {
            requestQueryParamsJsonObject.put("limits_category_id", limitsCategoryId)
        }

        crud.read("/api/v3_1_0/packages/packages_pricing", taggedUserToken,null, requestQueryParamsJsonObject){ requestData, errorData->

            try{
                // A new DecimalFormat is built on every callback, so no instance is shared between
                // callbacks. It is used only for the bundled-service prices, which arrive as
                // strings.
                val decimalFormat = DecimalFormat("#.#", DecimalFormatSymbols(Locale("bg_BG")))

                if (requestData != null) { //success
                    val mActiveServices = ArrayList<ServiceData>()
                    val mPluralServices = ArrayList<BuyPackagesServiceData>()

                    // singular.services, singular.settings, plural.generic and
                    // plural.limits.services are all required. If any one is missing, the outer
                    // catch reports PACK03 and no pricing is posted.
                    val responseJson = requestData.nextValue() as JSONObject
                    val singularJsonObject = responseJson.getJSONObject("singular")
                    val activeJsonObject = singularJsonObject.getJSONObject("services")
                    val settingsJsonObject = singularJsonObject.getJSONObject("settings")

                    // Every key produces an entry. A key outside the listed names is still added,
                    // with type NONE.
                    activeJsonObject.keys().forEach {
                        val serviceJson = activeJsonObject.get(it) as JSONObject

                        val serviceType : ServiceTypeEnum = when (it) {
                            "up" -> ServiceTypeEnum.UP
                            "silver" -> ServiceTypeEnum.SILVER
                            "gold" -> ServiceTypeEnum.GOLD
                            "platinum" -> ServiceTypeEnum.PLATINUM
                            "urgent" -> ServiceTypeEnum.URGENT
                            "first_page" -> ServiceTypeEnum.FIRST_PAGE
                            "promo" -> ServiceTypeEnum.PROMO
                            else -> ServiceTypeEnum.NONE
                        }

                        // This price is read with getDouble, unlike the bundled prices, which are
                        // parsed from strings through DecimalFormat.
                        val currentPriceResponseValue = serviceJson.getDouble("currentPrice")

                        // The original price is kept only when shouldDisplayOriginalPrice is an
                        // actual Boolean true. A missing flag, null, false or the string "true"
                        // all give null. The !is Boolean test rejects the string before getBoolean
                        // could coerce it. The flag is re-read for each service, but all services
                        // get the same outcome.
                        val originalPriceResponseValue : Double? = if(settingsJsonObject.isNull("shouldDisplayOriginalPrice") || settingsJsonObject.get("shouldDisplayOriginalPrice") !is Boolean || !settingsJsonObject.getBoolean("shouldDisplayOriginalPrice")){
                            null
                        }else{
                            serviceJson.getDouble("originalPrice")
                        }

                        mActiveServices.add(ServiceData(
                            serviceType,
                            currentPriceResponseValue,
                            originalPriceResponseValue
                        ))
                    }

                    //setup PackagesDiscountData
                    val singularDiscountData = if(!singularJsonObject.isNull("discount")){
                        // The discount object is optional. Inside it, designImage may be missing
                        // or null, while percentage, expirationDateEpoch, platinumPackage and
                        // designType are required.
                        val discountJsonObject = singularJsonObject.getJSONObject("discount")

                        PackagesDiscountData(
                            discountJsonObject.getInt("percentage"),
                            discountJsonObject.getInt("expirationDateEpoch"),
                            discountJsonObject.getBoolean("platinumPackage"),
                            discountJsonObject.getString("designType"),
                            if(!discountJsonObject.isNull("designImage")){
                                discountJsonObject.getString("designImage")
                            }else{
                                null
                            }
                        )
                    }else{
                        null
                    }

                    val pluralJsonObject = responseJson.getJSONObject("plural")

                    val genericJsonObject = pluralJsonObject.getJSONObject("generic")

                    // Unlike the limits list, generic.services is optional. When it is absent, the
                    // bundled-service list stays empty.
                    if(!genericJsonObject.isNull("services")){
                        val servicesJsonObject = genericJsonObject.getJSONObject("services")

                        servicesJsonObject.keys().forEach {
                            val serviceJson = servicesJsonObject.get(it) as JSONObject

                            // Every key not listed here, whatever its name, is mapped to
                            // VIP_ACCOUNT.
                            val serviceType  = when (it) {
                                "gold10" -> BuyPackagesServiceTypeEnum.GOLD_10
                                "gold20" -> BuyPackagesServiceTypeEnum.GOLD_20
                                "gold50" -> BuyPackagesServiceTypeEnum.GOLD_50
                                "gold100" -> BuyPackagesServiceTypeEnum.GOLD_100
                                "silver10" -> BuyPackagesServiceTypeEnum.SILVER_10
                                "silver20" -> BuyPackagesServiceTypeEnum.SILVER_20
                                "silver50" -> BuyPackagesServiceTypeEnum.SILVER_50
                                "silver100" -> BuyPackagesServiceTypeEnum.SILVER_100
                                "up10" -> BuyPackagesServiceTypeEnum.UP_10
                                "up20" -> BuyPackagesServiceTypeEnum.UP_20
                                "up50" -> BuyPackagesServiceTypeEnum.UP_50
                                "up100" -> BuyPackagesServiceTypeEnum.UP_100
                                "platinum10" -> BuyPackagesServiceTypeEnum.PLATINUM_10
                                "platinum20" -> BuyPackagesServiceTypeEnum.PLATINUM_20
                                "platinum50" -> BuyPackagesServiceTypeEnum.PLATINUM_50
                                "platinum100" -> BuyPackagesServiceTypeEnum.PLATINUM_100
                                else -> BuyPackagesServiceTypeEnum.VIP_ACCOUNT
                            }

                            // a price that can't be parsed is reported and falls back to 0.0
                            var currentPriceParsed = 0.0

                            // currentPrice is parsed first and stored in the var before
                            // originalPrice is parsed. If only originalPrice fails,
                            // currentPriceParsed keeps its parsed value and originalPriceParsed
                            // becomes 0.0. If currentPrice fails (for example "abc"), both prices
                            // end up as 0.0. Only ParseException is caught here, so a missing
                            // price key throws JSONException and reaches the outer PACK03 catch.
                            val originalPriceParsed : Double = try {
                                currentPriceParsed = decimalFormat.parse(serviceJson.getString("currentPrice"))!!.toDouble()
                                decimalFormat.parse(serviceJson.getString("originalPrice"))!!.toDouble()
                            }catch (e : ParseException){
                                Log.d("BOYKO","packagesPricing PACK03-01 e : $e")
                                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                                firebaseCrashlytics.setCustomKey("app_error_code", "PACK03-01")
                                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3_1_0/packages/packages_pricing")
                                // This logs currentPriceParsed as it stood when parsing failed:
                                // the parsed value if only originalPrice failed, or 0.0 otherwise.
                                firebaseCrashlytics.setCustomKey("currentPrice", currentPriceParsed.toString())
                                firebaseCrashlytics.setCustomKey("originalPrice", 0.0.toString())
                                firebaseCrashlytics.log("Response success: $requestData")
                                firebaseCrashlytics.log("Response error: $errorData")
                                firebaseCrashlytics.recordException(e)
                                0.0
                            }

                            // A service whose price failed to parse is still added, with the
                            // fallback values. One bad price therefore neither drops the entry nor
                            // fails the whole response.
                            mPluralServices.add(BuyPackagesServiceData(
                                serviceType,
                                currentPriceParsed,
                                originalPriceParsed
                            ))
                        }
                    }

                    //setup PackagesDiscountData
                    val genericDiscountData = if(!genericJsonObject.isNull("discount")){
                        // The generic discount is decoded exactly as the per-ad discount is, with
                        // the same required and optional keys.
                        val discountJsonObject = genericJsonObject.getJSONObject("discount")

                        PackagesDiscountData(
                            discountJsonObject.getInt("percentage"),
                            discountJsonObject.getInt("expirationDateEpoch"),
                            discountJsonObject.getBoolean("platinumPackage"),
                            discountJsonObject.getString("designType"),
                            if(!discountJsonObject.isNull("designImage")){
                                discountJsonObject.getString("designImage")
                            }else{
                                null
                            }
                        )
                    }else{
                        null
                    }


                    // Each element must be a JSON object. A non-object element throws
                    // ClassCastException and fails the whole response as PACK03.
                    val servicesJsonArray = pluralJsonObject.getJSONObject("limits").getJSONArray("services")
                    val servicesMutableList = ArrayList<AdLimitData>()

                    for (serviceIndex in 0 until servicesJsonArray.length()){
                        val serviceJson = servicesJsonArray.get(serviceIndex) as JSONObject

                        // zone and adsCount become null when missing or JSON null. index, price
                        // and categoryId are required, and price is kept as the raw string rather
                        // than parsed.
                        val zone : Int?
                        val adsCount : Int?

                        if(serviceJson.isNull("zone")){
                            zone = null
                        }else{
                            zone = serviceJson.getInt("zone")
                        }

                        if(serviceJson.isNull("adsCount")){
                            adsCount = null
                        }else{
                            adsCount = serviceJson.getInt("adsCount")
                        }


                        servicesMutableList.add(
                            AdLimitData(
                                serviceJson.getString("index"),
                                serviceJson.getString("price"),
                                zone,
                                adsCount,
                                serviceJson.getInt("categoryId")
                            )
                        )
                    }


                    // All three parts are posted together in a single post, so observers never see
                    // only part of the pricing.
                    packagesPricingResponseMutableData.postValue(
                        Pair(
                            Triple(
                                Pair(singularDiscountData, mActiveServices),
                                Pair(genericDiscountData, mPluralServices),
                                servicesMutableList
                            ),
                            null
                        )
                    )
                } else if (errorData != null) { //error
                    packagesPricingResponseMutableData.postValue(
                        Pair(
                            null,
                            (errorData.nextValue() as JSONObject).getString("message")
                        )
                    )
                }

            }catch (e : Exception){
                // This catch handles every failure except a price ParseException, which is handled
                // inline as PACK03-01. It still posts a coded message so observers receive a
                // reply.
                Log.d("BOYKO","packagesPricing PACK03 e : $e")
                packagesPricingResponseMutableData.postValue(
                    Pair(
                        null,
                        "Вътрешна грешка [Код: PACK03]"
                    )
                )

                // As in the other methods, the keys and logs are set before the exception is
                // recorded, so they are attached to this PACK03 report.
                val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                firebaseCrashlytics.setCustomKey("app_error_code", "PACK03")
                firebaseCrashlytics.setCustomKey("request_slug", "/api/v3_1_0/packages/packages_pricing")
                firebaseCrashlytics.log("Response success: $requestData")
                firebaseCrashlytics.log("Response error: $errorData")
                firebaseCrashlytics.recordException(e)
            }
        }
    }
}
