package com.evvito.bazar.stub

import org.json.JSONArray
import java.time.LocalDate

// Search: the active ads that match a search's parameters (free text, category, location,
// category parameters, price, ad type, seller, date), sorted and paged; the count, the counts per
// subcategory and the map view of the same ads.

/** Search parameters that are not category parameters ("brand[]", "year_from"…). */
private val GENERAL_KEYS = setOf(
    "q", "category_id", "page", "sort", "view", "province_id", "city_id", "region_id", "district_id",
    "price_from", "price_to", "pic", "video", "urgent", "free", "bazar_delivery", "premium", "user_id", "date_from",
)

private fun State.parameterNames(): Set<String> =
    categories.values.flatMap { c -> (0 until c.parameters.length()).map { c.parameters.getJSONObject(it).getString("param") } }.toSet()

/** Lower-case words of a text. */
fun words(text: String): List<String> = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

/** Whether every word of [query] starts a word of [text]. */
fun textMatches(text: String, query: String): Boolean {
    val textWords = words(text)
    return words(query).all { q -> textWords.any { it.startsWith(q) } }
}

/**
 * The chosen location: Sofia's "d_<district>"/"c_<place>" choices (region_id[]), districts of a
 * city (district_id[]), cities (city_id, city_id[]) or a whole region (province_id).
 */
private fun State.locationMatches(ad: Ad, p: Params): Boolean {
    val choices = p.strings("region_id")
    if (choices.isNotEmpty()) return choices.any { choice ->
        val id = choice.substringAfter('_').toIntOrNull()
        if (choice.startsWith("d_")) ad.districtId == id else ad.cityId == id
    }
    val districtIds = p.ints("district_id")
    if (districtIds.isNotEmpty()) return ad.districtId in districtIds
    val cityIds = p.ints("city_id")
    if (cityIds.isNotEmpty()) return ad.cityId in cityIds
    val province = p.int("province_id") ?: return true
    return cities[ad.cityId]?.region?.id == province
}

/** "brand[]" holds the wanted option ids, "year_from"/"year_to" a range. */
private fun parametersMatch(ad: Ad, p: Params, names: Set<String>): Boolean {
    for (key in p.keys()) {
        if (key in GENERAL_KEYS || !p.has(key)) continue
        val base = key.removeSuffix("_from").removeSuffix("_to")
        if (base !in names) continue
        val value = ad.parameters.opt(base) ?: return false
        if (base != key) {
            val number = value.toString().toDoubleOrNull() ?: return false
            val limit = p.double(key) ?: continue
            if (key.endsWith("_from") && number < limit || key.endsWith("_to") && number > limit) return false
        } else {
            val values = if (value is JSONArray) List(value.length()) { value.get(it).toString() } else listOf(value.toString())
            if (values.none { it in p.strings(key) }) return false
        }
    }
    return true
}

/** The active ads that match the search [p]; [withCategory] false leaves the category out. */
fun State.searchAds(p: Params, withCategory: Boolean = true): List<Ad> {
    val names = parameterNames()
    val category = p.int("category_id")?.let { categories[it] ?: throw ApiError(404, "Няма такава категория.") }
    val categoryIds = category?.subtree()?.map { it.id }?.toSet()
    val query = p.string("q")?.trim().orEmpty()
    val dateFrom = p.string("date_from")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
    val priceFrom = p.double("price_from")
    val priceTo = p.double("price_to")
    return ads.values.filter { ad ->
        ad.status == 1 &&
            (!withCategory || categoryIds == null || ad.categoryId in categoryIds) &&
            (query.isEmpty() || textMatches(ad.title + " " + ad.description, query)) &&
            locationMatches(ad, p) &&
            (priceFrom == null || (ad.price ?: -1.0) >= priceFrom) &&
            (priceTo == null || ad.price != null && ad.price!! <= priceTo) &&
            (p.bool("pic") != true || ad.pictures.isNotEmpty()) &&
            (p.bool("video") != true || ad.youtubeVideo != null) &&
            (p.bool("urgent") != true || activeServices(ad).any { it.type == "urgent" }) &&
            (p.bool("free") != true || ad.priceType == 3) &&
            (p.bool("bazar_delivery") != true || ad.deliveryAllowed) &&
            (p.bool("premium") != true || ad.isPremium) &&
            (p.int("user_id") == null || ad.userId == p.int("user_id")) &&
            (dateFrom == null || !ad.sortedAt.atZone(zone).toLocalDate().isBefore(dateFrom)) &&
            parametersMatch(ad, p, names)
    }
}

/** Sorts by "date", "price", "price-desc" or, by default, promoted first and then the latest. */
fun sortAds(found: List<Ad>, sort: String?): List<Ad> = when (sort) {
    "date" -> found.sortedByDescending { it.sortedAt }
    "price" -> found.sortedWith(compareBy<Ad> { it.price == null }.thenBy { it.price })
    "price-desc" -> found.sortedWith(compareBy<Ad> { it.price == null }.thenByDescending { it.price })
    else -> found.sortedWith(compareByDescending<Ad> { it.isPromoted }.thenByDescending { it.sortedAt })
}

fun <T> State.page(items: List<T>, page: Int?, size: Int = settings.getInt("pageSize")): List<T> =
    items.drop(((page ?: 1).coerceAtLeast(1) - 1) * size).take(size)

fun Routes.search(state: State) {

    val search: Handler = { call ->
        val found = sortAds(state.searchAds(call.params), call.params.string("sort"))
        val viewer = call.user
        json(
            "ads" to JSONArray(state.page(found, call.params.int("page")).map { state.searchResultJson(it, viewer, call.visitorKey) }),
            // A premium search is for premium users.
            "settings" to json("showPremiumErrorMessage" to (call.params.bool("premium") == true && viewer?.isPremium != true)),
        )
    }
    get("/api/v3_2_0/publications/search", search)
    get("/api/v3_1_0/publications/search", search)
    get("/api/v3/publications/search", search)

    get("/api/v3/publications/search_count") { call -> json("count" to state.searchAds(call.params).size) }

    // The subcategories of the searched category, each with how many of the found ads it holds.
    get("/api/v3/publications/search_navigation") { call ->
        val category = state.categories[call.params.int("category_id") ?: state.rootCategory.id]
            ?: throw ApiError(404, "Няма такава категория.")
        val found = state.searchAds(call.params, withCategory = false)
        json("navigations" to JSONArray(category.children.map { child ->
            val ids = child.subtree().map { it.id }.toSet()
            json("id" to child.id, "label" to child.name, "count" to found.count { it.categoryId in ids })
        }))
    }

    // The found ads that have coordinates, grouped by city, and the point to centre the map on.
    get("/api/v3/publications/search_maps_data") { call ->
        val found = sortAds(state.searchAds(call.params), call.params.string("sort"))
        val onMap = found.filter { it.latitude != null && it.longitude != null }
        val adsJson = onMap.map { ad ->
            val parameter = { name: String -> ad.parameters.opt(name) }
            val named = { name: String ->
                parameter(name)?.let { v -> state.parametersOf(ad.categoryId).firstOrNull { it.getString("param") == name }?.let { optionName(it, v) } }
            }
            json(
                "id" to ad.id,
                "pictures" to JSONArray(ad.pictures),
                "product" to json(
                    "year" to (parameter("year") as? Int),
                    "numberOfFloors" to null,
                    "floorNumber" to parameter("floor")?.toString(),
                    "constructionType" to named("construction"),
                    "size" to named("asize"),
                    "surface" to (parameter("area") as? Int),
                ),
                "title" to ad.title,
                "label" to (state.categories[ad.categoryId]?.name ?: ""),
                "price" to (ad.price?.let { priceText(it) + " " + state.settings.getString("currency") } ?: "Договаряне"),
                "phone" to (state.adPhone(ad) ?: ""),
                "lat" to ad.latitude,
                "lng" to ad.longitude,
                "exact_coordinates" to true,
                "notepad" to null,
            )
        }
        val groups = found.groupBy { it.cityId }.mapNotNull { (cityId, inCity) ->
            val city = state.cities[cityId] ?: return@mapNotNull null
            val located = inCity.filter { it.latitude != null && it.longitude != null }
            if (located.isEmpty()) return@mapNotNull null
            json(
                "id" to "c_$cityId",
                "name" to city.name,
                "coordinates" to json("latitude" to located.map { it.latitude!! }.average(), "longitude" to located.map { it.longitude!! }.average()),
                "count" to inCity.size,
                "countOnMap" to located.size,
            )
        }
        val center = if (onMap.isEmpty()) json("zoom" to 7) else json(
            "latitude" to onMap.map { it.latitude!! }.average(),
            "longitude" to onMap.map { it.longitude!! }.average(),
            "zoom" to if (onMap.map { it.cityId }.distinct().size == 1) 12 else 7,
        )
        json(
            "data" to json(
                "ads" to JSONArray(adsJson),
                "coordinates" to JSONArray().put(JSONArray(onMap.map { json("latitude" to it.latitude, "longitude" to it.longitude, "zoom" to 14) })),
                "centerCoordinates" to center,
                "groupData" to JSONArray(groups),
                "totalAds" to found.size,
                "forceCenter" to false,
            ),
            "message" to "Намерени обяви: ${found.size}, на картата: ${onMap.size}.",
        )
    }
}
