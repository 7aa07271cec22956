package com.evvito.bazar.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.wallet.InvoiceHistoryData
import com.evvito.bazar.entity.wallet.InvoiceHistoryStatusEnum
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingData
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingLabelEnum
import com.evvito.bazar.entity.wallet.StaticPaymentInformationData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import java.util.ArrayList

import kotlin.Pair

import org.json.JSONObject

// Loads the user's wallet history and static payment details and activates or deactivates
// online status, each posting its result or error message to the matching LiveData.
class UserViewModel(
    private val crud: CRUD,
    private val loginTokenIO: LoginTokenIO,
    val walletHistoryResponseMutableData:
        MutableLiveData<Pair<Pair<ArrayList<InvoiceHistoryData>, ArrayList<InvoiceHistoryWaitingData>>?, String?>>,
    val walletStaticPaymentInformationMutableData:
        MutableLiveData<Pair<StaticPaymentInformationData?, String?>>,
    val activateOnlineStatusMutableData: MutableLiveData<Pair<Boolean?, String?>>,
    val deactivateOnlineStatusMutableData: MutableLiveData<Pair<Boolean?, String?>>,
) : ViewModel() {
    /**
     * Requests one page of income history. Only one of the two results, or an error message, is
     * posted per call, and nothing is posted when both tokeners are null.
     */
    fun walletHistory(
        offset: Int,
        limit: Int,
    ) {
        val params = JSONObject()
        if (offset > 0) {
            params.put("offset", offset)
        }
        // Offsets of 0 or below and a limit of exactly 20 are left out of the query, so
        // walletHistory(0, 20) sends only type=income and walletHistory(40, 10) sends offset=40,
        // limit=10 and type=income.
        if (limit != 20) {
            params.put("limit", limit)
        }
        params.put("type", "income")

        crud.read(
            "/api/v3_1_0/users/wallet/history",
            if (loginTokenIO.isLoggedIn) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            params,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    // A body that is not a JSON object throws here and ends in the U28 message
                    // instead of an empty result.
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    val walletHistoryElementsWaiting = ArrayList<InvoiceHistoryWaitingData>()
                    val walletHistoryElements = ArrayList<InvoiceHistoryData>()

                    // A missing key and an explicit JSON null are treated alike, leaving the
                    // waiting list empty.
                    if (!jsonObject.isNull("waiting")) {
                        val jsonArrayWaitingElements = jsonObject.getJSONArray("waiting")

                        for (walletHistoryWaitingIndex in 0 until jsonArrayWaitingElements.length()) {
                            val jsonArrayWaitingElement =
                                jsonArrayWaitingElements.get(walletHistoryWaitingIndex) as JSONObject

                            // Labels are matched on the exact server text. Any other text becomes
                            // OTHER instead of failing the whole page.
                            val invoiceHistoryWaitingLabelEnum =
                                when (jsonArrayWaitingElement.getString("label")) {
                                    "Банкомат" -> InvoiceHistoryWaitingLabelEnum.ATM
                                    "EasyPay" -> InvoiceHistoryWaitingLabelEnum.EASY_PAY
                                    "Банка" -> InvoiceHistoryWaitingLabelEnum.BANK
                                    else -> {
                                        InvoiceHistoryWaitingLabelEnum.OTHER
                                    }
                                }
                            // A waiting entry missing any of these fields throws and discards the
                            // whole response, not just that entry.
                            walletHistoryElementsWaiting.add(
                                InvoiceHistoryWaitingData(
                                    invoiceHistoryWaitingLabelEnum,
                                    jsonArrayWaitingElement.getString("dateCreation"),
                                    jsonArrayWaitingElement.getString("dateExpiration"),
                                    jsonArrayWaitingElement.getDouble("amount"),
                                    jsonArrayWaitingElement.getString("code"),
                                ),
                            )
                        }
                    }

                    if (!jsonObject.isNull("history")) {
                        val jsonArrayElements = jsonObject.getJSONArray("history")

                        for (walletHistoryIndex in 0 until jsonArrayElements.length()) {
                            val jsonArrayElement = jsonArrayElements.get(walletHistoryIndex) as JSONObject

                            // Status matching is case-sensitive, so "paid" maps to OTHER.
                            val invoiceHistoryStatus =
                                when (jsonArrayElement.getString("status")) {
                                    "PAID" -> InvoiceHistoryStatusEnum.PAID
                                    "BOUGHT" -> InvoiceHistoryStatusEnum.BOUGHT
                                    "EXPIRED" -> InvoiceHistoryStatusEnum.EXPIRED
                                    "DENIED" -> InvoiceHistoryStatusEnum.DENIED
                                    "BONUS" -> InvoiceHistoryStatusEnum.BONUS
                                    "GIFT" -> InvoiceHistoryStatusEnum.GIFT
                                    "ERROR" -> InvoiceHistoryStatusEnum.ERROR
                                    else -> InvoiceHistoryStatusEnum.OTHER
                                }
                            walletHistoryElements.add(
                                InvoiceHistoryData(
                                    invoiceHistoryStatus,
                                    jsonArrayElement.getString("label"),
                                    jsonArrayElement.getString("date"),
                                    jsonArrayElement.getDouble("amount"),
                                    if (jsonArrayElement.isNull("invoiceUrl")) {
                                        null
                                    } else {
                                        jsonArrayElement.getString("invoiceUrl")
                                    },
                                ),
                            )
                        }
                    }

                    // The inner pair is ordered history first, waiting second. Both lists are
                    // posted even when empty, so an empty page is not shown as an error.
                    walletHistoryResponseMutableData.postValue(Pair(Pair(walletHistoryElements, walletHistoryElementsWaiting), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    // The server's own message is passed through to the observer as the error
                    // text.
                    walletHistoryResponseMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "walletHistory U28 e : $e")
                walletHistoryResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U28]"))

                // The raw tokeners and query params are logged so the failing payload can be
                // inspected alongside the error code.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U28")
                    setCustomKey("request_slug", "/api/v3/users/wallet/history")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    log("Request query params: $params")

                    recordException(e)
                }
            }
        }
    }
    /**
     * Sends no login token, unlike the other calls here.
     */
    fun staticPaymentInformation() {
        crud.read(
            "/api/v3/users/wallet/static_payment_information",
            null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject
                    val jsonObjectContent = jsonObject.getJSONObject("content")

                    val staticPaymentInformation =
                        StaticPaymentInformationData(
                            jsonObjectContent.getString("easyPayTelephoneNumber"),
                            jsonObjectContent.getString("easyPayCashDeskWebsite"),
                            jsonObjectContent.getString("atmMerchantCode"),
                            jsonObjectContent.getString("atmPaymentManualWebsite"),
                            jsonObjectContent.getString("bankHolder"),
                            jsonObjectContent.getString("bankIBAN"),
                            jsonObjectContent.getString("bankBIC"),
                            jsonObjectContent.getString("bankName"),
                            jsonObjectContent.getString("bankReasonForPayment"),
                        )

                    walletStaticPaymentInformationMutableData.postValue(Pair(staticPaymentInformation, null))
                } else {
                    throw Exception("Unexpected empty response")
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "staticPaymentInformation U29 e : $e")
                walletStaticPaymentInformationMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U29]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U29")
                    setCustomKey("request_slug", "/api/v3/users/wallet/static_payment_information")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }
    /**
     * Posts the server's status flag on success or the server's message on error. Nothing is
     * posted when both tokeners are null.
     */
    fun activateOnlineStatus() {
        crud.update(
            "/api/v3/users/online_status/activate",
            if (loginTokenIO.isLoggedIn) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    // A missing or non-boolean "status" throws and ends in the U30 message.
                    activateOnlineStatusMutableData.postValue(Pair(jsonObject.getBoolean("status"), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    activateOnlineStatusMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "activateOnlineStatus U30 e : $e")
                activateOnlineStatusMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U30]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U30")
                    setCustomKey("request_slug", "/api/v3/users/online_status/activate")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }
    /**
     * Deactivation is sent as a delete, while activation is sent as an update.
     */
    fun deactivateOnlineStatus() {
        crud.delete(
            "/api/v3/users/online_status/deactivate",
            if (loginTokenIO.isLoggedIn) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    // A missing or non-boolean "status" throws and ends in the U31 message.
                    deactivateOnlineStatusMutableData.postValue(Pair(jsonObject.getBoolean("status"), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    deactivateOnlineStatusMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "deactivateOnlineStatus U31 e : $e")
                deactivateOnlineStatusMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U31]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U31")
                    setCustomKey("request_slug", "/api/v3/users/online_status/deactivate")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }
}
