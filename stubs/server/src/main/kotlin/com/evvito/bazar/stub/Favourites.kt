package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.format.DateTimeFormatter

// Favourites: ads, users (stores) and searches a visitor keeps, per user or per guest id
// (Call.visitorKey); counts, lists, create, delete, e-mail subscriptions of users and searches,
// the time a favourite was last looked at ("new ads" are those since then), and the transfer of
// a guest's favourites to the user who logs in.

/** A favourite of [owner] (a Call.visitorKey): an ad or a user ([targetId]) or a search ([search]). */
class Favourite(val id: Int, var owner: String, val kind: String, val targetId: Int?, val search: JSONObject?, val createdAt: Instant) {
    /** Whether new ads of the user or the search are mailed to the owner. */
    var isSubscribed = false
    /** When the owner last looked at the user's or the search's ads. */
    var queriedAt: Instant = createdAt
}

private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** The id of the visitor's favourite of the ad, or null. */
fun State.adFavouriteId(visitor: String?, adId: Int): Int? =
    visitor?.let { favourites.values.firstOrNull { f -> f.owner == it && f.kind == "ad" && f.targetId == adId }?.id }

/** The id of the visitor's favourite of the user, or null. */
fun State.userFavouriteId(visitor: String?, userId: Int): Int? =
    visitor?.let { favourites.values.firstOrNull { f -> f.owner == it && f.kind == "user" && f.targetId == userId }?.id }

/** How many visitors keep the ad among their favourites. */
fun State.adFavouritesCount(adId: Int): Int = favourites.values.count { it.kind == "ad" && it.targetId == adId }

/** The visitor's favourites of a kind whose ad or user still exists, the latest first. */
private fun State.favouritesOf(visitor: String, kind: String): List<Favourite> =
    favourites.values.filter { f ->
        f.owner == visitor && f.kind == kind && when (kind) {
            "ad" -> ads.containsKey(f.targetId)
            "user" -> users[f.targetId]?.let { !it.deleted && !it.deactivated } == true
            else -> true
        }
    }.sortedByDescending { it.id }

private fun Call.requireVisitor(): String = visitorKey ?: throw ApiError(401, "Моля, влезте в профила си.")

/** The visitor's favourite [id], else 404. */
private fun Call.ownFavourite(id: Int, visitor: String): Favourite =
    state.favourites[id]?.takeIf { it.owner == visitor }
        ?: throw ApiError(404, "Няма такъв запис в любими.", json("favouriteId" to id))

/** A search's parameters in a form that compares equal whatever the order of keys and of array items. */
private fun searchKey(search: JSONObject): Map<String, Any> =
    search.keySet().filter { !search.isNull(it) }.associateWith { key ->
        when (val value = search.get(key)) {
            is JSONArray -> (0 until value.length()).map { value.get(it).toString() }.sorted()
            else -> value.toString()
        }
    }

/** The search parameters of a request ("search_parameters" or "search"): a JSON object or its text. */
private fun Params.searchObject(key: String): JSONObject? = when (val value = raw(key)) {
    null -> null
    is JSONObject -> value
    else -> value.toString().trim().takeIf { it.startsWith("{") }?.let { JSONObject(it) }
        ?: throw ApiError(422, "Невалидни параметри на търсенето.")
}

/** The active ads a saved search finds now. */
private fun State.searchFavouriteAds(search: JSONObject): List<Ad> {
    val params = Params()
    for (key in search.keySet()) params.add(key, search.get(key))
    return try { searchAds(params) } catch (e: ApiError) { emptyList() }
}

private val SEARCH_LABELS = mapOf(
    "price_from" to "Цена от", "price_to" to "Цена до", "province_id" to "Област", "city_id" to "Населено място",
    "region_id" to "Район", "district_id" to "Квартал", "pic" to "Само със снимка", "video" to "Само с видео",
    "urgent" to "Спешни", "free" to "Подарява се", "bazar_delivery" to "С доставка", "premium" to "Премиум обяви",
    "user_id" to "Потребител",
)

private val SEARCH_FLAGS = setOf("pic", "video", "urgent", "free", "bazar_delivery", "premium")

/** The text of one value of a search parameter (a city's name for a city id, an option's name…). */
private fun State.searchValueText(key: String, value: Any, parameter: JSONObject?): String = when {
    key == "city_id" -> value.toString().toIntOrNull()?.let { cities[it]?.name } ?: value.toString()
    key == "province_id" -> value.toString().toIntOrNull()?.let { regions[it]?.name } ?: value.toString()
    key == "district_id" -> value.toString().toIntOrNull()?.let { districts[it]?.name } ?: value.toString()
    key == "region_id" -> value.toString().let { choice ->
        val id = choice.substringAfter('_').toIntOrNull()
        (if (choice.startsWith("d_")) id?.let { districts[it]?.name } else id?.let { cities[it]?.name }) ?: choice
    }
    key == "user_id" -> value.toString().toIntOrNull()?.let { users[it]?.name?.ifEmpty { null } } ?: value.toString()
    parameter != null -> optionName(parameter, value)
    else -> value.toString()
}

/** What the favourites list shows of a saved search: keywords, category name and the other choices. */
private fun State.searchParamsJson(search: JSONObject): JSONObject {
    val categoryId = search.optString("category_id").toIntOrNull()
    val parameters = (categoryId?.let { parametersOf(it) }.orEmpty() + categories.values.flatMap { parametersOf(it.id) })
        .distinctBy { it.getString("param") }
    val others = JSONArray()
    for (key in search.keySet().sorted()) {
        if (key == "q" || key == "category_id" || search.isNull(key)) continue
        val value = search.get(key)
        val values = if (value is JSONArray) List(value.length()) { value.get(it) } else listOf(value)
        val base = key.removeSuffix("_from").removeSuffix("_to")
        val parameter = parameters.firstOrNull { it.getString("param") == base }
        val label = SEARCH_LABELS[key] ?: parameter?.let {
            it.getString("label") + when {
                key.endsWith("_from") && base != key -> " от"
                key.endsWith("_to") && base != key -> " до"
                else -> ""
            }
        } ?: key
        // Flags are sent as 1 and 0; a flag that is off says nothing.
        if (key in SEARCH_FLAGS && values.singleOrNull()?.toString() != "1") continue
        val text = if (key in SEARCH_FLAGS) "Да" else values.joinToString(", ") { searchValueText(key, it, parameter) }
        if (text.isNotEmpty()) others.put(json("name" to label, "value" to text))
    }
    return json(
        "q" to search.optString("q").ifEmpty { null },
        "category_id" to categoryId?.let { categories[it]?.name },
        "others" to others,
    )
}

private fun State.favouriteSearchJson(favourite: Favourite): JSONObject {
    val found = searchFavouriteAds(favourite.search!!)
    return json(
        "id" to favourite.id,
        "isSubscribed" to favourite.isSubscribed,
        "totalAdsCount" to found.size,
        "newAdsCount" to found.count { it.sortedAt.isAfter(favourite.queriedAt) },
        "params" to searchParamsJson(favourite.search),
        "searchParams" to favourite.search,
        "lastChecked" to favourite.queriedAt.epochSecond.toInt(),
    )
}

private fun State.favouriteUserJson(favourite: Favourite): JSONObject {
    val user = users[favourite.targetId]!!
    val active = ads.values.filter { it.userId == user.id && it.status == 1 }
    return json(
        "id" to favourite.id,
        "userId" to user.id,
        "isSubscribed" to favourite.isSubscribed,
        "title" to user.name.ifEmpty { user.email.substringBefore('@') },
        "avatar" to user.avatar.ifEmpty { null },
        "cover" to user.cover.ifEmpty { null },
        "isPremium" to user.isPremium,
        "totalAdsCount" to active.size,
        "newAdsCount" to active.count { it.sortedAt.isAfter(favourite.queriedAt) },
        "lastPresence" to (user.lastPresence?.let { DATE_TIME.withZone(zone).format(it) } ?: ""),
        "lastChecked" to favourite.queriedAt.epochSecond.toInt(),
    )
}

fun Routes.favourites(state: State) {

    get("/api/v3/favourites/counts") { call ->
        val visitor = call.requireVisitor()
        json(
            "ads" to state.favouritesOf(visitor, "ad").size,
            "searches" to state.favouritesOf(visitor, "search").size,
            "stores" to state.favouritesOf(visitor, "user").size,
        )
    }

    val publications: Handler = { call ->
        val visitor = call.requireVisitor()
        val page = state.page(state.favouritesOf(visitor, "ad"), call.params.int("page"))
        json("favourites" to JSONArray(page.map { favourite ->
            val ad = state.ads[favourite.targetId]!!
            json("id" to favourite.id, "title" to ad.title, "ad" to state.searchResultJson(ad, call.user, visitor))
        }))
    }
    get("/api/v3_1_0/favourites/publications", publications)
    get("/api/v3/favourites/publications", publications)

    // The visitor's saved searches; "id" picks one, "search" those saved with these parameters.
    get("/api/v3/favourites/searches") { call ->
        val visitor = call.requireVisitor()
        val id = call.params.int("id")
        val wanted = call.params.searchObject("search")?.let { searchKey(it) }
        val found = state.favouritesOf(visitor, "search")
            .filter { (id == null || it.id == id) && (wanted == null || searchKey(it.search!!) == wanted) }
        json("favourites" to JSONArray(state.page(found, call.params.int("page")).map { state.favouriteSearchJson(it) }))
    }

    get("/api/v3/favourites/users") { call ->
        val visitor = call.requireVisitor()
        val id = call.params.int("id")
        val found = state.favouritesOf(visitor, "user").filter { id == null || it.id == id }
        json("favourites" to JSONArray(state.page(found, call.params.int("page")).map { state.favouriteUserJson(it) }))
    }

    post("/api/v3/favourites/publications/create") { call ->
        val visitor = call.requireVisitor()
        val adId = call.params.int("id") ?: throw ApiError(422, "Липсва обява.")
        val ad = state.ads[adId]?.takeIf { it.status == 1 } ?: throw ApiError(404, "Няма такава активна обява.", json("adId" to adId))
        if (ad.userId == call.user?.id) throw ApiError(422, "Не можете да добавите своя обява в любими.", json("adId" to adId))
        state.adFavouriteId(visitor, adId)?.let {
            throw ApiError(409, "Обявата вече е в любими.", json("id" to it, "adId" to adId))
        }
        val favourite = Favourite(state.nextFavouriteId++, visitor, "ad", adId, null, state.now())
        state.favourites[favourite.id] = favourite
        json("message" to "Обявата е добавена в любими.", "id" to favourite.id, "adId" to adId)
    }

    post("/api/v3/favourites/users/create") { call ->
        val visitor = call.requireVisitor()
        val userId = call.params.int("id") ?: throw ApiError(422, "Липсва потребител.")
        val user = state.users[userId]?.takeIf { !it.deleted && !it.deactivated }
            ?: throw ApiError(404, "Няма такъв потребител.", json("userId" to userId))
        if (user.id == call.user?.id) throw ApiError(422, "Не можете да добавите себе си в любими.", json("userId" to userId))
        state.userFavouriteId(visitor, userId)?.let {
            throw ApiError(409, "Потребителят вече е в любими.", json("id" to it, "userId" to userId))
        }
        val favourite = Favourite(state.nextFavouriteId++, visitor, "user", userId, null, state.now())
        state.favourites[favourite.id] = favourite
        json("message" to "Потребителят е добавен в любими.", "id" to favourite.id, "userId" to userId)
    }

    post("/api/v3/favourites/searches/create") { call ->
        val visitor = call.requireVisitor()
        val search = call.params.searchObject("search_parameters")
        if (search == null || search.keySet().none { !search.isNull(it) }) throw ApiError(422, "Няма какво да бъде запазено: търсенето е празно.")
        val key = searchKey(search)
        state.favouritesOf(visitor, "search").firstOrNull { searchKey(it.search!!) == key }?.let {
            throw ApiError(409, "Търсенето вече е запазено в любими.", json("id" to it.id))
        }
        val favourite = Favourite(state.nextFavouriteId++, visitor, "search", null, search, state.now())
        state.favourites[favourite.id] = favourite
        json("message" to "Търсенето е запазено в любими.", "id" to favourite.id)
    }

    delete("/api/v3/favourites/delete/{id}") { call ->
        val visitor = call.requireVisitor()
        val favourite = call.ownFavourite(call.pathInt("id"), visitor)
        state.favourites.remove(favourite.id)
        json(
            "message" to when (favourite.kind) {
                "ad" -> "Обявата е премахната от любими."
                "user" -> "Потребителят е премахнат от любими."
                else -> "Търсенето е премахнато от любими."
            },
            "bookmarkId" to favourite.id,
        )
    }

    // New ads of a user or a search are mailed only to users (a guest has no e-mail address).
    // 403, not 401: the JDK's HttpURLConnection (the app's HTTP client under Robolectric) drops
    // the body of a 401 answering a request that has one, and the app reads favouriteId from it.
    put("/api/v3/favourites/{id}/subscription_toggle") { call ->
        val id = call.pathInt("id")
        val user = call.user ?: throw ApiError(403, "Влезте в профила си, за да получавате известия по имейл.", json("favouriteId" to id))
        val favourite = call.ownFavourite(id, "user:${user.id}")
        if (favourite.kind == "ad") throw ApiError(422, "Известия има само за потребители и търсения.", json("favouriteId" to id))
        favourite.isSubscribed = !favourite.isSubscribed
        json(
            "message" to if (favourite.isSubscribed) "Ще получавате по имейл новите обяви на ${user.email}." else "Вече няма да получавате имейл за новите обяви.",
            "favouriteId" to favourite.id,
        )
    }

    put("/api/v3/favourites/{id}/update_queried_at_time") { call ->
        val favourite = call.ownFavourite(call.pathInt("id"), "user:${call.requireUser().id}")
        favourite.queriedAt = state.now()
        message("Новите обяви са отбелязани като видени.")
    }

    // The guest's favourites become the logged-in user's; those the user already has are dropped.
    post("/api/v3/favourites/transfer") { call ->
        val user = call.requireUser()
        val guest = call.params.string("guest_uuid")?.trim().orEmpty()
        if (guest !in state.guests) throw ApiError(404, "Няма такъв гост.")
        val to = "user:${user.id}"
        var moved = 0
        for (favourite in state.favourites.values.filter { it.owner == "guest:$guest" }) {
            val duplicate = when (favourite.kind) {
                "ad" -> favourite.targetId == null || state.adFavouriteId(to, favourite.targetId) != null ||
                    state.ads[favourite.targetId]?.userId == user.id
                "user" -> favourite.targetId == null || state.userFavouriteId(to, favourite.targetId) != null || favourite.targetId == user.id
                else -> state.favouritesOf(to, "search").any { searchKey(it.search!!) == searchKey(favourite.search!!) }
            }
            if (duplicate) state.favourites.remove(favourite.id) else {
                favourite.owner = to
                moved++
            }
        }
        json("message" to "Любимите от този телефон са прехвърлени в профила ви: $moved.", "count" to moved)
    }
}
