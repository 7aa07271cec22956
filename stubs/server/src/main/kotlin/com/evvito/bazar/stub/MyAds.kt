package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.format.DateTimeFormatter
import java.util.Locale

// The logged-in user's own ads: lists and counts by status, filters, the categories they are in,
// one ad for editing, archive, activate, renew, delete (one or a batch), paid promotions and
// renewals (from the wallet balance), premium searches, statistics, SMS codes, refusal reasons.

private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** The user's own ad [id]: 404 when there is none, 403 when it is someone else's. */
fun Call.myAd(id: Int): Ad {
    val user = requireUser()
    val ad = state.ads[id] ?: throw ApiError(404, "Няма такава обява.")
    if (ad.userId != user.id) throw ApiError(403, "Обявата не е ваша.")
    return ad
}

private fun State.isExpiring(ad: Ad) =
    ad.status == 1 && ad.expiresAt.isBefore(now().plus(Duration.ofDays(settings.getLong("expiringDays"))))

/** The status tabs of "my ads" ("active", "archived"…), as in the app's AdDataStatusEnum. */
private fun State.hasType(ad: Ad, type: String?): Boolean = when (type) {
    null, "", "active" -> ad.status == 1
    "expiring" -> isExpiring(ad)
    "archived" -> ad.status == 2
    "waiting" -> ad.status == 0
    "stopped" -> ad.status == 4
    "pending_payment" -> ad.status == 6
    "refused" -> ad.status !in setOf(0, 1, 2, 4, 6)
    else -> throw ApiError(422, "Непознат вид обяви: $type.")
}

/** The filters of "my ads": category, query (also in the description with in_description), promoted. */
private fun State.myAds(user: User, p: Params): List<Ad> {
    val categoryIds = p.int("category")?.let { categories[it]?.subtree()?.map { c -> c.id }?.toSet() }
    val query = p.string("query")?.trim().orEmpty()
    val inDescription = p.bool("in_description") == true
    return ads.values.filter { ad ->
        ad.userId == user.id &&
            (categoryIds == null || ad.categoryId in categoryIds) &&
            (query.isEmpty() || textMatches(if (inDescription) ad.title + " " + ad.description else ad.title, query)) &&
            (p.bool("promoted") != true || ad.isPromoted) &&
            // Ads with conversations about them, ads kept among someone's favourites.
            (p.bool("messages") != true || adConversationsCount(ad) > 0) &&
            (p.bool("bookmarks") != true || adFavouritesCount(ad.id) > 0)
    }
}

/** Zone of the category limits: 1 Sofia, 2 Burgas, Varna and Plovdiv, 3 elsewhere. */
fun adZone(cityId: Int) = when (cityId) {
    22 -> 1
    2, 3, 16 -> 2
    else -> 3
}

fun State.isRealEstate(categoryId: Int): Boolean {
    var category = categories[categoryId]
    while (category != null) {
        if (category.slug == "imoti") return true
        category = category.parent
    }
    return false
}

private fun State.myAdJson(ad: Ad): JSONObject {
    val user = users[ad.userId]!!
    val bazaar = ad.fridayBazaar?.takeIf { it.bazaarId >= shownFridayBazaarId() }
    return json(
        "id" to ad.id,
        "picture" to ad.pictures.firstOrNull(),
        "title" to ad.title,
        "price" to ad.price?.let { priceText(it) + " " + settings.getString("currency") },
        "type" to null,
        "fromDate" to DATE.withZone(zone).format(ad.sortedAt),
        "adExpirationDate" to DATE.withZone(zone).format(ad.expiresAt),
        "views" to ad.views,
        "phoneRevealsCount" to ad.phoneReveals,
        "isFridayEligible" to (ad.status == 1 && (ad.price ?: 0.0) > 0),
        "services" to JSONArray(activeServices(ad).map { service ->
            val total = settings.getJSONObject("promotions").optJSONObject(service.type)?.optInt("automaticUps") ?: 0
            val interval = Duration.between(service.boughtAt, service.expiresAt).dividedBy((total + 1).toLong())
            json(
                "type" to service.type,
                "expiredDate" to DATE.withZone(zone).format(service.expiresAt),
                "nextAutomaticUpDate" to if (service.automaticUpLeft > 0) DATE.withZone(zone).format(service.boughtAt.plus(interval.multipliedBy((total - service.automaticUpLeft + 1).toLong()))) else "",
                "upLeft" to service.upLeft.toString(),
                "automaticUpLeft" to service.automaticUpLeft.toString(),
            )
        }),
        "conversationsCounter" to adConversationsCount(ad),
        "bookmarksCounter" to adFavouritesCount(ad.id),
        "priceSplitted" to ad.price?.let { json("raw" to "%.2f".format(Locale.ROOT, it)) },
        "isAddedToFridayBazaar" to (bazaar != null),
        "isAddedToFridayBazaarWithPromotion" to (bazaar?.promoted == true),
        "wasAddedToFridayBazaar" to ad.wasAddedToFridayBazaar,
        "canAddToFridayBazaarForFree" to canAddToFridayBazaarForFree(user),
        "fridayBazaarPrice" to bazaar?.let { "%.2f".format(Locale.ROOT, it.price) },
        "adUrl" to adPath(ad),
        "isPremium" to ad.isPremium,
        "isChildOfRealEstateCategory" to isRealEstate(ad.categoryId),
        "adZone" to adZone(ad.cityId),
        "categoryId" to ad.categoryId,
        "isExpiring" to isExpiring(ad),
        "isFromLimits" to ad.isFromLimits,
    )
}

/** The ad in the keys of the posting form (/publications/create), for editing it. */
private fun State.adUpsertValuesJson(ad: Ad): JSONObject {
    val city = cities[ad.cityId]
    val reply = json(
        "title" to ad.title,
        "description" to ad.description,
        "category_id" to ad.categoryId,
        "price" to ad.price?.let { if (it % 1.0 == 0.0) it.toInt() else it },
        "currency" to 1,
        "price_type" to ad.priceType,
        // The ad's contact number: its own, else the seller's.
        "phone" to (ad.phone ?: users[ad.userId]?.phone),
        "video" to ad.youtubeVideo,
        "bazar_delivery" to ad.deliveryAllowed,
        "province_id" to city?.region?.id,
        "city_id" to ad.cityId,
        "district_id" to ad.districtId,
        "pics" to JSONArray(ad.pictures.map { json("url" to it, "angle" to (ad.pictureAngles[it] ?: 0)) }),
        "lat" to ad.latitude,
        "long" to ad.longitude,
        "exact_coordinates" to if (ad.latitude != null && ad.longitude != null) 1 else null,
        "status" to ad.status,
    )
    for (key in ad.parameters.keys()) reply.put(key, ad.parameters.get(key))
    return reply
}

private fun State.charge(user: User, amount: Double, what: String, ad: Ad) =
    spendFromWallet(user, amount, what, what.replaceFirstChar { it.uppercase() } + " на обява №${ad.id}")

private fun State.freeRenewal(ad: Ad) = ad.sortedAt.isBefore(now().minus(Duration.ofDays(settings.getLong("freeRenewAfterDays"))))

private fun State.renew(ad: Ad) {
    ad.status = 1
    ad.sortedAt = now()
    ad.expiresAt = now().plus(Duration.ofDays(settings.getLong("adLifetimeDays")))
    countToday(ad, 4)
}

private fun State.activate(ad: Ad) {
    ad.status = 1
    if (ad.expiresAt.isBefore(now())) ad.expiresAt = now().plus(Duration.ofDays(settings.getLong("adLifetimeDays")))
}

/** A checkup's answer: what the app is to do next ("success", "confirmation-required"…). */
private fun checkup(status: String, title: String, body: String, content: JSONObject) =
    json("status" to status, "message" to json("title" to title, "body" to body), "content" to content)

private fun State.money(amount: Double) = priceText(amount) + " " + settings.getString("currency")

private val PROMOTION_NAMES = mapOf("silver" to "Сребърен", "gold" to "Златен", "platinum" to "Платинен")

private fun State.promotion(type: String?): JSONObject =
    type?.let { settings.getJSONObject("promotions").optJSONObject(it) } ?: throw ApiError(422, "Изберете пакет за промотиране.")

/** The ids of a batch; each must be the user's own ad. */
private fun Call.batch(): List<Ad> {
    val ids = params.ints("ids")
    if (ids.isEmpty()) throw ApiError(422, "Изберете поне една обява.")
    return ids.distinct().map { myAd(it) }
}

fun Routes.myAds(state: State) {

    val count: Handler = { call ->
        val mine = state.myAds(call.requireUser(), call.params)
        json(
            "active" to mine.count { state.hasType(it, "active") },
            "archived" to mine.count { state.hasType(it, "archived") },
            "refused" to mine.count { state.hasType(it, "refused") },
            "waiting" to mine.count { state.hasType(it, "waiting") },
            "expiring" to mine.count { state.hasType(it, "expiring") },
            "pendingPayment" to mine.count { state.hasType(it, "pending_payment") },
        )
    }
    get("/api/v3_1_0/publications/my_count", count)
    get("/api/v3/publications/my_count", count)

    get("/api/v3_1_0/publications/my") { call ->
        val type = call.params.string("type")
        val found = state.myAds(call.requireUser(), call.params).filter { state.hasType(it, type) }.sortedByDescending { it.sortedAt }
        val limit = (call.params.int("limit") ?: state.settings.getInt("pageSize")).coerceIn(1, 100)
        json("ads" to JSONArray(state.page(found, call.params.int("page"), limit).map { state.myAdJson(it) }))
    }

    // The categories of the user's ads in a state (1 active, 2 archived, 5 expiring), as a tree of
    // top categories, their subcategories and theirs.
    get("/api/v3/publications/my_categories") { call ->
        val user = call.requireUser()
        val type = when (call.params.int("state")) {
            2 -> "archived"
            5 -> "expiring"
            else -> "active"
        }
        val used = state.ads.values.filter { it.userId == user.id && state.hasType(it, type) }.map { it.categoryId }.toSet()
        fun node(category: Category): JSONObject? {
            if (category.subtree().none { it.id in used }) return null
            return json("id" to category.id, "key" to category.name, "children" to JSONArray(category.children.mapNotNull { node(it) }))
        }
        json("categories" to JSONArray(state.rootCategory.children.mapNotNull { node(it) }))
    }

    get("/api/v3/publications/view_my_active_ads_count") { call ->
        val user = call.requireUser()
        json("count" to state.ads.values.count { it.userId == user.id && it.status == 1 })
    }

    get("/api/v3/publications/view_my/{adId}") { call -> json("ad" to state.adUpsertValuesJson(call.myAd(call.pathInt("adId")))) }

    // Codes to text to the SMS number to promote an active ad ("top") or mark it urgent.
    get("/api/v3/publications/view_my_sms_codes/{adId}") { call ->
        val ad = call.myAd(call.pathInt("adId"))
        val sms = state.settings.getJSONObject("sms")
        json(
            "smsPhoneNumber" to sms.getInt("phoneNumber"),
            "smsPrice" to sms.getDouble("price"),
            "smsCodes" to if (ad.status == 1) json("topAd" to "TOP ${ad.id}", "urgentAd" to "SP ${ad.id}") else null,
        )
    }

    // --- batches (before the per-ad paths, which would take "batch" for an id) ---

    put("/api/v3/publications/batch/activation") { call ->
        val archived = call.batch().filter { it.status == 2 }
        if (archived.isEmpty()) throw ApiError(422, "Само архивирани обяви могат да бъдат активирани.")
        archived.forEach { state.activate(it) }
        message("Активирани обяви: ${archived.size}.")
    }

    put("/api/v3/publications/batch/archive") { call ->
        val archivable = call.batch().filter { it.status in setOf(0, 1, 6) }
        if (archivable.isEmpty()) throw ApiError(422, "Избраните обяви вече са архивирани.")
        archivable.forEach { it.status = 2 }
        message("Архивирани обяви: ${archivable.size}.")
    }

    put("/api/v3/publications/batch/delete") { call ->
        val ads = call.batch()
        ads.forEach { state.ads.remove(it.id) }
        message("Изтрити обяви: ${ads.size}.")
    }

    // Only ads that may be renewed for free; paid renewals go one by one.
    put("/api/v3/publications/batch/renew") { call ->
        val renewable = call.batch().filter { it.status in setOf(1, 2) && state.freeRenewal(it) }
        if (renewable.isEmpty())
            throw ApiError(422, "Обява може да се поднови безплатно веднъж на ${state.settings.getInt("freeRenewAfterDays")} дни.")
        renewable.forEach { state.renew(it) }
        message("Подновени обяви: ${renewable.size}.")
    }

    // --- one ad ---

    val archive: Handler = { call ->
        val ad = call.myAd(call.pathInt("id"))
        if (ad.status == 2) throw ApiError(409, "Обявата вече е архивирана.")
        ad.status = 2
        // 1 sold here, 0 not sold, 2 sold elsewhere.
        when (call.params.int("isSaleTriggered")) {
            1 -> state.salesFeedback[ad.id] = "yes"
            2 -> state.salesFeedback[ad.id] = "elsewhere"
            0 -> state.salesFeedback[ad.id] = "no"
        }
        message("Обявата е архивирана.")
    }
    put("/api/v3_1_0/publications/{id}/archive", archive)
    put("/api/v3/publications/{id}/archive", archive)

    put("/api/v3/publications/{id}/renew_checkup") { call ->
        val ad = call.myAd(call.pathInt("id"))
        if (ad.status !in setOf(1, 2)) throw ApiError(422, "Само активни и архивирани обяви могат да бъдат подновени.")
        val user = call.requireUser()
        val price = state.settings.getDouble("renewPrice")
        val days = state.settings.getInt("freeRenewAfterDays")
        val content = json("adId" to ad.id)
        when {
            state.freeRenewal(ad) -> checkup("success", "Подновяване", "Обявата ще бъде подновена безплатно.", content)
            state.prepaidLeft(user, "up") > 0 -> checkup("confirmation-required", "Подновяване", "Подновяването ще използва едно от предплатените ви качвания.", content)
            user.walletBalance >= price -> checkup(
                "confirmation-required", "Платено подновяване",
                "Безплатно подновяване е възможно веднъж на $days дни. Подновяването сега струва ${state.money(price)} от портфейла ви.", content,
            )
            else -> checkup(
                "redirect-required", "Платено подновяване",
                "Безплатно подновяване е възможно веднъж на $days дни. Подновяването сега струва ${state.money(price)}, а в портфейла ви има ${state.money(user.walletBalance)}", content,
            )
        }
    }

    put("/api/v3/publications/{id}/renew") { call ->
        val ad = call.myAd(call.pathInt("id"))
        if (ad.status !in setOf(1, 2)) throw ApiError(422, "Само активни и архивирани обяви могат да бъдат подновени.")
        if (!state.freeRenewal(ad) && !state.usePrepaid(call.requireUser(), "up")) state.charge(call.requireUser(), state.settings.getDouble("renewPrice"), "подновяването", ad)
        state.renew(ad)
        message("Обявата е подновена и се показва отново сред първите.")
    }

    put("/api/v3/publications/{id}/activation_checkup") { call ->
        val ad = call.myAd(call.pathInt("id"))
        val user = call.requireUser()
        val content = json("adId" to ad.id, "isPromo" to ad.isPromoted)
        val price = state.settings.getDouble("limitAdPrice")
        when (ad.status) {
            2 -> checkup("success", "Активиране", "Обявата ще бъде активирана.", content)
            6 -> checkup(
                if (user.walletBalance >= price || state.hasPrepaidLimit(user, ad)) "confirmation-required" else "redirect-required", "Обява над лимита",
                "Безплатните обяви в тази категория са изчерпани. Публикуването струва ${state.money(price)}", content,
            )
            1 -> throw ApiError(409, "Обявата вече е активна.")
            else -> throw ApiError(422, "Тази обява не може да бъде активирана.")
        }
    }

    put("/api/v3/publications/{id}/activation") { call ->
        val ad = call.myAd(call.pathInt("id"))
        when (ad.status) {
            2 -> state.activate(ad)
            6 -> {
                if (!state.usePrepaidLimit(call.requireUser(), ad)) state.charge(call.requireUser(), state.settings.getDouble("limitAdPrice"), "публикуването над лимита", ad)
                state.activate(ad)
            }
            1 -> throw ApiError(409, "Обявата вече е активна.")
            else -> throw ApiError(422, "Тази обява не може да бъде активирана.")
        }
        message("Обявата е активна.")
    }

    put("/api/v3/publications/{id}/promotion_checkup") { call ->
        val ad = call.myAd(call.pathInt("id"))
        val type = call.params.string("type")
        val promotion = state.promotion(type)
        if (ad.status != 1) throw ApiError(422, "Само активни обяви могат да бъдат промотирани.")
        val price = promotion.getDouble("price")
        val name = PROMOTION_NAMES[type] ?: type
        val body = "Пакет „$name“ за ${state.money(price)}: ${promotion.getInt("days")} дни на първите места и ${promotion.getInt("automaticUps")} автоматични подновявания."
        val content = json("adId" to ad.id, "type" to type)
        val user = call.requireUser()
        // Without enough money the app opens the wallet.
        if (state.prepaidLeft(user, type!!) > 0) checkup("confirmation-required", "Промотиране", "$body Ще използвате един от предплатените си пакети.", content)
        else if (user.walletBalance >= price) checkup("confirmation-required", "Промотиране", body, content)
        else checkup("insufficient-funds", "Промотиране", body + " В портфейла ви има ${state.money(user.walletBalance)}", content)
    }

    put("/api/v3/publications/{id}/promotion") { call ->
        val ad = call.myAd(call.pathInt("id"))
        val type = call.params.string("type")
        val promotion = state.promotion(type)
        if (ad.status != 1) throw ApiError(422, "Само активни обяви могат да бъдат промотирани.")
        if (!state.usePrepaid(call.requireUser(), type!!)) state.charge(call.requireUser(), promotion.getDouble("price"), "промотирането", ad)
        val now = state.now()
        ad.services.add(AdService(type!!, now, now.plus(Duration.ofDays(promotion.getLong("days"))), promotion.getInt("automaticUps"), 0))
        ad.isPromoted = true
        json("status" to "success", "message" to "Обявата е промотирана с пакет „${PROMOTION_NAMES[type]}“.")
    }

    // Totals, and per day of the last 15 days (the app pages them by five, and days before the
    // ad count zero): views and phone reveals (while promoted or not) and renewals, dated
    // yyyy-MM-dd.
    get("/api/v3/publications/{id}/statistics") { call ->
        val ad = call.myAd(call.pathInt("id"))
        var day = state.today().minusDays(14)
        val days = JSONArray()
        while (!day.isAfter(state.today())) {
            val counts = ad.dailyStatistics[day] ?: IntArray(5)
            days.put(json(
                "date" to day.toString(),
                "views" to json("normal" to counts[0], "promo" to counts[1]),
                "phone" to json("normal" to counts[2], "promo" to counts[3]),
                "ups" to counts[4],
            ))
            day = day.plusDays(1)
        }
        json("statistics" to json("views" to ad.views, "phoneReveals" to ad.phoneReveals, "additional" to days))
    }

    get("/api/v3/publications/{id}/refused_reason") { call ->
        val ad = call.myAd(call.pathInt("id"))
        if (!state.hasType(ad, "refused")) throw ApiError(404, "Обявата не е отказана.")
        json(
            "reasons" to JSONArray(ad.refusedReasons),
            "generic" to "Обявата не отговаря на правилата за публикуване.",
            "message" to "Поправете обявата и я запазете, за да бъде прегледана отново.",
        )
    }

    put("/api/v3/publications/{id}/toggle_premium") { call ->
        val ad = call.myAd(call.pathInt("id"))
        if (!call.requireUser().isPremium) throw ApiError(403, "Само премиум потребители могат да показват обяви в премиум търсенето.")
        if (ad.status != 1) throw ApiError(422, "Само активни обяви могат да се показват в премиум търсенето.")
        ad.isPremium = !ad.isPremium
        message(if (ad.isPremium) "Обявата се показва в премиум търсенето." else "Обявата вече не се показва в премиум търсенето.")
    }

    delete("/api/v3/publications/delete/{id}") { call ->
        val ad = call.myAd(call.pathInt("id"))
        state.ads.remove(ad.id)
        message("Обявата е изтрита.")
    }
}
