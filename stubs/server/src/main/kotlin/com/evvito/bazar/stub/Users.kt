package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeFormatter

// Users beyond the account calls of Accounts.kt: the profile and its settings (type, store
// domain, alias, phones, website, slogan, location, what is public), e-mail and password changes,
// notification settings, deactivation, reactivation and deletion (each confirmed by a code the
// server keeps in State.sentCodes, as if mailed), another user's public profile, and the stores.

private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
private val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val DOMAIN_PATTERN = Regex("^[a-z0-9][a-z0-9-]{1,28}[a-z0-9]$")
private val WEBSITE_PATTERN = Regex("^(https?://)?[\\p{L}0-9-]+(\\.[\\p{L}0-9-]+)+(/\\S*)?$", RegexOption.IGNORE_CASE)
private const val PASSWORD_MIN_LENGTH = 6
/** The store domain and the user type may each be changed once in this many days. */
private const val CHANGE_INTERVAL_DAYS = 30L
private const val STORES_PAGE_SIZE = 21

/** Notification settings: the keys /notifications/view answers, the keys /update takes, and the default. */
private val NOTIFICATIONS = listOf(
    Triple("messageNotificationMobile", "message_notification_mobile", true),
    Triple("messageNotificationEmail", "message_notification_email", true),
    Triple("adminMessageNotificationMobile", "admin_message_notification_mobile", true),
    Triple("adminMessageNotificationEmail", "admin_message_notification_email", true),
    Triple("filterNotificationMobile", "filter_notification_mobile", true),
    Triple("filterNotificationEmail", "filter_notification_email", true),
    Triple("adNotificationMobile", "ad_notification_mobile", true),
    Triple("adNotificationEmail", "ad_notification_email", true),
    Triple("newAdNotificationEmail", "new_ad_notification_email", true),
    Triple("newDeviceLoginNotificationEmail", "new_device_login_notification_email", true),
    Triple("expiredAdMessageSubscription", "expired_ad_message_subscription", true),
    Triple("promotionsSubscription", "promotions_subscription", false),
    Triple("receiveSMS", "receive_sms", false),
)

private fun fieldErrors(message: String, errors: Map<String, String>): Nothing =
    throw ApiError(422, message, json("errors" to JSONObject(errors)))

private fun State.changeAllowed(changedAt: Instant?) =
    changedAt == null || changedAt.isBefore(now().minus(Duration.ofDays(CHANGE_INTERVAL_DAYS)))

/** The region of the user's location: the one chosen with it, else the city's. */
private fun State.regionOf(user: User): Int? = user.regionId ?: user.cityId?.let { cities[it]?.region?.id }

/** Ends every session of the user but [keep]. */
private fun State.endSessions(user: User, keep: String? = null) {
    sessions.entries.removeIf { it.value == user.id && it.key != keep }
    if (keep == null) user.isOnline = false
}

/** The user's code of [kind] named by the link's user_id and rand, else 404. */
private fun Call.linkCode(kind: String, invalid: String): Pair<User, SentCode> {
    val user = params.int("user_id")?.let { state.users[it] } ?: throw ApiError(404, invalid)
    val code = state.findCode(kind, user.id, params.string("rand").orEmpty()) ?: throw ApiError(404, invalid)
    return user to code
}

/** Whether the user answers most first messages of buyers within an hour. */
private fun State.isRespondingFast(user: User): Boolean {
    val asked = conversations.values.filter { it.sellerId == user.id && it.messages.firstOrNull()?.senderId != user.id }
    if (asked.isEmpty()) return false
    val fast = asked.count { conversation ->
        val question = conversation.messages.first()
        val answer = conversation.messages.firstOrNull { it.senderId == user.id } ?: return@count false
        Duration.between(question.sentAt, answer.sentAt) <= Duration.ofHours(1)
    }
    return fast * 2 >= asked.size
}

/** Another user's public profile as /api/v3/users/{id} answers it, seen by [visitor]. */
private fun State.publicUserJson(user: User, viewer: User?, visitor: String?): JSONObject {
    val active = ads.values.filter { it.userId == user.id && it.status == 1 }
    return json(
        "id" to user.id,
        "name" to user.name.ifEmpty { user.email.substringBefore('@') },
        "premium" to user.isPremium,
        "avatar" to user.avatar.ifEmpty { null },
        "wallpaper" to user.cover.ifEmpty { null },
        "isOnline" to (user.isOnline && user.isOnlineStatusPublic),
        "mainPhoneNumber" to user.phone.ifEmpty { null },
        "secondaryPhoneNumber" to user.secondaryPhone,
        "website" to user.website,
        "slogan" to user.slogan,
        // Nobody rates anyone here, so a public rating has no value yet.
        "rating" to null,
        "lastPresence" to user.lastPresence?.takeIf { user.isOnlineStatusPublic }?.let { DATE_TIME.withZone(zone).format(it) },
        "createdAt" to DATE.withZone(zone).format(user.createdAt),
        "adsCount" to active.size,
        "isMakingDeliveries" to active.any { it.deliveryAllowed },
        "isRespondingFast" to isRespondingFast(user),
        // null when the visitor does not keep the user among the favourites (UserProfileDataHandler reads any id as kept).
        "subscriptionId" to userFavouriteId(visitor, user.id),
        "isBlocked" to (viewer != null && isBlocked(user.id, viewer.id)),
        "userUrl" to "/user/${user.id}",
    )
}

/** Stores: merchants with active ads (in the category's subtree, if given) whose name has the words of [query]. */
private fun State.stores(categoryId: Int?, query: String?): List<Pair<User, Int>> {
    val categoryIds = categoryId?.takeIf { it != rootCategory.id }?.let { categories[it]?.subtree()?.map { c -> c.id }?.toSet() }
    return users.values
        .filter { it.type == 2 && !it.deleted && !it.deactivated && (query.isNullOrBlank() || textMatches(it.name, query)) }
        .map { user -> user to ads.values.count { it.userId == user.id && it.status == 1 && (categoryIds == null || it.categoryId in categoryIds) } }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<User, Int>> { it.second }.thenBy { it.first.id })
}

fun Routes.users(state: State) {

    // --- profile ---

    get("/api/v3/users/profile/view") { call ->
        val user = call.requireUser()
        json("profile" to json(
            "confirmedTelephone" to user.confirmedPhone,
            "confirmedTelephoneDate" to user.confirmedPhone?.let { DATE.withZone(state.zone).format(user.confirmedPhoneAt ?: user.createdAt) },
            "type" to user.type,
            "name" to user.name,
            "domain" to user.domain,
            "isRatingPublic" to user.isRatingPublic,
            "isOnlineStatusPublic" to user.isOnlineStatusPublic,
            "appendWatermarkToImages" to user.appendWatermarkToImages,
            "mainPhoneNumber" to user.phone.ifEmpty { null },
            "secondaryPhoneNumber" to user.secondaryPhone,
            "website" to user.website,
            // 0 for a location not chosen.
            "regionId" to (state.regionOf(user) ?: 0),
            "cityId" to (user.cityId ?: 0),
            "placeId" to (user.districtId ?: 0),
            "slogan" to user.slogan,
            "email" to user.email,
        ))
    }

    get("/api/v3/users/profile/allow_domain_change_checker") { call ->
        json("status" to state.changeAllowed(call.requireUser().domainChangedAt))
    }

    get("/api/v3/users/profile/allow_type_change_checker") { call ->
        json("status" to state.changeAllowed(call.requireUser().typeChangedAt))
    }

    put("/api/v3/users/profile/update") { call ->
        val user = call.requireUser()
        val p = call.params
        val errors = LinkedHashMap<String, String>()
        val type = p.int("type") ?: user.type
        if (type !in setOf(1, 2)) throw ApiError(422, "Непознат вид профил.")
        if (type != user.type && !state.changeAllowed(user.typeChangedAt))
            throw ApiError(422, "Видът на профила може да се сменя веднъж на $CHANGE_INTERVAL_DAYS дни.")

        val alias = p.string("alias")?.trim().orEmpty()
        when {
            alias.isEmpty() -> errors["alias"] = "Моля, въведете име."
            alias.length > 40 -> errors["alias"] = "Името може да е най-много 40 символа."
        }
        val mainPhone = p.string("main_phone_number")?.trim().orEmpty()
        val mainPhoneNumber = if (mainPhone.isEmpty()) "" else normalizePhone(mainPhone)
        if (mainPhoneNumber == null) errors["main_phone_number"] = "Моля, въведете валиден телефонен номер."
        val secondaryPhone = p.string("secondary_phone_number")?.trim().orEmpty()
        val secondaryPhoneNumber = if (secondaryPhone.isEmpty()) "" else normalizePhone(secondaryPhone)
        if (secondaryPhoneNumber == null) errors["secondary_phone_number"] = "Моля, въведете валиден телефонен номер."
        val website = p.string("website")?.trim().orEmpty()
        if (website.isNotEmpty() && !WEBSITE_PATTERN.matches(website)) errors["website"] = "Моля, въведете валиден адрес на уебсайт."

        // A store's own address; sent as null while the field is locked, which keeps the current one.
        val domain = if (p.has("domain")) p.string("domain")!!.trim().lowercase().ifEmpty { null } else user.domain
        if (type == 2 && domain != user.domain) when {
            !state.changeAllowed(user.domainChangedAt) -> errors["domain"] = "Домейнът може да се сменя веднъж на $CHANGE_INTERVAL_DAYS дни."
            domain != null && !DOMAIN_PATTERN.matches(domain) -> errors["domain"] = "Домейнът може да съдържа от 3 до 30 малки латински букви, цифри и тирета."
            domain != null && state.users.values.any { it.id != user.id && it.domain == domain } -> errors["domain"] = "Този домейн вече е зает."
        }
        val slogan = p.string("slogan")?.trim().orEmpty()
        if (slogan.length > 120) throw ApiError(422, "Мотото може да е най-много 120 символа.")

        val regionId = p.int("region_id")?.takeIf { it != 0 }
        val city = p.int("city_id")?.takeIf { it != 0 }?.let { state.cities[it] ?: throw ApiError(422, "Няма такова населено място.") }
        val district = p.int("place_id")?.takeIf { it != 0 }?.let { id ->
            city?.districts?.firstOrNull { it.id == id } ?: throw ApiError(422, "Кварталът не е в избраното населено място.")
        }
        if (regionId != null && city == null && !state.regions.containsKey(regionId)) throw ApiError(422, "Няма такава област.")
        if (errors.isNotEmpty()) fieldErrors("Моля, поправете грешките във формата.", errors)

        if (type != user.type) {
            user.type = type
            user.typeChangedAt = state.now()
        }
        if (type == 2 && domain != user.domain) {
            user.domain = domain
            user.domainChangedAt = state.now()
        }
        user.name = alias
        user.isRatingPublic = p.bool("is_rating_public") ?: user.isRatingPublic
        user.isOnlineStatusPublic = p.bool("is_online_status_public") ?: user.isOnlineStatusPublic
        user.appendWatermarkToImages = p.bool("append_watermark_to_images") ?: user.appendWatermarkToImages
        user.phone = mainPhoneNumber!!
        user.secondaryPhone = secondaryPhoneNumber!!.ifEmpty { null }
        user.website = website.ifEmpty { null }
        user.slogan = slogan.ifEmpty { null }
        user.regionId = regionId
        user.cityId = city?.id
        user.districtId = district?.id
        message("Профилът ви е запазен.")
    }

    // --- e-mail ---

    put("/api/v3/users/change_email") { call ->
        val user = call.requireUser()
        val p = call.params
        if (user.pendingEmail != null)
            fieldErrors("Вече сте заявили смяна на имейла.", mapOf("generic_error" to "Потвърдете новия адрес ${user.pendingEmail} или откажете заявката."))
        val errors = LinkedHashMap<String, String>()
        if (p.string("current_password") != user.password) errors["current_password"] = "Грешна парола."
        val email = p.string("new_email")?.trim().orEmpty()
        when {
            email.isEmpty() -> errors["new_email"] = "Моля, въведете новия имейл адрес."
            !EMAIL_PATTERN.matches(email) -> errors["new_email"] = "Моля, въведете валиден имейл адрес."
            email.equals(user.email, ignoreCase = true) -> errors["new_email"] = "Това е сегашният ви имейл адрес."
            state.userByEmail(email) != null -> errors["new_email"] = "Вече има профил с този имейл адрес."
        }
        if (p.string("new_email_repeat")?.trim() != email) errors["new_email_repeat"] = "Имейл адресите не съвпадат."
        if (errors.isNotEmpty()) fieldErrors("Моля, поправете грешките във формата.", errors)
        user.pendingEmail = email
        state.sendCode(email, "change_email", user.id)
        message("Изпратихме линк за потвърждение на $email. Имейлът ви ще бъде сменен, след като го отворите.")
    }

    // Not allowed while a change waits for its link; "email" is then the new address.
    get("/api/v3/users/allow_email_change_checker") { call ->
        val user = call.requireUser()
        json("status" to (user.pendingEmail == null), "email" to user.pendingEmail)
    }

    put("/api/v3/users/cancel_email_change_requests") { call ->
        val user = call.requireUser()
        if (user.pendingEmail == null) throw ApiError(409, "Нямате заявка за смяна на имейла.")
        state.sentCodes.filter { it.kind == "change_email" && it.userId == user.id }.forEach { it.used = true }
        user.pendingEmail = null
        message("Заявката за смяна на имейла е отказана.")
    }

    put("/api/v3/users/confirm_change_email") { call ->
        val (user, code) = call.linkCode("change_email", "Линкът за смяна на имейла е невалиден или вече е използван.")
        val email = user.pendingEmail?.takeIf { it.equals(code.to, ignoreCase = true) }
            ?: throw ApiError(404, "Линкът за смяна на имейла е невалиден или вече е използван.")
        if (state.userByEmail(email) != null) throw ApiError(409, "Вече има профил с имейл адрес $email.")
        code.used = true
        user.email = email
        user.pendingEmail = null
        message("Имейлът ви е сменен на $email.")
    }

    // --- password ---

    // The new password holds from now on: other sessions end, and the reply carries a new token.
    put("/api/v3/users/change_password") { call ->
        val user = call.requireUser()
        val p = call.params
        val errors = LinkedHashMap<String, String>()
        if (p.string("current_password") != user.password) errors["current_password"] = "Грешна парола."
        val password = p.string("new_password").orEmpty()
        when {
            password.length < PASSWORD_MIN_LENGTH -> errors["new_password"] = "Паролата трябва да е поне $PASSWORD_MIN_LENGTH символа."
            password == user.password -> errors["new_password"] = "Новата парола трябва да е различна от сегашната."
        }
        if (p.string("new_password_repeat") != password) errors["new_password_repeat"] = "Паролите не съвпадат."
        if (errors.isNotEmpty()) fieldErrors("Моля, поправете грешките във формата.", errors)
        user.password = password
        state.endSessions(user, keep = call.bearerToken)
        json("message" to "Паролата ви е сменена.", "token" to state.newSession(user))
    }

    // --- notifications ---

    get("/api/v3/users/notifications/view") { call ->
        val user = call.requireUser()
        val reply = JSONObject()
        for ((key, _, default) in NOTIFICATIONS) reply.put(key, user.notifications[key] ?: default)
        json("notifications" to reply)
    }

    put("/api/v3/users/notifications/update") { call ->
        val user = call.requireUser()
        for ((key, param, _) in NOTIFICATIONS) call.params.bool(param)?.let { user.notifications[key] = it }
        message("Настройките за известия са запазени.")
    }

    // --- deactivation, reactivation, deletion ---

    put("/api/v3/users/deactivate") { call ->
        val user = call.requireUser()
        user.deactivated = true
        state.endSessions(user)
        message("Профилът ви е деактивиран. Можете да го активирате отново, като поискате линк при вход.")
    }

    put("/api/v3/users/reactivate") { call ->
        val email = call.params.string("email")?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(422, "Моля, въведете имейл адрес.")
        val user = state.userByEmail(email) ?: throw ApiError(404, "Няма профил с този имейл адрес.")
        if (!user.deactivated) throw ApiError(409, "Профилът ви е активен. Можете да влезете.")
        state.sendCode(user.email, "reactivation", user.id)
        message("Изпратихме ви имейл с линк за активиране на профила.")
    }

    get("/api/v3/users/confirm_reactivation") { call ->
        val (user, code) = call.linkCode("reactivation", "Линкът за активиране е невалиден или вече е използван.")
        if (user.deleted) throw ApiError(404, "Профилът е изтрит.")
        code.used = true
        user.deactivated = false
        message("Профилът ви е активен отново. Можете да влезете.")
    }

    // From the request on, the account can't log in and its ads are archived; the mailed link
    // removes it for good.
    delete("/api/v3/users/delete") { call ->
        val user = call.requireUser()
        user.deleted = true
        state.endSessions(user)
        state.ads.values.filter { it.userId == user.id && it.status in setOf(0, 1, 6) }.forEach { it.status = 2 }
        state.sendCode(user.email, "deletion", user.id)
        message("Профилът ви е изтрит. Изпратихме ви имейл с линк за окончателното изтриване на данните.")
    }

    delete("/api/v3/users/confirm_deletion") { call ->
        val (user, code) = call.linkCode("deletion", "Линкът за изтриване е невалиден или вече е използван.")
        if (!user.deleted) throw ApiError(409, "Профилът не е заявен за изтриване.")
        code.used = true
        state.ads.values.removeIf { it.userId == user.id }
        state.favourites.values.removeIf { it.owner == "user:${user.id}" || it.kind == "user" && it.targetId == user.id }
        state.users.remove(user.id)
        message("Профилът и данните ви са изтрити окончателно.")
    }

    // --- stores ---

    get("/api/v3/users/top_stores") { call ->
        val p = call.params
        val visitor = call.visitorKey
        val found = state.stores(p.int("category_id"), p.string("q"))
        json("stores" to JSONArray(state.page(found, p.int("page"), STORES_PAGE_SIZE).map { (user, count) ->
            json(
                "id" to user.id,
                "name" to user.name.ifEmpty { user.email.substringBefore('@') },
                "adsCount" to count,
                "rating" to null,
                "avatar" to user.avatar,
                "coverPic" to user.cover,
                "createdAt" to DATE.withZone(state.zone).format(user.createdAt),
                "favouriteId" to state.userFavouriteId(visitor, user.id),
            )
        }))
    }

    // How many stores there are, and the name of the category ("Всички обяви" for all of them).
    get("/api/v3/users/top_stores_count") { call ->
        val categoryId = call.params.int("category_id")
        val category = categoryId?.let { state.categories[it] ?: throw ApiError(404, "Няма такава категория.") }
        json(
            "count" to state.stores(categoryId, call.params.string("q")).size,
            "category" to if (category == null || category == state.rootCategory) "Всички обяви" else category.name,
        )
    }

    // --- another user (after the literal /api/v3/users/… paths above and in Accounts.kt) ---

    get("/api/v3/users/{id}") { call ->
        val user = state.users[call.pathInt("id")]?.takeIf { !it.deleted && !it.deactivated }
            ?: throw ApiError(404, "Няма такъв потребител.")
        json("user" to state.publicUserJson(user, call.user, call.visitorKey))
    }
}
