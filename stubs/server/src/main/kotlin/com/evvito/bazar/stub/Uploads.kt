package com.evvito.bazar.stub

import com.sun.net.httpserver.HttpExchange
import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

// Uploads: files sent as the multipart part "file" are kept in memory and served back over HTTP at
// the path the reply names ("/pictures/temp/<id>.<ext>", which the app's CDNUrlBuilder turns into
// a URL on this server). A profile avatar or cover becomes the user's at once.

/** The image type of the file's first bytes (JPEG, PNG, GIF, WebP), or null. */
private fun imageType(bytes: ByteArray): Pair<String, String>? {
    fun startsWith(vararg prefix: Int) = bytes.size >= prefix.size && prefix.indices.all { bytes[it] == prefix[it].toByte() }
    return when {
        startsWith(0xFF, 0xD8, 0xFF) -> "jpg" to "image/jpeg"
        startsWith(0x89, 0x50, 0x4E, 0x47) -> "png" to "image/png"
        startsWith(0x47, 0x49, 0x46, 0x38) -> "gif" to "image/gif"
        bytes.size > 12 && String(bytes, 0, 4, UTF_8) == "RIFF" && String(bytes, 8, 4, UTF_8) == "WEBP" -> "webp" to "image/webp"
        else -> null
    }
}

/** Keeps the uploaded "file" part of the call as a [kind] upload; images only when [image]. */
private fun Call.store(kind: String, image: Boolean, guestAllowed: Boolean): StoredUpload {
    if (user == null && !(guestAllowed && guest != null)) throw ApiError(401, "Моля, влезте в профила си.")
    val file = files["file"]?.firstOrNull() ?: throw ApiError(422, "Липсва файл.")
    if (file.bytes.isEmpty()) throw ApiError(422, "Файлът е празен.")
    val max = state.settings.getLong("maxUploadBytes")
    if (file.bytes.size > max) throw ApiError(413, "Файлът е по-голям от ${max / 1024 / 1024} MB.")
    val type = imageType(file.bytes)
    if (image && type == null) throw ApiError(415, "Файлът не е снимка (JPEG, PNG, GIF или WebP).")
    val extension = type?.first ?: file.fileName.substringAfterLast('.', "bin").lowercase().filter { it.isLetterOrDigit() }.take(5)
    val path = "/pictures/temp/${UUID.randomUUID()}.$extension"
    val stored = StoredUpload(path, user?.id, UploadedFile(file.fileName, type?.second ?: file.contentType, file.bytes), kind)
    state.uploads[path] = stored
    return stored
}

fun Routes.uploads(state: State) {

    post("/api/v3/upload/publication_image") { call -> json("name" to call.store("publication_image", true, false).path) }
    post("/api/v3/upload/message_file") { call -> json("name" to call.store("message_file", false, false).path) }
    post("/api/v3/upload/contacts_file") { call -> json("name" to call.store("contacts_file", false, true).path) }

    post("/api/v3/upload/profile_avatar") { call ->
        val stored = call.store("profile_avatar", true, false)
        call.requireUser().avatar = stored.path
        json("name" to stored.path)
    }

    post("/api/v3/upload/profile_cover") { call ->
        val stored = call.store("profile_cover", true, false)
        call.requireUser().cover = stored.path
        json("name" to stored.path)
    }
}

/** Answers GET /pictures/temp/… with the uploaded file kept at that path. */
fun serveUpload(state: State, exchange: HttpExchange) {
    val upload = synchronized(state) { state.uploads[exchange.requestURI.path] }
    exchange.use {
        if (upload == null || exchange.requestMethod.uppercase() != "GET") {
            val out = message("Няма такъв файл.").toString().toByteArray(UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(404, out.size.toLong())
            exchange.responseBody.write(out)
        } else {
            exchange.responseHeaders.add("Content-Type", upload.file.contentType ?: "application/octet-stream")
            exchange.sendResponseHeaders(200, upload.file.bytes.size.toLong())
            exchange.responseBody.write(upload.file.bytes)
        }
    }
}
