package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

// Friday Bazaar: a weekly one-day bazaar (settings.fridayBazaar: its day of the week and the date
// of the first one, which has id 1), in the server's time zone. Sellers put active ads with a price
// into the current or the next bazaar at a discount; the bazaar's pages show the current one, or
// the next one while none is on.

private fun fridayBazaarSettings(state: State): JSONObject = state.settings.getJSONObject("fridayBazaar")

private fun State.fridayBazaarDay(): DayOfWeek = DayOfWeek.valueOf(fridayBazaarSettings(this).getString("dayOfWeek"))

fun State.fridayBazaarId(date: LocalDate): Int =
    ChronoUnit.WEEKS.between(LocalDate.parse(fridayBazaarSettings(this).getString("firstDate")), date).toInt() + 1

private fun State.fridayBazaarDate(id: Int): LocalDate =
    LocalDate.parse(fridayBazaarSettings(this).getString("firstDate")).plusWeeks(id - 1L)

/** The bazaar that is on today, if any. */
fun State.currentFridayBazaarId(): Int? = today().takeIf { it.dayOfWeek == fridayBazaarDay() }?.let { fridayBazaarId(it) }

fun State.nextFridayBazaarId(): Int = fridayBazaarId(today().with(TemporalAdjusters.next(fridayBazaarDay())))

/** The bazaar the bazaar's pages show: the current one, else the next. */
fun State.shownFridayBazaarId(): Int = currentFridayBazaarId() ?: nextFridayBazaarId()

private fun fridayBazaarJson(state: State, date: LocalDate) = json(
    "id" to state.fridayBazaarId(date),
    "startDateEpoch" to date.atStartOfDay(state.zone).toEpochSecond().toInt(),
    "endDateEpoch" to date.plusDays(1).atStartOfDay(state.zone).toEpochSecond().toInt(),
)

/** Active ads in the bazaar with [bazaarId], promoted ones first, then the latest added. */
private fun State.fridayBazaarAds(bazaarId: Int): List<Ad> = ads.values
    .filter { it.status == 1 && it.price != null && it.fridayBazaar?.bazaarId == bazaarId }
    .sortedWith(compareByDescending<Ad> { it.fridayBazaar!!.promoted }.thenByDescending { it.fridayBazaar!!.addedAt })

/** {"price", "currency", "raw"}; the app puts a space between price and currency itself. */
private fun State.fridayBazaarPriceJson(amount: Double) = json(
    "price" to priceText(amount),
    "currency" to settings.getString("currency"),
    "raw" to "%.2f".format(java.util.Locale.ROOT, amount),
)

private fun State.fridayBazaarAdPriceJson(ad: Ad) = json(
    "normal" to fridayBazaarPriceJson(ad.price!!),
    "discount" to fridayBazaarPriceJson(ad.fridayBazaar!!.price),
    "discountPercentage" to discountPercent(ad.price!!, ad.fridayBazaar!!.price),
)

private fun State.fridayBazaarSearchAdJson(ad: Ad) = json(
    "id" to ad.id,
    "title" to ad.title,
    "price" to fridayBazaarAdPriceJson(ad),
    "image" to ad.pictures.firstOrNull(),
    "location" to adAddress(ad),
    "dateCreate" to DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(zone).format(ad.createdAt),
    "isActive" to (ad.fridayBazaar!!.bazaarId == currentFridayBazaarId()),
    "isPromoted" to ad.fridayBazaar!!.promoted,
)

private fun State.fridayBazaarCategoryJson(category: Category, bazaarAds: List<Ad>): JSONObject {
    val ids = category.subtree().map { it.id }.toSet()
    return json(
        "id" to category.id,
        "name" to category.name,
        "counter" to bazaarAds.count { it.categoryId in ids },
        "children" to JSONArray(category.children.map { fridayBazaarCategoryJson(it, bazaarAds) }),
    )
}

/** What it costs the user to put [ad] into the bazaar (an ad already in it pays only a new promotion). */
private fun State.fridayBazaarCost(user: User, ad: Ad, bazaarId: Int, promotion: Boolean): Double {
    val settings = fridayBazaarSettings(this)
    val existing = ad.fridayBazaar?.takeIf { it.bazaarId == bazaarId }
    val usersAds = ads.values.count { it.userId == user.id && it.id != ad.id && it.fridayBazaar?.bazaarId == bazaarId }
    var cost = 0.0
    if (existing == null && usersAds >= settings.getInt("freeAdsPerUser")) cost += settings.getDouble("adPrice")
    if (promotion && existing?.promoted != true) cost += settings.getDouble("promotionPrice")
    return cost
}

/** Whether the user may still put an ad into the coming bazaar for free. */
fun State.canAddToFridayBazaarForFree(user: User): Boolean =
    ads.values.count { it.userId == user.id && it.fridayBazaar?.bazaarId == shownFridayBazaarId() } <
        fridayBazaarSettings(this).getInt("freeAdsPerUser")

fun Routes.fridayBazaar(state: State) {

    get("/api/v3_1_0/publications/friday_bazaar/view_current_and_next") {
        val today = state.today()
        json(
            "currentFridayBazaar" to if (today.dayOfWeek == state.fridayBazaarDay()) fridayBazaarJson(state, today) else null,
            "nextFridayBazaar" to fridayBazaarJson(state, today.with(TemporalAdjusters.next(state.fridayBazaarDay()))),
        )
    }

    // Seconds until the next bazaar starts, or until the current one ends; texts from the settings.
    get("/api/v3/publications/friday_bazaar/information") {
        val settings = fridayBazaarSettings(state)
        val now = state.now()
        val current = state.currentFridayBazaarId()
        val reply = json(
            "genericInformation" to settings.getJSONObject("genericInformation"),
            "termsAndConditions" to settings.getJSONArray("termsAndConditions"),
        )
        if (current != null) {
            val end = state.today().plusDays(1).atStartOfDay(state.zone).toInstant()
            reply.put("endsInEpoch", Duration.between(now, end).seconds.toInt())
        } else {
            val start = state.fridayBazaarDate(state.nextFridayBazaarId()).atStartOfDay(state.zone).toInstant()
            reply.put("startsInEpoch", Duration.between(now, start).seconds.toInt())
        }
        reply
    }

    post("/api/v3/publications/friday_bazaar/subscribe") { call ->
        val email = call.params.string("email")?.trim().orEmpty()
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) throw ApiError(422, "Моля, въведете валиден имейл адрес.")
        if (state.fridayBazaarSubscriptions.any { it.equals(email, ignoreCase = true) })
            throw ApiError(409, "Този имейл адрес вече е абониран за Черен петък базар.")
        state.fridayBazaarSubscriptions.add(email)
        message("Абонирахте се. Ще ви пишем преди всеки Черен петък базар.")
    }

    post("/api/v3/publications/friday_bazaar/upsert") { call ->
        val user = call.requireUser()
        val p = call.params
        val ad = p.int("ad_id")?.let { state.ads[it] } ?: throw ApiError(404, "Няма такава обява.")
        if (ad.userId != user.id) throw ApiError(403, "Обявата не е ваша.")
        val price = ad.price
        if (ad.status != 1 || price == null || price <= 0) throw ApiError(422, "В базара участват само активни обяви с цена.")
        val bazaarId = p.int("friday_bazaar_id")
        if (bazaarId == null || (bazaarId != state.currentFridayBazaarId() && bazaarId != state.nextFridayBazaarId()))
            throw ApiError(422, "Можете да добавите обява само в текущия или в следващия базар.")
        val minimum = fridayBazaarSettings(state).getInt("minimumDiscountPercent")
        val bazaarPrice = p.double("friday_bazaar_ad_price")
        if (bazaarPrice == null || bazaarPrice <= 0 || discountPercent(price, bazaarPrice) < minimum) {
            val text = "Цената в базара трябва да е поне $minimum% по-ниска от ${priceText(price)} ${state.settings.getString("currency")}"
            throw ApiError(422, text, json("errors" to json("friday_bazaar_ad_price" to text)))
        }
        val promotion = p.bool("friday_bazaar_ad_promotion") == true
        val cost = state.fridayBazaarCost(user, ad, bazaarId, promotion)
        if (cost > user.walletBalance) {
            val text = "Нужни са ${priceText(cost)} ${state.settings.getString("currency")} в портфейла ви."
            throw ApiError(402, text, json("errors" to json("wallet" to text)))
        }
        state.takeFromWallet(user, cost, "Черен петък базар: обява №${ad.id}")
        ad.fridayBazaar = FridayBazaarEntry(bazaarId, bazaarPrice, promotion || ad.fridayBazaar?.takeIf { it.bazaarId == bazaarId }?.promoted == true, state.now())
        ad.wasAddedToFridayBazaar = true
        val date = DateTimeFormatter.ofPattern("dd.MM.yyyy").format(state.fridayBazaarDate(bazaarId))
        message("Обявата участва в Черен петък базар на $date.")
    }

    delete("/api/v3/publications/friday_bazaar/delete") { call ->
        val user = call.requireUser()
        val ad = call.params.int("ad_id")?.let { state.ads[it] } ?: throw ApiError(404, "Няма такава обява.")
        if (ad.userId != user.id) throw ApiError(403, "Обявата не е ваша.")
        if (ad.fridayBazaar == null || ad.fridayBazaar!!.bazaarId != call.params.int("friday_id"))
            throw ApiError(404, "Обявата не участва в този базар.")
        ad.fridayBazaar = null
        message("Обявата е премахната от Черен петък базар.")
    }

    // Per top category: how many of its ads are in the bazaar and the first eight of them.
    get("/api/v3/publications/friday_bazaar/front_page") {
        val bazaarAds = state.fridayBazaarAds(state.shownFridayBazaarId())
        val data = JSONArray()
        for (category in state.rootCategory.children) {
            val ids = category.subtree().map { it.id }.toSet()
            val inCategory = bazaarAds.filter { it.categoryId in ids }
            if (inCategory.isEmpty()) continue
            data.put(json(
                "categoryId" to category.id,
                "adsCount" to inCategory.size,
                "ads" to JSONArray(inCategory.take(8).map { ad ->
                    json(
                        "id" to ad.id,
                        "title" to ad.title,
                        "price" to state.fridayBazaarAdPriceJson(ad),
                        "isActive" to (ad.fridayBazaar!!.bazaarId == state.currentFridayBazaarId()),
                        "image" to ad.pictures.firstOrNull(),
                    )
                }),
            ))
        }
        json("data" to data)
    }

    get("/api/v3/publications/friday_bazaar/categories") {
        json("categories" to state.fridayBazaarCategoryJson(state.rootCategory, state.fridayBazaarAds(state.shownFridayBazaarId())))
    }

    get("/api/v3/publications/friday_bazaar/search") { call ->
        val category = state.categories[call.params.int("category_id") ?: state.rootCategory.id]
            ?: throw ApiError(404, "Няма такава категория.")
        val ids = category.subtree().map { it.id }.toSet()
        val pageSize = state.settings.getInt("pageSize")
        val page = (call.params.int("page") ?: 1).coerceAtLeast(1)
        val found = state.fridayBazaarAds(state.shownFridayBazaarId()).filter { it.categoryId in ids }
        json("ads" to JSONArray(found.drop((page - 1) * pageSize).take(pageSize).map { state.fridayBazaarSearchAdJson(it) }))
    }

    get("/api/v3/publications/friday_bazaar/ad/{id}") { call ->
        val ad = state.ads[call.pathInt("id")]?.takeIf { it.status == 1 && it.price != null && it.fridayBazaar != null }
            ?: throw ApiError(404, "Обявата не участва в Черен петък базар.")
        json("ad" to state.fridayBazaarSearchAdJson(ad))
    }
}
