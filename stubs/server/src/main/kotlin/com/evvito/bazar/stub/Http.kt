package com.evvito.bazar.stub

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64

/** An error reply: a non-2xx status and a JSON body with "message" plus any [extra] keys. */
class ApiError(val status: Int, message: String, val extra: JSONObject = JSONObject()) : Exception(message)

/** A file part of a multipart/form-data request. */
class UploadedFile(val fileName: String, val contentType: String?, val bytes: ByteArray)

/**
 * The request's parameters, from the query string, a JSON body, a form body and multipart fields
 * alike, in one view. A key sent as `name[]` (an array, the key repeated) is filed under `name`;
 * a JSON array is filed as its elements.
 */
class Params {
    private val values = LinkedHashMap<String, MutableList<Any?>>()

    fun add(key: String, value: Any?) {
        val name = key.removeSuffix("[]")
        val list = values.getOrPut(name) { mutableListOf() }
        if (value is JSONArray) for (i in 0 until value.length()) list.add(value.opt(i)) else list.add(value)
    }

    fun has(key: String) = values[key]?.any { it != null && it != JSONObject.NULL } == true
    fun keys(): Set<String> = values.keys
    fun raw(key: String): Any? = values[key]?.firstOrNull()?.takeIf { it != JSONObject.NULL }
    fun list(key: String): List<Any?> = values[key] ?: emptyList()
    fun string(key: String): String? = raw(key)?.toString()
    fun strings(key: String): List<String> = list(key).filter { it != null && it != JSONObject.NULL }.map { it.toString() }
    fun int(key: String): Int? = when (val v = raw(key)) {
        is Number -> v.toInt()
        else -> v?.toString()?.trim()?.toIntOrNull()
    }
    fun ints(key: String): List<Int> = strings(key).mapNotNull { it.trim().toDoubleOrNull()?.toInt() }
    fun double(key: String): Double? = when (val v = raw(key)) {
        is Number -> v.toDouble()
        else -> v?.toString()?.trim()?.replace(',', '.')?.toDoubleOrNull()
    }
    fun bool(key: String): Boolean? = when (val v = raw(key)) {
        null -> null
        is Boolean -> v
        is Number -> v.toInt() != 0
        else -> when (v.toString().trim().lowercase()) {
            "true", "1", "on", "yes" -> true
            "false", "0", "off", "no", "" -> false
            else -> null
        }
    }

    override fun toString() = values.toString()
}

/** One request as the handlers see it. */
class Call(
    val state: State,
    val method: String,
    val path: String,
    private val exchange: HttpExchange,
    val params: Params,
    val files: Map<String, List<UploadedFile>>,
) {
    /** Values of the path pattern's `{name}` segments. */
    var pathParams: Map<String, String> = emptyMap()
        internal set

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The token of "Authorization: Bearer <token>", if sent. */
    val bearerToken: String? get() = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    /** email and password of "Authorization: Basic …", if sent. */
    val basicCredentials: Pair<String, String>?
        get() {
            val value = header("Authorization")?.takeIf { it.startsWith("Basic ", ignoreCase = true) } ?: return null
            val decoded = try { String(Base64.getDecoder().decode(value.substring(6).trim()), UTF_8) } catch (e: IllegalArgumentException) { return null }
            val colon = decoded.indexOf(':')
            return if (colon < 0) null else decoded.substring(0, colon) to decoded.substring(colon + 1)
        }

    /** The logged-in user the bearer token names, or null. */
    val user: User? get() = bearerToken?.let { state.userByToken(it) }

    /** The guest id of the "Guest-Token" header, if the server issued it. */
    val guest: String? get() = header("Guest-Token")?.trim()?.takeIf { it in state.guests }

    fun requireUser(): User = user ?: throw ApiError(401, "Моля, влезте в профила си.")

    fun pathInt(name: String): Int = pathParams[name]?.toIntOrNull() ?: throw ApiError(404, "Няма такъв запис.")

    /** Key of whoever makes the call (a user or a known guest), for data kept per visitor. */
    val visitorKey: String? get() = user?.let { "user:${it.id}" } ?: guest?.let { "guest:$it" }
}

typealias Handler = (Call) -> JSONObject

/** Path patterns (`/api/v3/publications/{id}`) per HTTP method. */
class Routes {
    private class Route(val method: String, val segments: List<String>, val handler: Handler)

    private val routes = mutableListOf<Route>()

    private fun add(method: String, pattern: String, handler: Handler) {
        routes.add(Route(method, split(pattern), handler))
    }

    fun get(pattern: String, handler: Handler) = add("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = add("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = add("PUT", pattern, handler)
    fun delete(pattern: String, handler: Handler) = add("DELETE", pattern, handler)

    private fun split(path: String) = path.trim('/').split('/').filter { it.isNotEmpty() }

    private fun match(route: Route, segments: List<String>): Map<String, String>? {
        if (route.segments.size != segments.size) return null
        val values = HashMap<String, String>()
        for ((pattern, segment) in route.segments.zip(segments)) {
            if (pattern.startsWith("{") && pattern.endsWith("}")) values[pattern.substring(1, pattern.length - 1)] = segment
            else if (pattern != segment) return null
        }
        return values
    }

    fun handle(call: Call): JSONObject {
        val segments = split(call.path)
        val matching = routes.mapNotNull { route -> match(route, segments)?.let { route to it } }
        val (route, values) = matching.firstOrNull { it.first.method == call.method }
            ?: if (matching.isEmpty()) throw ApiError(404, "Няма такъв адрес в API: ${call.method} ${call.path}")
            else throw ApiError(405, "Адресът ${call.path} не приема ${call.method}.")
        call.pathParams = values
        return route.handler(call)
    }
}

internal fun parseForm(text: String?, params: Params) {
    if (text.isNullOrEmpty()) return
    for (pair in text.split('&')) {
        if (pair.isEmpty()) continue
        val eq = pair.indexOf('=')
        val key = URLDecoder.decode(if (eq < 0) pair else pair.substring(0, eq), UTF_8)
        val value = if (eq < 0) "" else URLDecoder.decode(pair.substring(eq + 1), UTF_8)
        params.add(key, value)
    }
}

internal fun parseJson(body: String, params: Params) {
    val json = JSONObject(body)
    for (key in json.keys()) params.add(key, json.get(key))
}

/** Splits a multipart/form-data body into name/value fields and file parts. */
internal fun parseMultipart(body: ByteArray, boundary: String, params: Params, files: MutableMap<String, MutableList<UploadedFile>>) {
    // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
    val text = String(body, ISO_8859_1)
    for (part in text.split("--$boundary").drop(1)) {
        if (part.startsWith("--")) break
        val headerEnd = part.indexOf("\r\n\r\n")
        if (headerEnd < 0) continue
        val headers = part.substring(0, headerEnd).trim().lines()
        val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: continue
        val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
        val fileName = Regex("""\bfilename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        val contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
        val bytes = content.toByteArray(ISO_8859_1)
        if (fileName != null) files.getOrPut(name) { mutableListOf() }.add(UploadedFile(fileName, contentType, bytes))
        else params.add(String(name.toByteArray(ISO_8859_1), UTF_8), String(bytes, UTF_8))
    }
}

/** Builds a JSON object from pairs, writing a Kotlin null as JSON null. */
fun json(vararg pairs: Pair<String, Any?>): JSONObject {
    val json = JSONObject()
    for ((key, value) in pairs) json.put(key, value ?: JSONObject.NULL)
    return json
}

fun message(text: String) = json("message" to text)
