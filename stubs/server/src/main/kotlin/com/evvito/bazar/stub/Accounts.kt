package com.evvito.bazar.stub

import org.json.JSONObject
import java.time.format.DateTimeFormatter

// Accounts: log in and out, session status, guest ids, registration and its confirmation,
// forgotten password, e-mail reconfirmation, telephone confirmation, push registrations,
// online status. Codes the real server would mail or text are kept in State.sentCodes.

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private const val MIN_PASSWORD_LENGTH = 6

/** The reply of /api/v3/users/current. */
fun currentUserJson(user: User) = json(
    "id" to user.id,
    "email" to user.email,
    "name" to user.name,
    "phone" to user.phone,
    "avatar" to user.avatar,
    "cover" to user.cover,
    "isPremium" to user.isPremium,
    "hasAcceptedTermsAndConditions" to user.hasAcceptedTermsAndConditions,
    "confirmedPhone" to user.confirmedPhone,
)

private fun formErrors(message: String, errors: Map<String, String>): Nothing =
    throw ApiError(422, message, json("errors" to JSONObject(errors)))

/** Password rules shared by registration and password changes; errors keyed by the two field names. */
private fun passwordErrors(password: String, repeat: String, passwordKey: String, repeatKey: String): Map<String, String> {
    val errors = LinkedHashMap<String, String>()
    if (password.length < MIN_PASSWORD_LENGTH) errors[passwordKey] = "Паролата трябва да е поне $MIN_PASSWORD_LENGTH символа."
    if (repeat != password) errors[repeatKey] = "Паролите не съвпадат."
    return errors
}

/** Bulgarian mobile or landline number, given as 0… or +359…; answered as 0…, or null if not one. */
internal fun normalizePhone(text: String): String? {
    val plain = text.replace(Regex("[\\s()/-]"), "")
    val national = when {
        plain.startsWith("+359") -> "0" + plain.substring(4)
        plain.startsWith("00359") -> "0" + plain.substring(5)
        else -> plain
    }
    return national.takeIf { Regex("^0\\d{8,9}$").matches(it) }
}

fun Routes.accounts(state: State) {

    // --- authentication ---

    post("/api/v3/authentication/login") { call ->
        val (email, password) = call.basicCredentials ?: throw ApiError(401, "Моля, въведете имейл и парола.")
        val user = state.userByEmail(email)?.takeIf { it.password == password }
            ?: throw ApiError(401, "Грешен имейл или парола.")
        if (!user.confirmed) throw ApiError(403, "Профилът ви още не е потвърден. Отворете линка от имейла, който ви изпратихме при регистрацията.")
        if (user.deactivated) throw ApiError(403, "Профилът ви е деактивиран.", json("reactivationAllowed" to true))
        user.lastPresence = state.now()
        json("token" to state.newSession(user), "message" to "Влязохте успешно.")
    }

    // Both Google routes refuse every request with 503 without reading it, so unlike a server that
    // checks the Google profile, this stub never signs anyone in through Google.
    val googleRefusal: Handler = {
        throw ApiError(503, "Вход с Google не е възможен тук: профил в Google не може да бъде проверен.")
    }
    post("/api/v3/authentication/google", googleRefusal)
    post("/api/v3/authentication/google_login", googleRefusal)

    get("/api/v3/authentication/logout") { call ->
        val token = call.bearerToken
        val user = call.requireUser()
        state.sessions.remove(token)
        if (state.sessions.values.none { it == user.id }) user.isOnline = false
        message("Излязохте от профила си.")
    }

    get("/api/v3/authentication/status") { call -> json("status" to (call.user != null)) }

    // --- visitors and the current user ---

    get("/api/v3/users/generate_guest_uuid") { json("uuid" to state.newGuest()) }

    get("/api/v3/users/current") { call -> currentUserJson(call.requireUser()) }

    put("/api/v3/users/online_status/activate") { call ->
        val user = call.requireUser()
        user.isOnline = true
        user.lastPresence = state.now()
        json("status" to true)
    }

    delete("/api/v3/users/online_status/deactivate") { call ->
        val user = call.requireUser()
        user.isOnline = false
        user.lastPresence = state.now()
        json("status" to false)
    }

    // --- registration ---

    post("/api/v3/users/register") { call ->
        val p = call.params
        val email = p.string("email")?.trim().orEmpty()
        val password = p.string("password").orEmpty()
        val errors = LinkedHashMap<String, String>()
        when {
            email.isEmpty() -> errors["email"] = "Моля, въведете имейл адрес."
            !EMAIL.matches(email) -> errors["email"] = "Моля, въведете валиден имейл адрес."
            state.userByEmail(email) != null -> errors["email"] = "Вече има профил с този имейл адрес."
        }
        errors.putAll(passwordErrors(password, p.string("password_repeat").orEmpty(), "password", "password_repeat"))
        if (p.bool("terms_and_conditions") != true) errors["terms_and_conditions"] = "Трябва да приемете общите условия."
        if (errors.isNotEmpty()) formErrors("Моля, поправете грешките във формата.", errors)
        val user = state.addUser(email, password)
        state.sendCode(user.email, "registration", user.id)
        message("Регистрацията е успешна. Изпратихме ви имейл с линк за потвърждение на профила.")
    }

    put("/api/v3_1_0/users/confirm_registration") { call ->
        val invalid = ApiError(404, "Линкът за потвърждение е невалиден.")
        val user = call.params.int("user_id")?.let { state.users[it] } ?: throw invalid
        if (user.confirmed) throw ApiError(409, "Профилът вече е потвърден. Можете да влезете.")
        val code = state.findCode("registration", user.id, call.params.string("rand").orEmpty()) ?: throw invalid
        code.used = true
        user.confirmed = true
        message("Профилът ви е потвърден. Вече можете да влезете.")
    }

    // --- forgotten password ---

    put("/api/v3/users/forgotten_password") { call ->
        val email = call.params.string("email")?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(422, "Моля, въведете имейл адрес.")
        val user = state.userByEmail(email) ?: throw ApiError(404, "Няма профил с този имейл адрес.")
        state.sendCode(user.email, "forgotten_password", user.id)
        message("Изпратихме ви имейл с линк за смяна на паролата.")
    }

    // The e-mail's link opens the new-password screen, which first asks whose link it is.
    get("/api/v3/users/email_reveal") { call ->
        val invalid = ApiError(404, "Линкът за смяна на паролата е невалиден или вече е използван.")
        val user = call.params.int("id")?.let { state.users[it] } ?: throw invalid
        state.findCode("forgotten_password", user.id, call.params.string("hash").orEmpty()) ?: throw invalid
        json("email" to user.email)
    }

    put("/api/v3/users/change_forgotten_password") { call ->
        val p = call.params
        val invalid = ApiError(404, "Линкът за смяна на паролата е невалиден или вече е използван.")
        val user = p.int("id")?.let { state.users[it] }?.takeIf { it.email.equals(p.string("email")?.trim(), ignoreCase = true) }
            ?: throw invalid
        val code = state.findCode("forgotten_password", user.id, p.string("rand").orEmpty()) ?: throw invalid
        val password = p.string("new_password").orEmpty()
        val errors = passwordErrors(password, p.string("new_password_repeat").orEmpty(), "new_password", "new_password_repeat")
        if (errors.isNotEmpty()) formErrors("Моля, поправете грешките във формата.", errors)
        code.used = true
        user.password = password
        message("Паролата ви е сменена. Вече можете да влезете с новата парола.")
    }

    // --- e-mail reconfirmation ---

    get("/api/v3/users/reconfirm_email_checker") { call ->
        val deadline = call.user?.emailReconfirmationDeadline
        json(
            "toDisplay" to (deadline != null),
            "isDelayAllowed" to (deadline != null && state.now().isBefore(deadline)),
            "formattedDeadline" to (deadline?.let { DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(state.zone).format(it) } ?: ""),
        )
    }

    put("/api/v3/users/reconfirm_email") { call ->
        val user = call.requireUser()
        if (user.emailReconfirmationDeadline == null) throw ApiError(409, "Имейл адресът ви вече е потвърден.")
        state.sendCode(user.email, "reconfirm_email", user.id)
        message("Изпратихме ви имейл с линк за потвърждение на адреса.")
    }

    get("/api/v3/users/reconfirm_email_confirmation") { call ->
        val invalid = ApiError(404, "Линкът за потвърждение е невалиден или вече е използван.")
        val user = call.params.int("user_id")?.let { state.users[it] } ?: throw invalid
        val code = state.findCode("reconfirm_email", user.id, call.params.string("rand").orEmpty()) ?: throw invalid
        code.used = true
        user.emailReconfirmationDeadline = null
        message("Имейл адресът ви е потвърден.")
    }

    // --- telephone confirmation ---

    post("/api/v3/users/telephone/request") { call ->
        val user = call.requireUser()
        val phone = normalizePhone(call.params.string("telephone").orEmpty())
            ?: throw ApiError(422, "Моля, въведете валиден телефонен номер.")
        user.pendingPhone = phone
        state.sendCode(phone, "telephone", user.id, state.digits(4))
        message("Изпратихме SMS с код за потвърждение на $phone.")
    }

    put("/api/v3/users/telephone/confirmation") { call ->
        val user = call.requireUser()
        val phone = user.pendingPhone ?: throw ApiError(409, "Първо поискайте код за потвърждение на телефона.")
        val code = state.sentCodes.lastOrNull { it.kind == "telephone" && it.userId == user.id && it.to == phone && !it.used }
        if (code == null || code.code != call.params.string("code")?.trim()) throw ApiError(422, "Грешен код за потвърждение.")
        code.used = true
        user.pendingPhone = null
        user.phone = phone
        user.confirmedPhone = phone
        user.confirmedPhoneAt = state.now()
        message("Телефонният ви номер е потвърден.")
    }

    // --- push notifications ---

    post("/api/v3/users/notifications/register_push_notification") { call ->
        val id = call.params.string("registration_id")?.trim().orEmpty()
        if (id.isEmpty()) throw ApiError(422, "Липсва идентификатор на устройството.")
        val registration = state.pushRegistrations.getOrPut(id) {
            PushRegistration(id, call.params.string("carrier") ?: "fcm", null, emptyList())
        }
        registration.userId = call.user?.id
        registration.subscriptions = call.params.strings("subscriptions")
        message("Известията за това устройство са включени.")
    }

    val deregister: Handler = { call ->
        state.pushRegistrations.remove(call.params.string("registration_id")?.trim().orEmpty())
            ?: throw ApiError(404, "Устройството не е регистрирано за известия.")
        message("Известията за това устройство са изключени.")
    }
    delete("/api/v3_1_0/users/notifications/deregister_push_notification", deregister)
    delete("/api/v3/users/notifications/deregister_push_notification", deregister)
}
