package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject

// Dictionary: regions, cities and districts, finding a place by name or postcode, the user's last
// searched locations, the visitor's search history (shown on the home screen), and search
// suggestions from the active ads and from the words people picked before.

/** Search parameters that say what is searched rather than how the results are shown. */
private val NOT_HISTORY = setOf("page", "view", "sort")
private val LOCATION_KEYS = setOf("province_id", "city_id", "region_id", "district_id")
private const val ALL_CATEGORIES = "Всички категории"

private fun State.cityLabel(city: City) = if (city.id == 9999 || city.id == 22) city.name else "гр. ${city.name}"

/** "гр. Пловдив, Тракия" or "област Пловдив, Асеновград": the place of a search, or null when none was chosen. */
private fun State.locationLabel(p: Params): String? {
    val province = p.int("province_id")
    val cityIds = p.ints("city_id")
    val names = mutableListOf<String>()
    if (province == null) cityIds.mapNotNull { cities[it] }.forEach { names.add(cityLabel(it)) }
    else if (cityIds == listOf(province)) cities[province]?.let { names.add(cityLabel(it)) }
    else regions[province]?.let { region ->
        names.add(if (region.id == 9999) region.name else "област ${region.name}")
        cityIds.mapNotNull { cities[it] }.forEach { names.add(it.name) }
    }
    for (choice in p.strings("region_id")) {
        val id = choice.substringAfter('_').toIntOrNull()
        (if (choice.startsWith("d_")) districts[id]?.name else cities[id]?.name)?.let { names.add(it) }
    }
    for (id in p.ints("district_id")) districts[id]?.let { names.add(it.name) }
    return names.joinToString(", ").ifEmpty { null }
}

/** Whether a search parameter holds a list ("brand[]", "district_id[]"…); the "[]" is not kept in Params. */
private fun State.isListParameter(key: String, p: Params): Boolean =
    p.list(key).size > 1 || key == "region_id" || key == "district_id" ||
        (key == "city_id" && p.int("province_id") != null && p.int("city_id") != p.int("province_id")) ||
        categories.values.any { c -> (0 until c.parameters.length()).any { i ->
            c.parameters.getJSONObject(i).let { it.getString("param") == key && it.getString("input") in setOf("select", "radio") }
        } }

fun Routes.dictionary(state: State) {

    get("/api/v3/dictionary/regions") {
        json("regions" to JSONArray(state.regions.values.map { json("id" to it.id, "name" to it.name) }))
    }

    get("/api/v3/dictionary/cities/{regionId}") { call ->
        val region = state.regions[call.pathInt("regionId")] ?: throw ApiError(404, "Няма такава област.")
        json("cities" to JSONArray(region.cities.map { json("id" to it.id, "name" to it.name) }))
    }

    get("/api/v3/dictionary/districts/{cityId}") { call ->
        val city = state.cities[call.pathInt("cityId")] ?: throw ApiError(404, "Няма такова населено място.")
        json("districts" to JSONArray(city.districts.map { json("id" to it.id, "name" to it.name) }))
    }

    // A postcode, or regions, cities and districts whose names start with the words typed.
    get("/api/v3/dictionary/search_location/{query}") { call ->
        val query = call.pathParams["query"].orEmpty().trim()
        if (query.isEmpty()) throw ApiError(422, "Въведете име или пощенски код.")
        val zip = state.cities.values.firstOrNull { it.zipCode == query }
        val cityJson = { city: City -> json("name" to state.cityLabel(city), "regionName" to city.region.name, "regionId" to city.region.id, "cityId" to city.id) }
        json("locations" to json(
            "zipCode" to zip?.let(cityJson),
            "regions" to JSONArray(state.regions.values.filter { it.id != 22 && it.id != 9999 && textMatches(it.name, query) }
                .map { json("id" to it.id, "name" to "област ${it.name}") }),
            "cities" to JSONArray(state.cities.values.filter { textMatches(it.name, query) }.map(cityJson)),
            "districts" to JSONArray(state.districts.values.filter { textMatches(it.name, query) }
                .map { json("id" to it.id, "name" to it.name, "cityName" to it.city.name, "cityId" to it.city.id) }),
        ))
    }

    get("/api/v3/dictionary/last_searched_locations/view") { call ->
        json("locations" to JSONArray(state.lastSearchedLocations[call.requireUser().id].orEmpty()))
    }

    // A place the user searched in: the main place (province_id) and the cities, Sofia's
    // "c_"/"d_" choices or the districts chosen in it.
    post("/api/v3/dictionary/last_searched_locations/create") { call ->
        val user = call.requireUser()
        val p = call.params
        val province = p.int("province_id") ?: throw ApiError(422, "Изберете населено място или област.")
        val label = state.locationLabel(p) ?: throw ApiError(404, "Няма такова населено място или област.")
        val cityIds = p.ints("city_id")
        val entry = json(
            "label" to JSONArray(label.split(", ")),
            "province_id" to province,
            "city_id" to if (cityIds.size == 1 && (cityIds[0] == province || cityIds[0] == 9999)) cityIds[0] else if (p.has("city_id")) JSONArray(cityIds) else null,
            "region_id" to if (p.has("region_id")) JSONArray(p.strings("region_id")) else null,
            "district_id" to if (p.has("district_id")) JSONArray(p.ints("district_id")) else null,
        )
        val list = state.lastSearchedLocations.getOrPut(user.id) { mutableListOf() }
        list.removeAll { it.similar(entry) }
        list.add(0, entry)
        while (list.size > 5) list.removeAt(list.size - 1)
        message("Местоположението е запазено.")
    }

    // One entry of the visitor's search history per label, the latest first.
    post("/api/v3/dictionary/upsert_history") { call ->
        val visitor = call.visitorKey ?: throw ApiError(401, "Липсва идентификатор на посетителя.")
        val p = call.params
        val query = p.string("q")?.trim().orEmpty()
        val category = p.int("category_id")?.let { state.categories[it] }?.takeIf { it != state.rootCategory }
        val label = listOfNotNull(query.ifEmpty { null } ?: category?.name ?: ALL_CATEGORIES, state.locationLabel(p)).joinToString(", ")
        val parameters = JSONObject()
        for (key in p.keys().filter { it !in NOT_HISTORY && p.has(it) }) {
            parameters.put(key, if (state.isListParameter(key, p)) JSONArray(p.strings(key)) else p.string(key))
        }
        val filters = p.keys().filter { it !in NOT_HISTORY && it !in LOCATION_KEYS && it != "q" && it != "category_id" && p.has(it) }
            .map { it.removeSuffix("_from").removeSuffix("_to") }.toSet()
        val history = state.searchHistory.getOrPut(visitor) { mutableListOf() }
        history.removeAll { it.getString("label") == label }
        history.add(0, json("label" to label, "type" to if (query.isNotEmpty()) "word" else "category", "parameters" to parameters,
            "additionalFiltersCount" to filters.size))
        while (history.size > 10) history.removeAt(history.size - 1)
        message("Търсенето е запазено в историята.")
    }

    // What to search for: the text in all categories and in those of the matching ads, and
    // words people picked before that start with it.
    val searches: Handler = { call ->
        val query = (call.params.string("query") ?: call.pathParams["query"]).orEmpty().trim()
        if (query.isEmpty()) throw ApiError(422, "Въведете какво търсите.")
        val matching = state.ads.values.filter { it.status == 1 && textMatches(it.title, query) }
        val result = mutableListOf<JSONObject>()
        if (matching.isNotEmpty()) result.add(json("searchTerm" to query, "categoryId" to null, "label" to ALL_CATEGORIES))
        for (categoryId in matching.groupBy { it.categoryId }.entries.sortedByDescending { it.value.size }.take(3).map { it.key }) {
            result.add(json("searchTerm" to query, "categoryId" to categoryId, "label" to (state.categories[categoryId]?.name ?: "")))
        }
        for (word in state.autoCompleteWords.entries.sortedByDescending { it.value }.map { it.key }) {
            if (result.size >= 10) break
            if (word.lowercase().startsWith(query.lowercase()) && !word.equals(query, ignoreCase = true))
                result.add(json("searchTerm" to word, "categoryId" to null, "label" to ALL_CATEGORIES))
        }
        json("searches" to JSONArray(result))
    }
    get("/api/v3_0_1/dictionary/searches", searches)
    get("/api/v3/dictionary/searches/{query}", searches)

    // The suggestion ([word]) picked for what was typed ([query]).
    post("/api/v3/dictionary/create_auto_complete_search") { call ->
        val word = call.params.string("word")?.trim().orEmpty()
        if (word.isEmpty()) throw ApiError(422, "Липсва избраната дума.")
        state.autoCompleteWords.merge(word, 1, Int::plus)
        message("Благодарим!")
    }
}

/** Same place: the same province and choices. */
private fun JSONObject.similar(other: JSONObject) =
    listOf("province_id", "city_id", "region_id", "district_id").all { opt(it)?.toString() == other.opt(it)?.toString() }
