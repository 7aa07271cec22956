package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject

// Categories beyond the tree: the fields of the posting form and the filters of a search for a
// category (from the category parameters in the seed), categories suggested for an ad's title,
// and the app's /obiavi/<category>/<subcategory> links turned into search parameters.
//
// A seed parameter is {"param", "label", "input" (select, radio, number, text), "type", "required",
// "watch", "options": [{"id", "name"}]}; an option may name another parameter whose value it
// belongs to ({"id": 11, "name": "Golf", "brand": 1}).

/** One field or filter in the shape the app's parameters-structure parsers read. */
fun field(param: String, label: String?, input: String, type: String, required: Boolean = false, value: Any? = null,
          options: List<JSONObject>? = null, watch: Boolean = false) = json(
    "param" to param, "label" to label, "input" to input, "type" to type, "required" to required,
    "watch" to watch, "value" to value, "options" to options?.let { JSONArray(it) },
)

/**
 * The options of [parameter] that go with the values chosen in [p] for the parameters they depend
 * on; with nothing chosen there, none ([allWhenNoneChosen] false) or all of them.
 */
private fun options(parameter: JSONObject, p: Params, allWhenNoneChosen: Boolean): List<JSONObject> {
    val all = parameter.optJSONArray("options") ?: return emptyList()
    return (0 until all.length()).map { all.getJSONObject(it) }.filter { option ->
        option.keySet().filter { it != "id" && it != "name" }.all { dependency ->
            val chosen = p.strings(dependency)
            (allWhenNoneChosen && chosen.isEmpty()) || option.get(dependency).toString() in chosen
        }
    }.map { json("id" to it.get("id"), "name" to it.getString("name")) }
}

/** The chosen leaf category of a form, or null. */
fun State.leafCategory(p: Params): Category? = p.int("category_id")?.let { categories[it] }?.takeIf { it.children.isEmpty() }

val PRICE_TYPES = listOf(json("id" to 1, "name" to "Цена"), json("id" to 2, "name" to "По договаряне"), json("id" to 3, "name" to "Подарявам"))

/**
 * The video of a posting form as the app shows it (behind its youtube.com link prefix): the id of
 * the link the form field holds, the id itself, or null for none.
 */
private fun youTubeId(text: String?): String? {
    val video = text?.trim().orEmpty()
    if (!video.contains("youtu")) return video.ifEmpty { null }
    return Regex("(?:[?&]v=|youtu\\.be/|shorts/)([\\w-]+)").find(video)?.groupValues?.get(1)
}

/**
 * The posting form for the values sent so far: the title, the "category_id" mark, the category's
 * parameters, description and price, the "location" mark, then the contact fields.
 */
fun State.upsertFields(p: Params): List<JSONObject> {
    val category = leafCategory(p)
    val result = mutableListOf(
        field("title", "Заглавие", "text", "string", true, p.raw("title")),
        field("category_id", "Категория", "select", "int", true, p.raw("category_id")),
    )
    for (parameter in category?.let { parametersOf(it.id) }.orEmpty()) {
        val name = parameter.getString("param")
        val input = when (parameter.getString("input")) {
            "select" -> "radio"
            else -> parameter.getString("input")
        }
        val value = if (p.list(name).size > 1) JSONArray(p.list(name)) else p.raw(name)
        result.add(field(name, parameter.getString("label"), input, parameter.getString("type"), parameter.optBoolean("required"), value,
            if (parameter.isNull("options")) null else options(parameter, p, false),
            parameter.optBoolean("watch")))
    }
    result.add(field("description", "Описание", "textarea", "string", true, p.raw("description")))
    result.add(field("price", "Цена", "number", "real", false, p.raw("price")))
    result.add(field("currency", "Валута", "radio", "int", false, p.raw("currency") ?: 1,
        listOf(json("id" to 1, "name" to settings.getString("currency")))))
    result.add(field("price_type", "Вид цена", "radio", "int", false, p.raw("price_type"), PRICE_TYPES))
    result.add(field("location", "Местоположение", "select", "int", true))
    result.add(field("phone", "Телефон", "text", "string", category?.isPhoneRequired == true, p.raw("phone")))
    result.add(field("video", "Видео в YouTube", "text", "string", false, youTubeId(p.string("video"))))
    result.add(field("bazar_delivery", "Възможна доставка", "checkbox", "boolean", false, p.raw("bazar_delivery")))
    return result
}

/**
 * The filters of a search in a category: "category_id" and "location" marks, the price range,
 * the category's parameters (options as "param[]", numbers as "param_from"/"param_to") and the
 * ad types.
 */
private fun State.searchFilters(p: Params): List<JSONObject> {
    val category = p.int("category_id")?.let { categories[it] ?: throw ApiError(404, "Няма такава категория.") }
    val result = mutableListOf(
        field("category_id", "Категория", "select", "int", value = category?.id),
        field("location", "Местоположение", "select", "int"),
        field("price_from", "Цена", "number", "int", value = p.int("price_from")),
        field("price_to", "Цена", "number", "int", value = p.int("price_to")),
    )
    for (parameter in category?.let { parametersOf(it.id) }.orEmpty()) {
        val name = parameter.getString("param")
        val label = parameter.getString("label")
        when (parameter.getString("input")) {
            "select", "radio" -> result.add(field("$name[]", label, "checkbox", parameter.getString("type"),
                value = (if (parameter.getString("type") == "int") p.ints(name) else p.strings(name)).takeIf { it.isNotEmpty() }?.let { JSONArray(it) },
                options = options(parameter, p, true),
                watch = parameter.optBoolean("watch")))
            "number" -> {
                result.add(field("${name}_from", label, "number", "int", value = p.int("${name}_from")))
                result.add(field("${name}_to", label, "number", "int", value = p.int("${name}_to")))
            }
            else -> result.add(field(name, label, parameter.getString("input"), parameter.getString("type"), value = p.raw(name)))
        }
    }
    for ((name, label) in listOf("pic" to "Със снимки", "video" to "С видео", "urgent" to "Спешни", "free" to "Подарявам", "bazar_delivery" to "С доставка"))
        result.add(field(name, label, "checkbox", "boolean", value = p.bool(name)?.takeIf { it }))
    return result
}

fun Routes.categoryParameters(state: State) {

    put("/api/v3_0_1/categories/upsert_parameters_structure") { call -> json("filters" to JSONArray(state.upsertFields(call.params))) }

    get("/api/v3/categories/search_parameters_structure") { call -> json("filters" to JSONArray(state.searchFilters(call.params))) }

    // Leaf categories whose name or whose active ads' titles share words with the title typed.
    get("/api/v3/categories/suggested") { call ->
        val query = call.params.string("query")?.trim().orEmpty()
        if (query.isEmpty()) throw ApiError(422, "Въведете заглавие, за да предложим категория.")
        val scores = HashMap<Int, Int>()
        for (category in state.categories.values.filter { it.children.isEmpty() && it.parent != null }) {
            if (words(category.name).any { word -> words(query).any { word.startsWith(it) || it.startsWith(word) } }) scores[category.id] = 2
        }
        for (ad in state.ads.values.filter { it.status == 1 }) {
            val shared = words(query).count { q -> words(ad.title).any { it.startsWith(q) } }
            if (shared > 0) scores.merge(ad.categoryId, shared, Int::plus)
        }
        json("categories" to JSONArray(scores.entries.sortedByDescending { it.value }.take(5).map { (id, _) ->
            val category = state.categories[id]!!
            json("id" to id, "name" to category.name, "parentName" to (category.parent?.takeIf { it != state.rootCategory }?.name ?: ""))
        }))
    }

    // "avto/avtomobili-i-dzhipove?q=golf&price_to=20000": category slugs from the top, then the query.
    get("/api/v3/categories/search_seo_parameters_translator") { call ->
        val seo = call.params.string("seo").orEmpty()
        var category = state.rootCategory
        for (slug in seo.substringBefore('?').split('/').filter { it.isNotEmpty() }) {
            category = category.children.firstOrNull { it.slug == slug } ?: throw ApiError(404, "Няма такава категория: $slug.")
        }
        val parameters = json("category_id" to category.id)
        if (seo.contains('?')) {
            val query = Params()
            parseForm(seo.substringAfter('?'), query)
            for (key in query.keys()) {
                val values = query.strings(key)
                val typed = values.map { it.toIntOrNull() ?: it }
                parameters.put(key, if (values.size > 1) JSONArray(typed) else typed.first())
            }
        }
        json("parameters" to parameters)
    }
}
