/*
 * Runs each FuelCRUD request behind a connectivity check, so authenticate, read, create, update,
 * delete and multipart upload all share one asynchronous path. Every method launches a coroutine
 * on Dispatchers.IO and asks NetworkUtilities, through its retry helper, whether the network is
 * available. It then either forwards all arguments unchanged to the matching FuelCRUD method or
 * calls the callback itself with a fixed error. The class keeps no per-request state; every call
 * shares the FuelCRUD instance, the NetworkUtilities instance and the two retry constants.
 */
package com.evvito.bazar.repository.remote

import android.content.Context
import com.github.kittinunf.fuel.core.FileDataPart
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.utils.NetworkUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Implements CRUDInterface; the Context is used only to build NetworkUtilities.
 */
class CRUD(context: Context) : CRUDInterface {

    /**
     * One FuelCRUD instance is shared by every request made through this object; the HTTP work for
     * an available network goes through it.
     */
    private val crud = FuelCRUD()
    /**
     * Public, so callers can reuse the same connectivity helper that gates these requests.
     */
    val networkUtilities = NetworkUtilities(context = context)
    /**
     * Passed with DELAY_TIME to retryTaskInTheBackground in every method, so changing either one
     * changes how long each request waits before it is sent or rejected.
     */
    private val RETRIES_COUNT = 3
    private val DELAY_TIME: Long = 1000

    /**
     * Returns at once; the result arrives later through callback from the coroutine, not on the
     * calling thread. Email and password are forwarded to FuelCRUD.authenticate unchanged.
     */
    override fun authenticate(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        email: String,
        password: String,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        // A new scope is built for each call and the Job from launch is discarded, so nothing in
        // this class can cancel a request once started.
        CoroutineScope(Dispatchers.IO).launch {
            // The check runs inside the coroutine because the retry helper is called from it; a
            // check that keeps failing delays the error callback by the retries and delays set
            // above.
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.authenticate(slug, tokenObject, additionalHeaders, email, password, callback)
            } else {
                // In the offline case the first argument is null and the second holds a JSON
                // object with a single "message" key, a Bulgarian notice about a missing or weak
                // connection. This call runs on an IO thread, so any UI work in the callback must
                // move to the main thread.
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }

    /**
     * Same check-then-forward flow as authenticate; a null queryParamsObject is forwarded as is.
     */
    override fun read(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.read(slug, tokenObject, additionalHeaders, queryParamsObject, callback)
            } else {
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }

    /**
     * Like read, but also forwards bodyParamsObject, which may be null.
     */
    override fun create(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.create(slug, tokenObject, additionalHeaders, queryParamsObject, bodyParamsObject, callback)
            } else {
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }

    /**
     * Same arguments and flow as create; only the FuelCRUD method called differs.
     */
    override fun update(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.update(slug, tokenObject, additionalHeaders, queryParamsObject, bodyParamsObject, callback)
            } else {
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }

    /**
     * Same arguments and flow as read, forwarded to FuelCRUD.delete.
     */
    override fun delete(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.delete(slug, tokenObject, additionalHeaders, queryParamsObject, callback)
            } else {
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }

    /**
     * files cannot be null but may be empty; it goes to FuelCRUD.createMultipartFormData together
     * with the optional list of name/value pairs, without any checks here.
     */
    override fun createMultipartFormData(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        files: List<FileDataPart>,
        multipartParamObject: List<Pair<String, Any?>>?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val isNetworkAvailable = networkUtilities.retryTaskInTheBackground(RETRIES_COUNT, DELAY_TIME) {
                networkUtilities.isNetworkAvailable()
            }
            if (isNetworkAvailable) {
                crud.createMultipartFormData(slug, tokenObject, additionalHeaders, files, multipartParamObject, callback)
            } else {
                callback(
                    null,
                    JSONTokener("{ \"message\": \"Липсваща или слаба интернет връзка.\" }")
                )
            }
        }
    }


}
