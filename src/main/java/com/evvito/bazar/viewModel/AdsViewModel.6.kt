package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.entity.myAds.MyAdsFiltersCategoriesData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds three LiveData outputs, one per request. Each posts a Pair where exactly one side is set:
 * the parsed result on success, or the error side on failure. If the callback brings neither a
 * success nor an error response, nothing is posted, so observers see no change.
 */
class AdsViewModel(
    private val crud: CRUD,
    private val loginTokenIO: LoginTokenIO,
    private val cdnUrlBuilder: CDNUrlBuilder,
    private val viewModelUtilities: ViewModelUtilities
) {

    /**
     * First: the category tree. Second: a message to show, either from the server or the fixed A13
     * text.
     */
    val userAdsFiltersCategoriesResponseMutableData: MutableLiveData<Pair<ArrayList<MyAdsFiltersCategoriesData>?, String?>> =
        MutableLiveData()
    /**
     * Second holds the server message and a list of (field key, error text) pairs. The list is
     * empty when the server sends no "errors" or when the response could not be parsed.
     */
    val creationResponseMutableData: MutableLiveData<Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>> =
        MutableLiveData()
    val updateResponseMutableData: MutableLiveData<Pair<AdUpsertResponseData?, Pair<String, ArrayList<Pair<String, String>>>?>> =
        MutableLiveData()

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

                    // Any shape other than a JSON object throws ClassCastException here. The catch
                    // below turns it into the A13 message, so callers never get an uncaught crash
                    // from a bad response.
                    val successResponseJSONObject: JSONObject = successResponse.nextValue() as JSONObject
                    val categories: JSONArray = successResponseJSONObject.getJSONArray("categories")

                    // Categories come as a three-level tree: root, branch and leaf
                    for (i in 0 until categories.length()) {
                        val categoryArrayElement = categories.get(i)
                        val categoryJSONObject = categoryArrayElement as JSONObject

                        // "children" must be present, even if empty, on roots and branches, or
                        // getJSONArray throws and the whole list is lost to A13. At leaf level
                        // "children" is never read.
                        val categoryChildrenArray: JSONArray = categoryJSONObject.getJSONArray("children")
                        val categoryChildren: ArrayList<MyAdsFiltersCategoriesData> = arrayListOf()

                        if (categoryChildrenArray.length() > 0) {
                            for (childIndex in 0 until categoryChildrenArray.length()) {
                                val categoryChildrenElement = categoryChildrenArray.get(childIndex)
                                val categoryChildrenJSONObject = categoryChildrenElement as JSONObject

                                val subCategoryChildrenArray: JSONArray = categoryChildrenJSONObject.getJSONArray("children")
                                val subCategoryChildrenCategories: ArrayList<MyAdsFiltersCategoriesData> = arrayListOf()

                                if (subCategoryChildrenArray.length() > 0) {
                                    for (subChildIndex in 0 until subCategoryChildrenArray.length()) {
                                        val categoryChildrenElement = subCategoryChildrenArray.get(subChildIndex)
                                        val subCategoryChildrenJSONObject = categoryChildrenElement as JSONObject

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

                    // postValue is used because the callback may run off the main thread. If
                    // several posts land before the main thread runs, observers get only the last
                    // one.
                    userAdsFiltersCategoriesResponseMutableData.postValue(
                        Pair(categoriesArray, null)
                    )
                } else if (errorResponse != null) {
                    userAdsFiltersCategoriesResponseMutableData.postValue(
                        Pair(null, (errorResponse.nextValue() as JSONObject).getString("message"))
                    )
                }
            } catch (e: Exception) {
                // A13, A14 and A15 each mark one method, so a reported code shows which request
                // failed. They are sent as "app_error_code" to Crashlytics and shown to the user
                // in the message text.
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

                    // The request input and both raw responses go to the Crashlytics log so the
                    // failing payload can be seen next to the exception.
                    firebaseCrashlytics.log("Input Parameters: state $state")
                    firebaseCrashlytics.log("Response success: $successResponse")
                    firebaseCrashlytics.log("Response error: $errorResponse")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }

    fun create(currentParametersHashMap: HashMap<String, SealedAdValueData<*>?>) {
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
                    // "contact.location" must exist. Any missing nested object or key throws
                    // JSONException, and the catch below reports it as A14.
                    val locationObject = adObject.getJSONObject("contact").getJSONObject("location")
                    val adImagesArray = adObject.getJSONArray("images")

                    var otherImageLink: String? = null
                    // Only the first image is used, turned into a full link by cdnUrlBuilder. With
                    // no images the link stays null.
                    if (adImagesArray.length() > 0) {
                        val fakeImagePathObject = adImagesArray.get(0)
                        val imagePathObject = fakeImagePathObject as JSONObject

                        otherImageLink = cdnUrlBuilder.build(imagePathObject.getString("path"))
                    }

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
                    val errorResponseJSONObject = errorResponse.nextValue() as JSONObject

                    val serverErrors = ArrayList<Pair<String, String>>()

                    // An absent or null "errors" leaves serverErrors empty, but "message" below is
                    // still required. Without it the response falls to the A14 path.
                    if (!errorResponseJSONObject.isNull("errors")) {
                        val errorsJSONObject = errorResponseJSONObject.getJSONObject("errors")

                        val errorsJSONObjectIterator = errorsJSONObject.keys()
                        while (errorsJSONObjectIterator.hasNext()) {
                            val currentKey = errorsJSONObjectIterator.next()
                            // getString turns a non-string value into text, so each field gets one
                            // string even if the server sends something else.
                            val currentValue = errorsJSONObject.getString(currentKey)

                            serverErrors.add(
                                Pair(currentKey, currentValue)
                            )
                        }
                    }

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
                    // bodyParams is logged because it comes from the form state and is otherwise
                    // lost once the request fails.
                    firebaseCrashlytics.log("Request body params $bodyParams")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }

    fun update(adId: Int, currentParametersHashMap: HashMap<String, SealedAdValueData<*>?>) {
        // Same body builder and response parsing as create. Only the path, which carries adId, the
        // output LiveData and the A15 code differ.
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
                        val fakeImagePathObject = adImagesArray.get(0)
                        val imagePathObject = fakeImagePathObject as JSONObject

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
                    // The slug includes adId, so each reported update failure shows which ad was
                    // being saved.
                    firebaseCrashlytics.setCustomKey("request_slug", "/api/v3/publications/update/$adId")

                    firebaseCrashlytics.log("Response success: $successResponse")
                    firebaseCrashlytics.log("Response error: $errorResponse")
                    firebaseCrashlytics.log("Request body params $bodyParams")

                    firebaseCrashlytics.recordException(e)
                }
            }
        }
    }
}
