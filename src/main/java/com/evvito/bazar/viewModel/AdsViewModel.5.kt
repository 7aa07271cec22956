package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.myAds.MyAdsMakeSaleEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener

// Posts the ads of a user together with the ad to remove and the list position it was requested for
private fun getAdsByUserIdCallback(
    adIdToRemove: Int?,
    adsViewModel: AdsViewModel,
    position: Int?,
    userId: Int,
    paramJSONObject: JSONObject?
) = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
    try {
        // Exactly one half of the inner result pair is set. The outer second pair returns the
        // caller's adIdToRemove and position unchanged, so the observer can match the result to
        // the list entry it was requested for.
        if (responseSuccess != null) {
            adsViewModel.getAdsByUserIDResponseMutableData.postValue(
                Pair(
                    Pair(responseSuccess.nextValue() as JSONObject, null),
                    Pair(adIdToRemove, position)
                )
            )
        } else if (responseError != null) {
            adsViewModel.getAdsByUserIDResponseMutableData.postValue(
                Pair(
                    Pair(null, (responseError.nextValue() as JSONObject).getString("message")),
                    Pair(adIdToRemove, position)
                )
            )
        }
    } catch (e: Exception) {
        // A non-object body or a missing "message" key lands here. Unlike archiveAd, no value is
        // posted, so observers get nothing for this request; only the crash report is recorded.
        Log.d("ADS_LOG", "getAdsByUserId e : $e")

        // Firebase
        FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/user/$userId")
        FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
        FirebaseCrashlytics.getInstance().log("Response error: $responseError")
        FirebaseCrashlytics.getInstance().log("Request query params $paramJSONObject")
        // Crashlytics attaches the custom key and log lines to the next recorded exception, so
        // they must be set before recordException.
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

// Posts the given answer on success or the server message on error
private fun salesFeedbackCallback(
    answer: String,
    adsViewModel: AdsViewModel,
    paramJSONObject: JSONObject?
) = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
    try {
        if (responseSuccess != null) {
            // On success this posts the answer that was sent, not the response body. The pair is
            // (error message, answer), and exactly one side is non-null.
            adsViewModel.salesFeedbackResponseMutableData.postValue(Pair(null, answer))
        } else if (responseError != null) {
            adsViewModel.salesFeedbackResponseMutableData.postValue(
                Pair(
                    (responseError.nextValue() as JSONObject).getString("message"),
                    null
                )
            )
        }
    } catch (e: Exception) {
        // No value is posted on failure here either; the failure is only logged and reported.
        Log.d("ADS_LOG", "salesFeedback e : $e")

        // Firebase
        FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/sales")
        FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
        FirebaseCrashlytics.getInstance().log("Response error: $responseError")
        FirebaseCrashlytics.getInstance().log("Request query params $paramJSONObject")
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

/**
 * Each request posts its outcome to a LiveData pair. Response callbacks may run off the main
 * thread, so values are set with postValue, which is safe from any thread but delivers only the
 * latest value if several arrive before dispatch.
 */
class AdsViewModel {

    private val crud = CRUD()
    internal val loginTokenIO = LoginTokenIO()
    internal val guestTokenIO = GuestTokenIO()
    private val archiveAdResponseMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    private val adPhoneRevealResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    private val reportResponseMutableData = MutableLiveData<Pair<String?, String?>>()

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
        // With every filter null, the object stays empty and the request carries no query
        // parameters.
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

        crud.read(
            slug = "/api/v3/publications/user/$userId",
            keyValuePair = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else if (guestTokenIO.isGuest()) {
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            } else null,
            paramString = null,
            paramJSONObject = paramJSONObject,
            function = getAdsByUserIdCallback(
                adIdToRemove,
                this@AdsViewModel,
                position,
                userId,
                paramJSONObject
            )
        )
    }

    /**
     * The hash and answer travel as request parameters of a read call.
     */
    fun salesFeedback(hash: String, answer: String) {
        val paramJSONObject = JSONObject()
        paramJSONObject.put("id", hash)
        paramJSONObject.put("answer", answer)

        crud.read(
            slug = "/api/v3/publications/sales",
            keyValuePair = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else if (guestTokenIO.isGuest()) {
                Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
            } else null,
            paramString = null,
            paramJSONObject = paramJSONObject,
            function = salesFeedbackCallback(answer, this@AdsViewModel, paramJSONObject)
        )
    }

    fun archiveAd(adId: Int, makeSale: MyAdsMakeSaleEnum? = null) {
        val paramJSONObject = JSONObject()

        // A null makeSale leaves out isSaleTriggered entirely. Otherwise each case sends the
        // integer that MyAdsMakeSaleEnum.getInt gives for itself.
        if (makeSale != null) {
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
            keyValuePair = if (loginTokenIO.isLoggedIn()) {
                Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
            } else null,
            paramString = null,
            paramJSONObject = paramJSONObject,
            paramJSONObjectList = null,
            function = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
                try {
                    if (responseSuccess != null) {
                        // The pair is (succeeded, server message). Both the success and error
                        // bodies must be JSON objects carrying "message".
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
                    // Posting a fallback keeps the observer from waiting without an answer when
                    // the body cannot be parsed. The A10 code in the text matches the
                    // app_error_code sent to Crashlytics.
                    archiveAdResponseMutableData.postValue(
                        Pair(
                            false,
                            "Вътрешна грешка [КОД A10]"
                        )
                    )

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A10")
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey("request_slug", "/api/v3/publications/$adId/archive")
                    FirebaseCrashlytics.getInstance().log("Input Parameters: adId $adId")
                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }

    /**
     * The pair is (phone, error message). The success body must hold "phone", and the error body
     * must hold "message".
     */
    fun getPhoneReveal(id: Int, hash: String) {
        val paramJSONObject = JSONObject()
        paramJSONObject.put("hash", hash)

        crud.read(
            slug = "/api/v3/publications/$id/phone_reveal",
            keyValuePair = if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            paramString = null,
            paramJSONObject = paramJSONObject,
            function = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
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
                    Log.d("ADS_LOG", "getPhoneReveal A11 e : $e")
                    // A11 is shown to the user and also reported as app_error_code, so the two can
                    // be matched.
                    adPhoneRevealResponseMutableData.postValue(Pair(
                        null,
                        "Вътрешна грешка [КОД A11]"
                    ))

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A11")
                    FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/$id/phone_reveal")

                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    FirebaseCrashlytics.getInstance().log("Request query params $paramJSONObject")

                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }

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
        // Labels must match the UI text exactly, in either English or Bulgarian. Both languages
        // map to the same id, for example "Wrong category" and "Грешна категория" both give 9. Any
        // other text sends complaint_id 0.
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

        val paramMutableList = mutableListOf<Pair<String, Any>>()
        paramMutableList.add(Pair("complaint_id", complaintId))

        // Id 10 sends only the intellectual-property fields and drops description. Every other id
        // sends only description. Null fields are left out rather than sent empty.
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

        // Each file becomes a part named by its index: two files give parts "files[0]" and
        // "files[1]", each with the paired string as its file name. A null or empty list sends no
        // file parts.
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

        crud.createMultipartFormData(
            slug = "/api/v3/publications/$id/report",
            keyValuePair = if (loginTokenIO.isLoggedIn()) { Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) } else { null },
            paramString = null,
            paramFileList = fileList,
            paramJSONObjectList = paramMutableList,
            function = { responseSuccess: JSONTokener?, responseError: JSONTokener? ->
                try {
                    if (responseSuccess != null) {
                        // The pair is (success message, error message), and exactly one side is
                        // set when a response arrives.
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
                    // The user sees code A12, and the same code goes to Crashlytics together with
                    // the exact parts and fields that were sent.
                    reportResponseMutableData.postValue(Pair(
                        null,
                        "Вътрешна грешка [КОД A12]"
                    ))

                    // Firebase
                    FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A12")
                    FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/publications/$id/report")
                    FirebaseCrashlytics.getInstance().log("Response success: $responseSuccess")
                    FirebaseCrashlytics.getInstance().log("Response error: $responseError")
                    FirebaseCrashlytics.getInstance().log("Request file data part list: $fileList")
                    FirebaseCrashlytics.getInstance().log("Request multipart param object mutable list: $paramMutableList")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        )
    }
}
