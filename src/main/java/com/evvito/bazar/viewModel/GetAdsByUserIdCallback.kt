/*
 * Parses the response to a request for one user's ads into a general list and a premium list, and
 * posts the outcome to userAdsResponseMutableData on the given AdsViewModel. The posted Pair holds
 * either a Triple of both lists and the caller's position with a null second half, or null with a
 * Pair of a message and that same position. invoke receives a success body, an error body, or
 * neither; when both are null nothing is posted. Any exception while parsing is caught, replaced
 * by the fixed A09 error text, and reported to Crashlytics together with the request path and the
 * raw bodies.
 */
package com.evvito.bazar.viewModel

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.PriceVATTypeEnum
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * adIdToRemove filters one ad out of the general list only; position is never read here and is
 * echoed back unchanged in every posted result; userId and queryParamsObject are used only for the
 * crash report.
 */
internal class GetAdsByUserIdCallback(private val adIdToRemove: Int?, private val viewModel: AdsViewModel, private val position: Int?, private val userId: Int, private val queryParamsObject: JSONObject) : Function2<JSONTokener?, JSONTokener?, Unit> {
    override fun invoke(
        responseSuccess: JSONTokener?,
        responseError: JSONTokener?
    ) {
        try {
            if (responseSuccess != null) {
                // A body that is not a JSON object makes this cast throw, which lands in the catch
                // and posts the A09 error.
                val responseObject = responseSuccess.nextValue() as JSONObject
                val generalAdsList: ArrayList<GenericAdListData> = ArrayList()
                val premiumAdsList: ArrayList<GenericAdListData> = ArrayList()

                // Premium ads are parsed only inside this branch, so a response without "ads"
                // never yields premium ads even if it carries them.
                if (!responseObject.isNull("ads")) {
                    val adsArray: JSONArray = responseObject.getJSONArray("ads")
                    for (i in 0 until adsArray.length()) {
                        val adObject: JSONObject = adsArray[i] as JSONObject

                        val adId: Int = adObject.getInt("id")

                        // A null adIdToRemove keeps every ad; otherwise the matching ad is
                        // skipped, for example adIdToRemove 42 drops the entry with id 42 and
                        // keeps the rest.
                        if (adIdToRemove == null || adId != adIdToRemove) {
                            // Ads without a price object are shown as negotiable
                            var adPriceString = "Договаряне"
                            // Stays empty unless the ad has a price object with both a price and a
                            // currency and also a previousPrice.
                            var adPreviousPriceString = ""
                            var adPriceVATType: PriceVATTypeEnum? = null
                            if (!adObject.isNull("price")) {
                                val priceObject: JSONObject = adObject.getJSONObject("price")
                                // A price object whose price is null yields an empty price string
                                // rather than the negotiable text.
                                if (!priceObject.isNull("price")) {
                                    adPriceString = priceObject.getString("price")
                                    // The currency is appended with no separator: price "120",
                                    // currency "EUR" and previousPrice "150" give "120EUR" and
                                    // "150EUR"; with a null currency the price stays "120" and the
                                    // previous price stays empty.
                                    if (!priceObject.isNull("currency")) {
                                        if (!adObject.isNull("previousPrice")) {
                                            adPreviousPriceString =
                                                adObject.getString("previousPrice") + priceObject.getString(
                                                    "currency"
                                                )
                                        }
                                        adPriceString += priceObject.getString("currency")
                                    }
                                } else {
                                    adPriceString = ""
                                }
                            }
                            val adTitle: String = adObject.getString("title")
                            val adImageUrl: String =
                                viewModel.cdnUrlBuilder.build(adObject.getString("image"))
                            // Only codes 1, 2 and 3 map to a VAT type; a missing key or any other
                            // code leaves it null.
                            if (!adObject.isNull("priceVATType"))
                                when (adObject.getInt("priceVATType")) {
                                    1 -> adPriceVATType = PriceVATTypeEnum.VAT_NOT_CHARGED
                                    2 -> adPriceVATType = PriceVATTypeEnum.VAT_INCLUDED
                                    3 -> adPriceVATType = PriceVATTypeEnum.VAT_EXCLUDED
                                }
                            // These four fields are required; a missing one throws and the whole
                            // response is reported as A09 instead of a partial list.
                            val adIsUrgent: Boolean = adObject.getBoolean("isUrgent")
                            val adPromo: Boolean = adObject.getBoolean("promo")
                            val adDate: String = adObject.getString("date")
                            val adAddress: String = adObject.getString("address")
                            var adFavouriteIdNullable: Int? = null
                            if (!adObject.isNull("favouriteId")) {
                                adFavouriteIdNullable = adObject.getInt("favouriteId")
                            }
                            generalAdsList.add(
                                GenericAdListData(
                                    adId,
                                    adTitle,
                                    adImageUrl,
                                    adPriceString,
                                    null,
                                    adPriceVATType,
                                    adPreviousPriceString,
                                    null,
                                    adIsUrgent,
                                    adPromo,
                                    adDate,
                                    adAddress,
                                    adFavouriteIdNullable
                                )
                            )
                        }
                    }

                    // Unlike the general list, premium ads are not filtered by adIdToRemove.
                    if (!responseObject.isNull("premiumAds")) {
                        val premiumAdsArray: JSONArray =
                            responseObject.getJSONArray("premiumAds")
                        for (i in 0 until premiumAdsArray.length()) {
                            val adObject: JSONObject = premiumAdsArray[i] as JSONObject

                            // Ads without a price object are shown as negotiable
                            var adPriceString = "Договаряне"
                            var adPreviousPriceString = ""
                            var adPriceVATType: PriceVATTypeEnum? = null
                            if (!adObject.isNull("price")) {
                                val priceObject: JSONObject = adObject.getJSONObject("price")
                                if (!priceObject.isNull("price")) {
                                    adPriceString = priceObject.getString("price")
                                    if (!priceObject.isNull("currency")) {
                                        if (!adObject.isNull("previousPrice")) {
                                            adPreviousPriceString =
                                                adObject.getString("previousPrice") + priceObject.getString(
                                                    "currency"
                                                )
                                        }
                                        adPriceString += priceObject.getString("currency")
                                    }
                                } else {
                                    adPriceString = ""
                                }
                            }
                            val adId: Int = adObject.getInt("id")
                            val adTitle: String = adObject.getString("title")
                            // Premium ads may lack an image, in which case the URL is null instead
                            // of throwing as in the general list.
                            var adImageUrl: String? = null
                            if (!adObject.isNull("image")) {
                                adImageUrl =
                                    viewModel.cdnUrlBuilder.build(adObject.getString("image"))
                            }
                            if (!adObject.isNull("priceVATType"))
                                when (adObject.getInt("priceVATType")) {
                                    1 -> adPriceVATType = PriceVATTypeEnum.VAT_NOT_CHARGED
                                    2 -> adPriceVATType = PriceVATTypeEnum.VAT_INCLUDED
                                    3 -> adPriceVATType = PriceVATTypeEnum.VAT_EXCLUDED
                                }
                            val adIsUrgent: Boolean = adObject.getBoolean("isUrgent")
                            val adPromo: Boolean = adObject.getBoolean("promo")
                            val adDate: String = adObject.getString("date")
                            val adAddress: String = adObject.getString("address")
                            var adFavouriteIdNullable: Int? = null
                            if (!adObject.isNull("favouriteId")) {
                                adFavouriteIdNullable = adObject.getInt("favouriteId")
                            }
                            premiumAdsList.add(
                                GenericAdListData(
                                    adId,
                                    adTitle,
                                    adImageUrl,
                                    adPriceString,
                                    null,
                                    adPriceVATType,
                                    adPreviousPriceString,
                                    null,
                                    adIsUrgent,
                                    adPromo,
                                    adDate,
                                    adAddress,
                                    adFavouriteIdNullable
                                )
                            )
                        }
                    }
                    // postValue hands the result to the main thread, so this callback may run on
                    // any thread; if several values are posted before dispatch, observers see only
                    // the last.
                    viewModel.userAdsResponseMutableData.postValue(
                        Pair(
                            Triple(
                                generalAdsList,
                                premiumAdsList,
                                position
                            ), null
                        )
                    )
                } else if (!responseObject.isNull("message")) {
                    // A response with null "ads" but a message is posted as an error carrying that
                    // message; with neither key the throw below routes it to the A09 path.
                    viewModel.userAdsResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(responseObject.getString("message"), position)
                        )
                    )
                } else throw Exception("Unexpected response")
            } else if (responseError != null) {
                // The error body must be a JSON object with a "message" key, otherwise the
                // exception path posts A09 instead.
                viewModel.userAdsResponseMutableData.postValue(
                    Pair(
                        null,
                        Pair((responseError.nextValue() as JSONObject).getString("message"), position)
                    )
                )
            }
        } catch (e: Exception) {
            // The error text shown to the user is fixed; the exception detail goes only to the
            // debug log and Crashlytics.
            Log.d("VESTRAN", "getAdsByUserId A09 e : $e")
            viewModel.userAdsResponseMutableData.postValue(
                Pair(
                    null,
                    Pair("Вътрешна грешка [КОД A09]", position)
                )
            )
            // Keys and log lines are set before recordException so they are attached to that
            // non-fatal report.
            FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "A09")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("request_slug", "/api/v3/publications/user/$userId")
            FirebaseCrashlytics.getInstance()
                .log("Response success: $responseSuccess")
            FirebaseCrashlytics.getInstance()
                .log("Response error: $responseError")
            FirebaseCrashlytics.getInstance()
                .log("Request query params: $queryParamsObject")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
