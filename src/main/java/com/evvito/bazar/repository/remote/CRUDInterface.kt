/*
 * Declares the remote CRUD contract: authenticate, create, multipart create, read, update and
 * delete. Every call is addressed by a slug and may carry an optional typed token and extra
 * headers. Each call returns Unit and hands its result to a callback that takes two nullable
 * JSONTokener values.
 */
package com.evvito.bazar.repository.remote

import com.github.kittinunf.fuel.core.FileDataPart
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Implementations must deliver every outcome through the callback, because no method returns a
 * value.
 */
interface CRUDInterface {
    /**
     * Email and password travel as separate parameters, not inside a JSON body as create and
     * update take them.
     */
    fun authenticate(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        email: String,
        password: String,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )

    /**
     * Query parameters and body parameters are separate nullable JSONObjects, so a call may send
     * either, both or neither.
     */
    fun create(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )

    /**
     * Files are sent as Fuel FileDataPart entries, and the other form fields are name and value
     * pairs whose values may be null.
     */
    fun createMultipartFormData(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        files: List<FileDataPart>,
        multipartParamObject: List<Pair<String, Any?>>?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )

    /**
     * Read and delete take no body, only query parameters.
     */
    fun read(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )

    fun update(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )

    fun delete(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>? = null,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    )
}
