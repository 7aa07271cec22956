/*
 * Handles the reply to a sales feedback submission and posts a Pair of an ad list and a message to
 * salesFeedbackResponseMutableData on the AdsViewModel. Only when answer is "no" does it parse the
 * saleSimilarAds array into list items; any other answer posts an empty list with the server
 * message. An error body posts a null list with its message, and when both bodies are null nothing
 * is posted. A null list therefore marks failure, while an empty list marks success with nothing
 * to show. Any parsing exception posts the fixed A36 error text and is reported to Crashlytics.
 */
package com.evvito.bazar.viewModel

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

internal class SalesFeedbackCallback(private val answer: String, private val viewModel: AdsViewModel, private val queryParamsObject: JSONObject) : Function2<JSONTokener?, JSONTokener?, Unit> {
    override fun invoke(
        responseSuccess: JSONTokener?,
        responseError: JSONTokener?
    ) {
        try {
            if (responseSuccess != null) {
                val saleList: ArrayList<GenericAdListData> = ArrayList()
                val responseObject = responseSuccess.nextValue() as JSONObject
                // The answer comparison is exact and case sensitive; only "no" makes the response
                // expected to contain saleSimilarAds, whose absence then throws into the A36 path.
                if (answer == "no") {
                    val salesList: JSONArray = responseObject.getJSONArray("saleSimilarAds")
                    for (i in 0 until salesList.length()) {
                        val adObject: JSONObject = salesList[i] as JSONObject
                        var adPrice: Double? = null
                        if (!adObject.isNull("priceSplit")) {
                            val priceSplitObject: JSONObject = adObject.getJSONObject("priceSplit")
                            if (priceSplitObject.has("raw")) {
                                adPrice = priceSplitObject.getString("raw").toDoubleOrNull()
                            }
                        }
                        // A missing or null showPreviousPrice counts as false.
                        val showPreviousPrice = !adObject.isNull("showPreviousPrice") && adObject.getBoolean("showPreviousPrice")
                        var adOldPrice: Double? = null
                        if (!adObject.isNull("oldPriceSplit")) {
                            val oldPriceSplitObject: JSONObject = adObject.getJSONObject("oldPriceSplit")
                            if (oldPriceSplitObject.has("raw")) {
                                adOldPrice = oldPriceSplitObject.getString("raw").toDoubleOrNull()
                            }
                        }
                        saleList.add(
                            GenericAdListData(
                                adObject.getInt("id"),
                                adObject.getString("title"),
                                if (!adObject.isNull("picture")) viewModel.cdnUrlBuilder.build(
                                    adObject.getJSONObject(
                                        "picture"
                                    ).getString("med")
                                ) else null,
                                adObject.getString("price"),
                                adPrice,
                                if (!adObject.isNull("price_vat_type")) when (adObject.getInt("price_vat_type")) {
                                    1 -> PriceVATTypeEnum.VAT_NOT_CHARGED
                                    2 -> PriceVATTypeEnum.VAT_INCLUDED
                                    3 -> PriceVATTypeEnum.VAT_EXCLUDED
                                    else -> null
                                } else null,
                                if (showPreviousPrice) adObject.getString("oldPrice") else null,
                                if (showPreviousPrice) adOldPrice else null,
                                false,
                                false,
                                "",
                                null,
                                if (!adObject.isNull("favouriteId")) adObject.getInt("favouriteId") else null
                            )
                        )
                    }
                    // The message key is required here as well; without it the list already built
                    // is discarded and A36 is posted instead.
                    viewModel.salesFeedbackResponseMutableData.postValue(
                        Pair(
                            saleList,
                            responseObject.getString("message")
                        )
                    )
                } else {
                    viewModel.salesFeedbackResponseMutableData.postValue(
                        Pair(
                            arrayListOf(),
                            responseObject.getString("message")
                        )
                    )
                }
            } else if (responseError != null) {
                // A non-object error body or a missing message throws and is reported as A36.
                val responseObject = responseError.nextValue() as JSONObject
                viewModel.salesFeedbackResponseMutableData.postValue(
                    Pair(
                        null,
                        responseObject.getString("message")
                    )
                )
            }
        } catch (e: Exception) {
            Log.d("VESTRAN", "salesFeedback A36 e : $e")
            viewModel.salesFeedbackResponseMutableData.postValue(
                Pair(
                    null,
                    "Вътрешна грешка [КОД A36]"
                )
            )
            // Keys and log lines are set before recordException so they are attached to that
            // non-fatal report.
            FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A36")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("request_slug", "/api/v3/publications/sales")
            FirebaseCrashlytics.getInstance()
                .log("Response success: $responseSuccess")
            FirebaseCrashlytics.getInstance()
                .log("Response error: $responseError")
            FirebaseCrashlytics.getInstance()
                .log("Request query params $queryParamsObject")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
