/*
 * Each public method builds a Fuel request for its HTTP verb and passes it to send, which adds the
 * token and extra headers, runs it and splits the reply between the callback's two arguments.
 * Query values go through params, and POST and PUT bodies through withBody as JSON. The class
 * keeps no state between calls, and the callback always gets exactly one non-null argument.
 */
package com.evvito.bazar.repository.remote

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.authentication
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Sends the requests of CRUD over HTTP with Fuel, on the calling thread. The API's base URL is the
 * system property "bazar.api.url". A user's token travels as "Authorization: Bearer <token>", a
 * guest's as the "Guest-Token" header. A 2xx reply goes to the callback's first argument, any other
 * to the second; a reply with no body gives a JSON error with "message".
 */
class FuelCRUD {

    /**
     * The slug is appended as it stands, so "/ads" gives the base plus "/ads"; the property is
     * read on every call, with a fixed host when it is unset.
     */
    private fun url(slug: String) = System.getProperty("bazar.api.url", "https://classifieds.example") + slug

    // An array value is sent as the key repeated once per element, e.g. "ids[]=1&ids[]=2".
    private fun params(queryParamsObject: JSONObject?): List<Pair<String, Any?>> =
        queryParamsObject?.keys()?.asSequence()?.flatMap { key ->
            when (val value = queryParamsObject.get(key)) {
                is JSONArray -> (0 until value.length()).map { key to value.get(it) }
                else -> listOf(key to value)
            }
        }?.toList() ?: emptyList()

    private fun send(
        request: Request,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) {
        // A null tokenObject adds no token header.
        when (tokenObject?.first) {
            CRUDTokenTypeEnum.USER -> request.header("Authorization", "Bearer ${tokenObject.second}")
            CRUDTokenTypeEnum.GUEST -> request.header("Guest-Token", tokenObject.second)
            null -> {}
        }
        // Extra headers are applied after the token header, one call per entry.
        additionalHeaders?.forEach { (name, value) -> request.header(name, value) }

        // This blocks until the reply arrives or the request fails.
        val (_, response, result) = request.responseString()
        // On a failed result the body is rebuilt from the raw response bytes, so an error reply's
        // own JSON still reaches the callback.
        val body = result.fold({ it }, { String(response.data) })
        // The status code, not the result, chooses the branch.
        if (response.statusCode in 200..299) {
            callback(JSONTokener(body), null)
        } else {
            // The message is only used when the body is blank: a successful result with a non-2xx
            // status gives "HTTP <code>", and a failure gives its own message or that same
            // fallback, e.g. {"message":"HTTP 404"}.
            val message = result.fold({ "HTTP ${response.statusCode}" }, { it.message ?: "HTTP ${response.statusCode}" })
            // A body of only whitespace also gets the generated JSON.
            callback(null, JSONTokener(body.ifBlank { JSONObject().put("message", message).toString() }))
        }
    }

    /**
     * The email and password are sent as HTTP Basic credentials on a POST.
     */
    fun authenticate(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        email: String,
        password: String,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(Fuel.post(url(slug)).authentication().basic(email, password), tokenObject, additionalHeaders, callback)

    /**
     * For GET, the flattened query pairs are placed in the URL.
     */
    fun read(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(Fuel.get(url(slug), params(queryParamsObject)), tokenObject, additionalHeaders, callback)

    /**
     * A null body is sent as "{}".
     */
    fun create(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(withBody(Method.POST, slug, queryParamsObject, bodyParamsObject), tokenObject, additionalHeaders, callback)

    /**
     * Same as create but with PUT.
     */
    fun update(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        bodyParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(withBody(Method.PUT, slug, queryParamsObject, bodyParamsObject), tokenObject, additionalHeaders, callback)

    /**
     * DELETE carries query pairs only and no body.
     */
    fun delete(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        queryParamsObject: JSONObject?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(Fuel.delete(url(slug), params(queryParamsObject)), tokenObject, additionalHeaders, callback)

    /**
     * The pairs become form fields and every file is added as its own part of one multipart POST.
     */
    fun createMultipartFormData(
        slug: String,
        tokenObject: Pair<CRUDTokenTypeEnum, String>?,
        additionalHeaders: HashMap<String, String>?,
        files: List<FileDataPart>,
        multipartParamObject: List<Pair<String, Any?>>?,
        callback: (JSONTokener?, JSONTokener?) -> Unit
    ) = send(Fuel.upload(url(slug), Method.POST, multipartParamObject).add(*files.toTypedArray()), tokenObject, additionalHeaders, callback)

    /**
     * Query pairs still go in the URL, while the body is the JSON text of the object.
     */
    private fun withBody(method: Method, slug: String, queryParamsObject: JSONObject?, bodyParamsObject: JSONObject?): Request =
        Fuel.request(method, url(slug), params(queryParamsObject)).jsonBody((bodyParamsObject ?: JSONObject()).toString())
}
