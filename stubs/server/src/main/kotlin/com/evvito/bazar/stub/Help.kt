package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject

// Help: the contact details (a setting of the server) and the contact form, whose messages are
// kept in State.helpMessages with the files attached through /api/v3/upload/contacts_file.

private val CONTACT_EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun Routes.help(state: State) {

    get("/api/v3/help/contact_details") {
        json("content" to (state.settings.optJSONArray("contactDetails") ?: JSONArray()))
    }

    val contact: Handler = { call ->
        val p = call.params
        val errors = LinkedHashMap<String, String>()
        val name = p.string("name")?.trim().orEmpty()
        val email = p.string("email")?.trim().orEmpty()
        val text = p.string("message")?.trim().orEmpty()
        if (name.isEmpty()) errors["name"] = "Моля, въведете името си."
        when {
            email.isEmpty() -> errors["email"] = "Моля, въведете имейл адрес."
            !CONTACT_EMAIL.matches(email) -> errors["email"] = "Моля, въведете валиден имейл адрес."
        }
        if (text.isEmpty()) errors["message"] = "Моля, напишете съобщение."
        if (errors.isNotEmpty()) throw ApiError(422, errors.values.first(), json("errors" to JSONObject(errors)))
        val files = JSONArray()
        for (item in p.list("pics")) {
            val file = item as? org.json.JSONObject ?: throw ApiError(422, "Невалиден прикачен файл.")
            val upload = state.uploads[file.optString("path")]?.takeIf { it.kind == "contacts_file" }
                ?: throw ApiError(404, "Прикаченият файл ${file.optString("name")} не е качен.")
            files.put(json("name" to file.optString("name").ifEmpty { upload.file.fileName }, "path" to upload.path))
        }
        state.helpMessages.add(json(
            "name" to name,
            "email" to email,
            "phone" to p.string("phone")?.trim()?.ifEmpty { null },
            "message" to text,
            "type" to p.string("type"),
            "files" to files,
            "metadata" to call.header("metadata"),
            "from" to call.visitorKey,
            "receivedAt" to state.now().toString(),
        ))
        message("Благодарим ви! Съобщението е изпратено и ще ви отговорим на $email.")
    }
    post("/api/v3_0_1/help/contact", contact)
    post("/api/v3/help/contact", contact)
}
