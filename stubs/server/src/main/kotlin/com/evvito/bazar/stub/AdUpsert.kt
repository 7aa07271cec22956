package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration

// Posting and editing an ad with the fields of the posting form (CategoryParameters.upsertFields),
// each checked and answered with its own error; pictures come from /api/v3/upload/publication_image.
// New ads are active at once, except real estate beyond the free number of such ads a seller may
// have (settings.realEstateFreeAds), which waits for payment (status 6). There is no moderator
// here: a refused ad that is edited is active again.

private const val MAX_PICTURES = 20

/** The checked values of a posting form. */
private class AdValues(
    val category: Category, val title: String, val description: String, val price: Double?, val priceType: Int,
    val city: City, val district: District?, val parameters: JSONObject, val pictures: List<String>, val angles: Map<String, Int>,
    val latitude: Double?, val longitude: Double?, val phone: String?, val video: String?, val delivery: Boolean,
)

/** A Bulgarian number given as 0… or +359…, answered as 0…, or null if it is not one. */
private fun phoneNumber(text: String): String? {
    val plain = text.replace(Regex("[\\s()/-]"), "").let { if (it.startsWith("+359")) "0" + it.substring(4) else it }
    return plain.takeIf { Regex("^0\\d{8,9}$").matches(it) }
}

private fun State.adValues(p: Params, existing: Ad?): AdValues {
    val errors = LinkedHashMap<String, String>()
    val title = p.string("title")?.trim().orEmpty()
    when {
        title.isEmpty() -> errors["title"] = "Моля, въведете заглавие."
        title.length < 5 -> errors["title"] = "Заглавието трябва да е поне 5 символа."
        title.length > 70 -> errors["title"] = "Заглавието може да е най-много 70 символа."
    }
    val category = p.int("category_id")?.let { categories[it] }
    when {
        category == null || category == rootCategory -> errors["category_id"] = "Моля, изберете категория."
        category.children.isNotEmpty() -> errors["category_id"] = "Моля, изберете подкатегория на „${category.name}“."
    }
    val description = p.string("description")?.trim().orEmpty()
    if (description.length < 10) errors["description"] = "Описанието трябва да е поне 10 символа."

    val priceType = p.int("price_type")?.takeIf { it in 1..3 } ?: if (p.string("price").isNullOrBlank()) 2 else 1
    val price = if (priceType == 1) p.double("price")?.takeIf { it > 0 } else null
    if (priceType == 1 && price == null) errors["price"] = "Моля, въведете цена или изберете „По договаряне“."

    val city = p.int("city_id")?.let { cities[it] }
    if (city == null) errors["city_id"] = "Моля, изберете населено място."
    val district = p.int("district_id")?.let { districts[it] }
    if (p.int("district_id") != null && (district == null || district.city != city)) errors["district_id"] = "Кварталът не е в избраното населено място."

    val parameters = JSONObject()
    if (category != null && category.children.isEmpty()) for (parameter in parametersOf(category.id)) {
        val name = parameter.getString("param")
        val label = parameter.getString("label")
        val values = p.strings(name).filter { it.isNotBlank() }
        if (values.isEmpty()) {
            if (parameter.optBoolean("required")) errors[name] = "Моля, попълнете „$label“."
            continue
        }
        val typed = when (parameter.getString("input")) {
            "select", "radio", "checkbox" -> values.map { value ->
                val fits = upsertFields(p).firstOrNull { it.getString("param") == name }?.optJSONArray("options")
                    ?.let { o -> (0 until o.length()).any { o.getJSONObject(it).get("id").toString() == value } } == true
                if (!fits) errors[name] = "Изберете „$label“ от списъка."
                if (parameter.getString("type") == "int") value.toIntOrNull() ?: value else value
            }
            "number" -> values.map { value ->
                val number = value.replace(',', '.').toDoubleOrNull()
                if (number == null) { errors[name] = "„$label“ трябва да е число."; value } else if (number % 1.0 == 0.0) number.toInt() else number
            }
            else -> values
        }
        parameters.put(name, if (typed.size > 1) JSONArray(typed) else typed.first())
    }

    val known = existing?.pictures.orEmpty()
    val pictures = p.list("pics").mapNotNull { (it as? JSONObject)?.optString("name")?.takeIf { n -> n.isNotEmpty() } }
    val angles = p.list("pics").mapNotNull { it as? JSONObject }.associate { it.optString("name") to it.optInt("angle") }
    if (pictures.any { it !in known && uploads[it]?.kind != "publication_image" }) errors["pics"] = "Някоя от снимките не е качена."
    if (pictures.size > MAX_PICTURES) errors["pics"] = "Можете да добавите до $MAX_PICTURES снимки."

    val phone = p.string("phone")?.trim().orEmpty()
    val normalized = phoneNumber(phone)
    if (phone.isEmpty() && category?.isPhoneRequired == true) errors["phone"] = "Моля, въведете телефон за връзка."
    else if (phone.isNotEmpty() && normalized == null) errors["phone"] = "Моля, въведете валиден телефонен номер."

    if (errors.isNotEmpty()) throw ApiError(422, "Моля, поправете грешките във формата.", json("errors" to JSONObject(errors)))
    val latitude = p.double("lat")
    val longitude = p.double("long")
    return AdValues(
        category!!, title, description, price, priceType, city!!, district, parameters, pictures, angles,
        latitude?.takeIf { longitude != null }, longitude?.takeIf { latitude != null }, normalized,
        p.string("video")?.trim()?.ifEmpty { null }, p.bool("bazar_delivery") == true,
    )
}

private fun Ad.take(v: AdValues) {
    if (v.price != price) previousPrice = price
    categoryId = v.category.id
    title = v.title
    description = v.description
    price = v.price
    priceType = v.priceType
    cityId = v.city.id
    districtId = v.district?.id
    parameters = v.parameters
    pictures.clear()
    pictures.addAll(v.pictures)
    pictureAngles.clear()
    pictureAngles.putAll(v.angles)
    latitude = v.latitude
    longitude = v.longitude
    phone = v.phone
    youtubeVideo = v.video
    deliveryAllowed = v.delivery
}

/** The reply of create and update. */
private fun State.upsertReplyJson(ad: Ad): JSONObject {
    val (price, currency) = when (ad.priceType) {
        2 -> "Договаряне" to ""
        3 -> "Подарявам" to ""
        else -> priceText(ad.price ?: 0.0) to settings.getString("currency")
    }
    return json("ad" to json(
        "id" to ad.id,
        "title" to ad.title,
        "category_id" to ad.categoryId,
        "advert_price" to json("price" to price, "currency" to currency),
        "sort_date" to json("date" to json("long" to sortedAtText(ad))),
        "contact" to json("location" to json(
            "province_id" to cities[ad.cityId]?.region?.id,
            "city_id" to ad.cityId,
            "district_id" to ad.districtId,
        )),
        "images" to JSONArray(ad.pictures.map { json("path" to it) }),
        "status" to ad.status,
    ))
}

fun Routes.adUpsert(state: State) {

    post("/api/v3/publications/create") { call ->
        val user = call.requireUser()
        val values = state.adValues(call.params, null)
        val now = state.now()
        val ad = Ad(state.nextAdId++, user.id, values.category.id, 1, values.title, values.description, null, null, null,
            values.city.id, null, JSONObject(), mutableListOf(), null, null, false, null, false, 0, now, now)
        ad.take(values)
        ad.previousPrice = null
        ad.expiresAt = now.plus(Duration.ofDays(state.settings.getLong("adLifetimeDays")))
        if (state.isRealEstate(ad.categoryId) &&
            state.ads.values.count { it.userId == user.id && it.status in setOf(1, 6) && state.isRealEstate(it.categoryId) } >= state.settings.getInt("realEstateFreeAds")
        ) {
            ad.isFromLimits = true
            // "use_prepaid" 1: the seller chose to use a prepaid ad over the limit (Packages.kt).
            if (!(call.params.int("use_prepaid") == 1 && state.usePrepaidLimit(user, ad))) ad.status = 6
        }
        state.ads[ad.id] = ad
        state.upsertReplyJson(ad)
    }

    put("/api/v3/publications/update/{id}") { call ->
        val ad = call.myAd(call.pathInt("id"))
        ad.take(state.adValues(call.params, ad))
        if (ad.status !in setOf(0, 1, 2, 4, 6)) ad.status = 1
        state.upsertReplyJson(ad)
    }
}
