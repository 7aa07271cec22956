package com.evvito.bazar.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.AdActivationCheckupData
import com.evvito.bazar.entity.AdActivationCheckupTypeEnum
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one LiveData per request type, so each screen observes only the result it asked for. Every
 * request method posts at most one value per call.
 */
class AdsViewModel(private val crud: CRUD, private val loginTokenIO: LoginTokenIO) {

    /**
     * First is the success message and second is the error message. Exactly one of them is
     * non-null.
     */
    val deleteAdResponseMutableData = MutableLiveData<Pair<String?, String?>?>()
    val activateAdCheckupResponseMutableData = MutableLiveData<Pair<AdActivationCheckupData?, String?>?>()
    /**
     * The Boolean says whether the request succeeded. The String is the server or fallback message
     * for either outcome.
     */
    val batchDeleteResponseMutableData = MutableLiveData<Pair<Boolean, String?>?>()
    val batchActivateResponseMutableData = MutableLiveData<Pair<Boolean, String?>?>()
    val batchArchiveResponseMutableData = MutableLiveData<Pair<Boolean, String?>?>()
    val batchRenewResponseMutableData = MutableLiveData<Pair<Boolean, String?>?>()

    fun deleteAd(adId: Int) {
        val slug = "/api/v3/publications/delete/"
        // For example, adId 42 gives "/api/v3/publications/delete/42".
        val mergedSlug = slug + adId
        // When logged out the token is null and the request still goes out without a user token.
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.delete(
            slug = mergedSlug,
            token = token,
            headerParameters = null,
            queryParameters = null,
        ) { success, error ->
            try {
                // If the callback brings neither success nor error, nothing is posted and
                // observers keep their previous value.
                when {
                    // A body that is not a JSON object, or that has no "message" string, throws
                    // here and falls through to the A21 fallback.
                    success != null -> deleteAdResponseMutableData.postValue(Pair((success.nextValue() as JSONObject).getString("message"), null))
                    error != null -> deleteAdResponseMutableData.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }

            } catch (exception: Exception) {
                Log.d("PETAR", "deleteAd A21 e : $exception")
                // The code in this message matches the Crashlytics "app_error_code" key below, so
                // a user report can be matched to its crash record.
                deleteAdResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A21]"))

                val appErrorCode = "A21"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", mergedSlug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: adId $adId")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Asks the server whether an ad can be activated. It sends an update with no body, and the
     * answer decides whether the UI confirms, redirects or proceeds.
     */
    fun activateAdCheckup(adId: Int) {
        val slug = "/api/v3/publications/$adId/activation_checkup"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null

        crud.update(
            slug = slug,
            token = token,
            headerParameters = null,
            queryParameters = null,
            bodyParams = null,
        ) { success, error ->
            try {
                when {
                    success != null -> {
                        val successJsonObject = success.nextValue() as JSONObject

                        val messageObject = successJsonObject.getJSONObject("message")
                        val contentObject = successJsonObject.getJSONObject("content")

                        val statusValue = successJsonObject.getString("status")
                        // Any status outside the three known strings becomes ERROR instead of
                        // throwing, so new server statuses still reach the observer.
                        val status = when (statusValue) {
                            "success" -> AdActivationCheckupTypeEnum.SUCCESS
                            "confirmation-required" -> AdActivationCheckupTypeEnum.CONFIRMATION_REQUIRED
                            "redirect-required" -> AdActivationCheckupTypeEnum.REDIRECT_REQUIRED
                            else -> AdActivationCheckupTypeEnum.ERROR
                        }
                        val contentData = AdActivationCheckupData(
                            status = status,
                            title = if (!messageObject.isNull("title")) messageObject.getString("title") else null,
                            body = if (!messageObject.isNull("body")) messageObject.getString("body") else null,
                            adId = contentObject.getInt("adId"),
                            isPromo = contentObject.getBoolean("isPromo"),
                        )
                        // postValue hands the value to the main thread, so this is safe from a
                        // background callback. If several posts land before dispatch, only the
                        // last one is delivered.
                        activateAdCheckupResponseMutableData.postValue(Pair(contentData, null))
                    }
                    error != null -> activateAdCheckupResponseMutableData.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "activateAdCheckup A22 e : $exception")
                activateAdCheckupResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД A22]"))

                val appErrorCode = "A22"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: adId $adId")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Sends all ids in one request. The result is a single pass or fail for the whole batch, not
     * one per id.
     */
    fun batchDelete(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/delete"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        // For example, list [3, 7] gives the body {"ids":[3,7]}. An empty list is still sent as
        // {"ids":[]}.
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            token = token,
            headerParameters = null,
            queryParameters = null,
            bodyParams = bodyParams,
        ) { success, error ->
            try {
                when {
                    // A success response whose body lacks a "message" string throws and is
                    // reported as false with code A23, even though the server accepted the
                    // request.
                    success != null -> batchDeleteResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchDeleteResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchDelete A23 e : $exception")
                batchDeleteResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A23]"))

                val appErrorCode = "A23"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    // bodyParams is logged so the crash record shows which ids were in the failed
                    // batch.
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    fun batchActivate(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/activation"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            token = token,
            headerParameters = null,
            queryParameters = null,
            bodyParams = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchActivateResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchActivateResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchActivate A24 e : $exception")
                batchActivateResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A24]"))

                val appErrorCode = "A24"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    fun batchArchive(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/archive"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            token = token,
            headerParameters = null,
            queryParameters = null,
            bodyParams = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchArchiveResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchArchiveResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchArchive A25 e : $exception")
                batchArchiveResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A25]"))

                val appErrorCode = "A25"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }

    fun batchRenew(list: ArrayList<Int>) {
        val ids = JSONArray(list)
        val slug = "/api/v3/publications/batch/renew"
        val token = if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null
        val bodyParams = JSONObject().apply { put("ids", ids) }

        crud.update(
            slug = slug,
            token = token,
            headerParameters = null,
            queryParameters = null,
            bodyParams = bodyParams,
        ) { success, error ->
            try {
                when {
                    success != null -> batchRenewResponseMutableData.postValue(Pair(true, (success.nextValue() as JSONObject).getString("message")))
                    error != null -> batchRenewResponseMutableData.postValue(Pair(false, (error.nextValue() as JSONObject).getString("message")))
                }
            } catch (exception: Exception) {
                Log.d("PETAR", "batchRenew A26 e : $exception")
                batchRenewResponseMutableData.postValue(Pair(false, "Вътрешна грешка [КОД A26]"))

                val appErrorCode = "A26"
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", appErrorCode)
                    setCustomKey("request_slug", slug)
                    log("Response success: $success")
                    log("Response error: $error")
                    log("Input Parameters: bodyParams $bodyParams")
                    recordException(exception)
                }
            }
        }
    }
}
