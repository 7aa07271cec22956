package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.format.DateTimeFormatter
import java.util.Locale

// An ad as everyone sees it: details and their secondary part (description, parameters, seller),
// views and phone reveals (counted per day for the owner's statistics), complaints, similar ads,
// a seller's other ads and the answers to the "did you sell it?" mail.

private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** Complaint ids the app sends (report_types_array); 10 is an intellectual property complaint. */
private val COMPLAINT_IDS = setOf(2, 3, 4, 5, 7, 9, 10)

/** Adds one to a counter of today's statistics of the ad (see Ad.dailyStatistics). */
fun State.countToday(ad: Ad, index: Int) {
    ad.dailyStatistics.getOrPut(today()) { IntArray(5) }[index]++
}

/** An active ad, or any ad of its owner; else 404. */
fun Call.visibleAd(id: Int): Ad {
    val ad = state.ads[id] ?: throw ApiError(404, "Няма такава обява.")
    if (ad.status != 1 && ad.userId != user?.id) throw ApiError(404, "Обявата не е активна.")
    return ad
}

private fun State.sellerJson(user: User, visitor: String?) = json(
    "id" to user.id,
    "title" to user.name.ifEmpty { user.email.substringBefore('@') },
    "isPremium" to user.isPremium,
    "avatar" to user.avatar,
    "cover" to user.cover,
    "isOnline" to user.isOnline,
    // The number is shown through /phone_reveal.
    "telephone" to null,
    "website" to null,
    "rating" to null,
    "lastPresence" to user.lastPresence?.let { DATE_TIME.withZone(zone).format(it) },
    "createdAt" to DATE.withZone(zone).format(user.createdAt),
    "adsCount" to ads.values.count { it.userId == user.id && it.status == 1 },
    "isMakingDeliveries" to ads.values.any { it.userId == user.id && it.status == 1 && it.deliveryAllowed },
    "isRespondingFast" to false,
    "subscriptionId" to userFavouriteId(visitor, user.id),
    "city" to user.cityId?.let { cities[it]?.name },
)

/** A seller's ad as the "other ads of the seller" lists read it. */
private fun State.userAdJson(ad: Ad, visitor: String?) = json(
    "id" to ad.id,
    "title" to ad.title,
    "price" to ad.price?.let { json("price" to priceText(it), "currency" to " " + settings.getString("currency")) },
    "previousPrice" to ad.previousPrice?.takeIf { ad.price != null && it != ad.price }?.let { priceText(it) },
    "image" to (ad.pictures.firstOrNull() ?: ""),
    "priceVATType" to ad.priceVATType,
    "isUrgent" to activeServices(ad).any { it.type == "urgent" },
    "promo" to ad.isPromoted,
    "date" to sortedAtShortText(ad),
    "address" to adAddress(ad),
    "favouriteId" to adFavouriteId(visitor, ad.id),
)

/** An ad as the sales feedback page lists it. */
private fun State.saleAdJson(ad: Ad, visitor: String?): JSONObject {
    val currency = settings.getString("currency")
    return json(
        "id" to ad.id,
        "title" to ad.title,
        "picture" to ad.pictures.firstOrNull()?.let { json("med" to it) },
        "price" to (ad.price?.let { priceText(it) + " " + currency } ?: "Договаряне"),
        "priceSplit" to ad.price?.let { json("raw" to "%.2f".format(Locale.ROOT, it)) },
        "price_vat_type" to ad.priceVATType,
        "showPreviousPrice" to (ad.previousPrice != null && ad.price != null && ad.previousPrice != ad.price),
        "oldPrice" to (ad.previousPrice?.let { priceText(it) + " " + currency } ?: ""),
        "oldPriceSplit" to ad.previousPrice?.let { json("raw" to "%.2f".format(Locale.ROOT, it)) },
        "favouriteId" to adFavouriteId(visitor, ad.id),
    )
}

/** Active ads of the same category as [ad], then of its parent category, the latest first. */
private fun State.similarAds(ad: Ad, limit: Int): List<Ad> {
    val category = categories[ad.categoryId]
    val near = setOf(ad.categoryId)
    val wider = (category?.parent?.takeIf { it != rootCategory } ?: category)?.subtree()?.map { it.id }?.toSet() ?: near
    return ads.values.filter { it.status == 1 && it.id != ad.id && it.categoryId in wider }
        .sortedWith(compareByDescending<Ad> { it.categoryId in near }.thenByDescending { it.sortedAt })
        .take(limit)
}

fun Routes.publications(state: State) {

    val details: Handler = { call ->
        val ad = call.visibleAd(call.pathInt("id"))
        json("ad" to state.searchResultJson(ad, call.user, call.visitorKey).put("pictures", JSONArray(ad.pictures.map { json("path" to it) })))
    }
    get("/api/v3_2_0/publications/{id}", details)
    get("/api/v3_0_1/publications/{id}", details)

    get("/api/v3_2_0/publications/{id}/secondary_information") { call ->
        val ad = call.visibleAd(call.pathInt("id"))
        val city = state.cities[ad.cityId]
        json(
            "user" to state.users[ad.userId]?.let { state.sellerJson(it, call.visitorKey) },
            "ad" to json(
                "cityName" to city?.name,
                "parameters" to state.parametersText(ad),
                "appliedServices" to JSONArray(state.activeServices(ad).map { it.type }.distinct()),
                "locationCoordinates" to if (ad.latitude != null && ad.longitude != null) json("latitude" to ad.latitude, "longitude" to ad.longitude) else null,
                "description" to ad.description,
                "deliveryAllowed" to ad.deliveryAllowed,
                "views" to ad.views,
                "location" to state.adAddress(ad),
                "youtubeVideo" to ad.youtubeVideo,
                "isPremium" to ad.isPremium,
            ),
        )
    }

    // A view of someone else's active ad: counted, and kept in the visitor's "last viewed".
    put("/api/v3/publications/{id}/increment_views") { call ->
        val ad = call.visibleAd(call.pathInt("id"))
        if (ad.status == 1 && ad.userId != call.user?.id) {
            ad.views++
            state.countToday(ad, if (ad.isPromoted) 1 else 0)
            call.visitorKey?.let { visitor ->
                val viewed = state.lastViewedAds.getOrPut(visitor) { mutableListOf() }
                viewed.remove(ad.id)
                viewed.add(0, ad.id)
                while (viewed.size > 20) viewed.removeAt(viewed.size - 1)
            }
        }
        json("message" to "Прегледите на обявата: ${ad.views}.")
    }

    get("/api/v3/publications/{id}/phone_reveal") { call ->
        val ad = call.visibleAd(call.pathInt("id"))
        val hash = state.phoneHash(ad) ?: throw ApiError(404, "Към обявата няма телефон.")
        if (call.params.string("hash") != hash) throw ApiError(403, "Невалидна заявка за телефона на обявата.")
        if (ad.userId != call.user?.id) {
            ad.phoneReveals++
            state.countToday(ad, if (ad.isPromoted) 3 else 2)
        }
        json("phone" to state.adPhone(ad))
    }

    post("/api/v3/publications/{id}/report") { call ->
        val ad = call.visibleAd(call.pathInt("id"))
        val p = call.params
        val complaintId = p.int("complaint_id")
        if (complaintId !in COMPLAINT_IDS) throw ApiError(422, "Моля, изберете причина за сигнала.")
        if (complaintId == 10) {
            val missing = listOf("name", "email", "phone", "intellectual_property_rights_description").filter { p.string(it).isNullOrBlank() }
            if (missing.isNotEmpty()) throw ApiError(422, "Моля, попълнете името, имейла, телефона и описанието на нарушеното право.")
            if (p.bool("declare_data_truthfulness") != true || p.bool("declare_gdpr_agreement") != true)
                throw ApiError(422, "Моля, потвърдете декларациите.")
        }
        val report = json("adId" to ad.id, "complaintId" to complaintId, "from" to call.visitorKey, "receivedAt" to state.now().toString())
        for (key in p.keys()) if (key != "complaint_id") report.put(key, p.raw(key))
        report.put("files", JSONArray(call.files.values.flatten().map { json("name" to it.fileName, "size" to it.bytes.size) }))
        state.reports.add(report)
        message("Благодарим ви! Сигналът за обявата е изпратен.")
    }

    get("/api/v3/publications/{id}/similar_ads") { call ->
        val ad = state.ads[call.pathInt("id")] ?: throw ApiError(404, "Няма такава обява.")
        json("ads" to JSONArray(state.similarAds(ad, 10).map {
            json("id" to it.id, "title" to it.title, "picture" to (it.pictures.firstOrNull() ?: ""), "price" to state.priceJson(it.price))
        }))
    }

    // A seller's active ads (filters: category_id, query, date_from; sort; page) and, on the first
    // page, those of them shown to premium searches.
    get("/api/v3/publications/user/{userId}") { call ->
        val seller = state.users[call.pathInt("userId")]?.takeIf { !it.deactivated } ?: throw ApiError(404, "Няма такъв потребител.")
        val p = call.params
        val categoryIds = p.int("category_id")?.let { state.categories[it]?.subtree()?.map { c -> c.id }?.toSet() }
        val dateFrom = p.string("date_from")?.let { runCatching { java.time.LocalDate.parse(it.take(10)) }.getOrNull() }
        val found = state.ads.values.filter { ad ->
            ad.userId == seller.id && ad.status == 1 &&
                (categoryIds == null || ad.categoryId in categoryIds) &&
                (p.string("query").isNullOrBlank() || textMatches(ad.title, p.string("query")!!)) &&
                (dateFrom == null || !ad.sortedAt.atZone(state.zone).toLocalDate().isBefore(dateFrom))
        }
        val page = p.int("page") ?: 1
        json(
            "ads" to JSONArray(state.page(sortAds(found, p.string("sort")), page).map { state.userAdJson(it, call.visitorKey) }),
            "premiumAds" to JSONArray(if (page > 1) emptyList() else found.filter { it.isPremium }.map { state.userAdJson(it, call.visitorKey) }),
        )
    }

    // The answer to the mail asking a seller whether the ad (its id) sold: "yes" archives it as
    // sold, "no" answers with similar ads on sale.
    get("/api/v3/publications/sales") { call ->
        val ad = call.params.int("id")?.let { state.ads[it] } ?: throw ApiError(404, "Линкът е невалиден или обявата вече не съществува.")
        when (call.params.string("answer")) {
            "yes" -> {
                state.salesFeedback[ad.id] = "yes"
                if (ad.status == 1) ad.status = 2
                message("Благодарим ви! Обявата е архивирана като продадена.")
            }
            "no" -> {
                state.salesFeedback[ad.id] = "no"
                json(
                    "message" to "Благодарим за отговора! Ето подобни обяви, които се продават сега.",
                    "saleSimilarAds" to JSONArray(state.similarAds(ad, 12).map { state.saleAdJson(it, call.visitorKey) }),
                )
            }
            else -> throw ApiError(422, "Невалиден отговор.")
        }
    }
}
