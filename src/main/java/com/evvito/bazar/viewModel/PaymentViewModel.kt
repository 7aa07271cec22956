/*
 * Sends three payment requests through CRUD.create (a wallet top-up, a promo package purchase and
 * a purchase of services for one ad) and turns each reply into a value posted to that request's
 * own LiveData. Each request carries the stored login token as a USER credential when LoginTokenIO
 * reports a session, and no credential otherwise. The callback parses the success tokener when it
 * is non-null and otherwise the error tokener. A parse failure that is caught posts a fixed
 * internal-error message tagged P01, P02 or P03 and reports the exception and both raw responses
 * to Crashlytics. Observers read the first half of each Pair as the result and the second half as
 * (unauthorized flag, message).
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.wallet.BuyPackagesMethodEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

class PaymentViewModel(context: Context) {
    /**
     * Result of topUpWallet: the first half is the redirect URL and the second is the error pair.
     * Every value this class posts here has exactly one of the two halves non-null.
     */
    val topUpWalletResponseMutableData = MutableLiveData<Pair<String?, Pair<Boolean/* Is user unauthorized? */, String>?>>()
    /**
     * Result of buyPromoPackages: the first half is (redirect URL, other-payment-required flag),
     * posted either as (url, null) or as (null, true). The second half is the error pair.
     */
    val buyPromoPackagesResponseMutableData = MutableLiveData<Pair<Pair<String?, Boolean?>?, Pair<Boolean/* Is user unauthorized? */, String>?>>()
    /**
     * Result of buySingularAdServices: the first half holds either the redirect URL or a server
     * message as plain text, so observers cannot tell the two apart by type.
     */
    val buySingularAdServicesResponseMutableData = MutableLiveData<Pair<String?, Pair<Boolean/* Is user unauthorized? */, String>?>>()

    private val crud = CRUD(context)
    /**
     * The token is read from storage under the app's files directory at each call, so a login or
     * logout between calls takes effect on the next request.
     */
    private val loginTokenIO = LoginTokenIO(context.filesDir)

    /**
     * Posts exactly one value to topUpWalletResponseMutableData for every reply, because every
     * branch either posts or throws into a catch that posts.
     */
    fun topUpWallet(amount: Double) {
        val requestBodyParams = JSONObject()
            .put("amount", amount)

        // When the user is logged out the request goes out with a null credential rather than
        // being skipped, so the server decides how to answer.
        crud.create(
            "/api/users/wallet",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            requestBodyParams,
            { successTokener, errorTokener ->
                if (successTokener != null) try {
                    // If the body is not a JSON object, the cast throws and control moves to the
                    // P01 catch below.
                    val success = successTokener.nextValue() as JSONObject
                    // Any status other than "success", including "error", is treated as malformed,
                    // so this endpoint never shows a server-written message from the success body.
                    if ("success" == success.getString("status")) {
                        // postValue hands the value to observers on the main thread, whatever
                        // thread the callback runs on.
                        topUpWalletResponseMutableData.postValue(Pair(success.getString("redirect_url"), null))
                    } else throw Exception("Unexpected response")
                } catch (e: Exception) {
                    Log.d("DEVLOG", "topUpWallet P01 e : $e")
                    val errorMessage = "Вътрешна грешка [КОД P01]"
                    topUpWalletResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "P01")
                        setCustomKey("request_slug", "/api/users/wallet")
                        log("Response success: $successTokener")
                        log("Response error: $errorTokener")
                        recordException(e)
                    }
                }
                else {
                    try {
                        // If both tokeners are null, this throw turns the empty reply into the P01
                        // internal error instead of posting nothing.
                        if (errorTokener == null) throw Exception("Unexpected response")
                        val error = errorTokener.nextValue() as JSONObject
                        if (!error.isNull("message")) {
                            val errorMessage = error.getString("message")
                            // Only whether the key is present and non-null is checked, not its
                            // value, so "isUnauthorized": false still posts true as the flag.
                            if (!error.isNull("isUnauthorized")) {
                                topUpWalletResponseMutableData.postValue(Pair(null, Pair(true, errorMessage)))
                            } else topUpWalletResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                        } else throw Exception("Unexpected response")
                    } catch (e: Exception) {
                        Log.d("DEVLOG", "topUpWallet P01 e : $e")
                        val errorMessage = "Вътрешна грешка [КОД P01]"
                        topUpWalletResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "P01")
                            setCustomKey("request_slug", "/api/users/wallet")
                            log("Response success: $successTokener")
                            log("Response error: $errorTokener")
                            recordException(e)
                        }
                    }
                }
            }
        )
    }

    /**
     * Posts one result per reply, except when the success body has a status other than "success"
     * or "error", in which case nothing is posted.
     */
    fun buyPromoPackages(method: BuyPackagesMethodEnum, services: ArrayList<String>) {
        val requestBodyParams = JSONObject()
            .put("method", BuyPackagesMethodEnum.getString(method))
            .put("services", services.let {
                val arrayJSON = JSONArray()
                it.forEach { value -> arrayJSON.put(value) }
                return@let arrayJSON
            })

        crud.create(
            "/api/users/promo",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            requestBodyParams,
            { successTokener, errorTokener ->
                if (successTokener != null) try {
                    val success = successTokener.nextValue() as JSONObject

                    // getString throws if "status" is missing, so that reply is reported as P02.
                    val status = success.getString("status")
                    if ("success" == status) {

                        // The status is success
                        if (!success.isNull("redirect_url")) {
                            // The redirect-url is present
                            val redirectUrl = success.getString("redirect_url")
                            // The redirect URL takes priority: a message in the same body is
                            // ignored.
                            buyPromoPackagesResponseMutableData.postValue(Pair(Pair(redirectUrl, null), null))
                        } else if (!success.isNull("message")) {
                            // The message is present
                            val message = success.getString("message")

                            // Only this exact message is accepted. For example, a "success" body
                            // with message "done" throws and is reported as P02.
                            if (message == "other-payment-required")
                                buyPromoPackagesResponseMutableData.postValue(Pair(Pair(null, true), null))
                            else throw Exception("Unexpected response")

                        } else throw Exception("Unexpected response")

                    } else if ("error" == status) {
                        // An "error" status inside a success body always posts false as the
                        // unauthorized flag. If "message" is missing there, getString throws into
                        // P02.
                        val errorMessage = success.getString("message")
                        buyPromoPackagesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "buyPromoPackages P02 e : $e")
                    val errorMessage = "Вътрешна грешка [КОД P02]"
                    buyPromoPackagesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "P02")
                        setCustomKey("request_slug", "/api/users/promo")
                        log("Response success: $successTokener")
                        log("Response error: $errorTokener")
                        // Unlike topUpWallet, the purchase handlers also log the request body so
                        // the selected method and services can be seen next to the failure.
                        log("Request body params: $requestBodyParams")
                        recordException(e)
                    }
                }
                else {
                    try {
                        if (errorTokener == null) throw Exception("Unexpected response")
                        val error = errorTokener.nextValue() as JSONObject
                        if (!error.isNull("message")) {
                            val errorMessage = error.getString("message")

                            if (!error.isNull("isUnauthorized")) {
                                buyPromoPackagesResponseMutableData.postValue(Pair(null, Pair(true, errorMessage)))
                            } else buyPromoPackagesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))

                        } else throw Exception("Unexpected response")
                    } catch (e: Exception) {
                        Log.d("DEVLOG", "buyPromoPackages P02 e : $e")
                        val errorMessage = "Вътрешна грешка [КОД P02]"
                        buyPromoPackagesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "P02")
                            setCustomKey("request_slug", "/api/users/promo")
                            log("Response success: $successTokener")
                            log("Response error: $errorTokener")
                            log("Request body params: $requestBodyParams")
                            recordException(e)
                        }
                    }
                }
            }
        )
    }

    /**
     * Unlike buyPromoPackages, the method is sent as a raw string with no enum mapping, and the
     * request also names the ad by adId.
     */
    fun buySingularAdServices(adId: Int, method: String, services: ArrayList<String>) {
        val requestBodyParams = JSONObject()
            .put("ad_id", adId)
            .put("method", method)
            .put("services", services.let {
                val arrayJSON = JSONArray()
                it.forEach { value -> arrayJSON.put(value) }
                return@let arrayJSON
            })

        crud.create(
            "/api/payments/singularPublication",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            requestBodyParams,
            { successTokener, errorTokener ->
                if (successTokener != null) try {
                    val success = successTokener.nextValue() as JSONObject

                    val status = success.getString("status")
                    // A "success" body with neither key, or any status other than "success" or
                    // "error", falls through and posts nothing.
                    if ("success" == status) {

                        // The status is success
                        if (!success.isNull("redirect_url")) {
                            // The redirect-url is present
                            val redirectUrl = success.getString("redirect_url")
                            buySingularAdServicesResponseMutableData.postValue(Pair(redirectUrl, null))
                        } else if (!success.isNull("message")) {
                            // The message is present
                            val message = success.getString("message")
                            // Any message is accepted here, with no check against a known value.
                            buySingularAdServicesResponseMutableData.postValue(Pair(message, null))
                        }
                        // If neither the redirect_url nor the message is present - no action is taken

                    } else if ("error" == status) {
                        val errorMessage = success.getString("message")
                        buySingularAdServicesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "buySingularAdServices P03 e : $e")
                    val errorMessage = "Вътрешна грешка [КОД P03]"
                    buySingularAdServicesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "P03")
                        setCustomKey("request_slug", "/api/payments/singularPublication")
                        log("Response success: $successTokener")
                        log("Response error: $errorTokener")
                        log("Request body params: $requestBodyParams")
                        recordException(e)
                    }
                }
                else {
                    // When both tokeners are null, this branch is skipped and nothing is posted,
                    // unlike the other two handlers, which post P01 or P02.
                    if (errorTokener != null) try {
                        val error = errorTokener.nextValue() as JSONObject
                        if (!error.isNull("message")) {
                            val errorMessage = error.getString("message")

                            if (!error.isNull("isUnauthorized")) {
                                buySingularAdServicesResponseMutableData.postValue(Pair(null, Pair(true, errorMessage)))
                            } else buySingularAdServicesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))

                        } else throw Exception("Unexpected response")
                    } catch (e: Exception) {
                        Log.d("DEVLOG", "buySingularAdServices P03 e : $e")
                        val errorMessage = "Вътрешна грешка [КОД P03]"
                        buySingularAdServicesResponseMutableData.postValue(Pair(null, Pair(false, errorMessage)))
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("app_error_code", "P03")
                            setCustomKey("request_slug", "/api/payments/singularPublication")
                            log("Response success: $successTokener")
                            log("Response error: $errorTokener")
                            log("Request body params: $requestBodyParams")
                            recordException(e)
                        }
                    }
                }
            }
        )
    }
}
