package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.util.Locale

// Packages and prices: prepaid packages of promotions ("silver", "gold", "platinum"), of ups and
// of real estate ads over the free limit (per zone, settings.limitPackages), bought from the wallet
// or on the card page; the services bought for one ad; the counters of what is left. Prepaid units
// are used by the paid ad actions (MyAds.kt, AdUpsert.kt) before the wallet is.

/**
 * What a user bought: a package of [total] units of [type] ("silver", "up", "limit_3_1"…) with
 * [left] unused, or a service for the ad [adId] (no counts), valid until [expiresAt].
 */
class BoughtPackage(
    val userId: Int, val type: String, val total: Int?, var left: Int?, val adId: Int?,
    val boughtAt: Instant, val expiresAt: Instant,
)

val PROMOTIONS = setOf("silver", "gold", "platinum")

/** Names the wallet's packages list shows (the app upper-cases the first letter; "up" and "first_page" it names itself). */
private val PACKAGE_NAMES = mapOf(
    "silver" to "сребро", "gold" to "злато", "platinum" to "платинум", "promo" to "промо", "urgent" to "спешна",
    "limit_3_1" to "имоти – зона 1", "limit_3_2" to "имоти – зона 2", "limit_3_3" to "имоти – зона 3",
    "limit_single_ad" to "обява над лимита",
)

private fun State.listed(group: String, key: String): JSONObject? {
    val list = settings.getJSONObject(group).getJSONArray("list")
    return (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("key") == key }
}

/** The price of a service for one ad, a package of ads over the limit, or null for an unknown key. */
fun State.adServicePrice(key: String): Double? = when {
    key in PROMOTIONS -> settings.getJSONObject("promotions").getJSONObject(key).getDouble("price")
    key == "limit_single_ad" -> settings.getDouble("limitAdPrice")
    key.startsWith("limit_") -> listed("limitPackages", key)?.getDouble("price")
    else -> settings.getJSONObject("adServices").optJSONObject(key)?.getDouble("price")
}

/** A package of the wallet's shop ("platinum10"…) or of ads over the limit ("limit_3_1_10"…). */
private fun State.packageOffer(key: String): JSONObject? = listed("packages", key) ?: listed("limitPackages", key)

/** The real estate category, the one whose ads have limits. */
private fun State.limitsCategory(): Category? = categories.values.firstOrNull { it.slug == "imoti" }

/** 422 unless the ads-over-the-limit package [key] may serve the ad's zone (its own or a lower-numbered one). */
fun State.checkLimitCovers(key: String, ad: Ad) {
    val zone = listed("limitPackages", key)?.getInt("zone") ?: return
    if (zone > adZone(ad.cityId)) throw ApiError(422, "Пакетът е за зона $zone, а обявата е в зона ${adZone(ad.cityId)}.")
}

private fun State.validPackages(user: User, type: String) = boughtPackages
    .filter { it.userId == user.id && it.type == type && it.adId == null && (it.left ?: 0) > 0 && it.expiresAt.isAfter(now()) }
    .sortedBy { it.expiresAt }

/** Prepaid units of [type] the user has left in valid packages. */
fun State.prepaidLeft(user: User, type: String): Int = validPackages(user, type).sumOf { it.left ?: 0 }

/** Uses one prepaid unit of [type], from the package that expires first; false when none is left. */
fun State.usePrepaid(user: User, type: String): Boolean {
    val pack = validPackages(user, type).firstOrNull() ?: return false
    pack.left = pack.left!! - 1
    return true
}

/** Whether the user has a prepaid ad over the limit valid for the ad's zone. */
fun State.hasPrepaidLimit(user: User, ad: Ad): Boolean = (1..adZone(ad.cityId)).any { prepaidLeft(user, "limit_3_$it") > 0 }

/** Uses one prepaid ad over the limit valid for the ad's zone, the lowest-numbered zone first. */
fun State.usePrepaidLimit(user: User, ad: Ad): Boolean = (1..adZone(ad.cityId)).any { usePrepaid(user, "limit_3_$it") }

private fun State.buy(user: User, type: String, total: Int?, adId: Int?, days: Long) {
    val now = now()
    boughtPackages.add(BoughtPackage(user.id, type, total, total, adId, now, now.plus(Duration.ofDays(days))))
}

/** Gives the ad a service bought for it (the price is paid already) and records it. */
fun State.applyAdService(user: User, ad: Ad, key: String) {
    val now = now()
    when {
        key in PROMOTIONS -> {
            val promotion = settings.getJSONObject("promotions").getJSONObject(key)
            ad.services.add(AdService(key, now, now.plus(Duration.ofDays(promotion.getLong("days"))), promotion.getInt("automaticUps"), 0))
            ad.isPromoted = true
            buy(user, key, null, ad.id, promotion.getLong("days"))
        }
        key == "up" -> {
            ad.sortedAt = now
            countToday(ad, 4)
            buy(user, key, null, ad.id, 0)
        }
        key.startsWith("limit_") -> {
            val offer = listed("limitPackages", key)
            if (offer != null) {
                // A package of ads over the limit: this ad takes the first of them.
                val days = settings.getJSONObject("limitPackages").getLong("validityDays")
                buy(user, "limit_3_" + offer.getInt("zone"), offer.getInt("count"), null, days)
                usePrepaid(user, "limit_3_" + offer.getInt("zone"))
            } else buy(user, key, null, ad.id, settings.getLong("adLifetimeDays"))
            ad.status = 1
            if (ad.expiresAt.isBefore(now)) ad.expiresAt = now.plus(Duration.ofDays(settings.getLong("adLifetimeDays")))
        }
        else -> {
            val days = settings.getJSONObject("adServices").getJSONObject(key).getLong("days")
            ad.services.add(AdService(key, now, now.plus(Duration.ofDays(days)), 0, 0))
            if (key == "first_page") ad.isPromoted = true
            buy(user, key, null, ad.id, days)
        }
    }
}

private fun State.packageJson(pack: BoughtPackage) = json(
    "type" to (PACKAGE_NAMES[pack.type] ?: pack.type),
    "expirationDate" to dateText(pack.expiresAt),
    "creationDate" to dateText(pack.boughtAt),
    "total" to pack.total,
    "left" to pack.left,
    "adId" to pack.adId,
)

fun Routes.packages(state: State) {

    get("/api/v3_1_0/packages/currently_active_packages") { call ->
        val user = call.requireUser()
        val freeRenewBefore = state.now().minus(Duration.ofDays(state.settings.getLong("freeRenewAfterDays")))
        val mine = state.ads.values.filter { it.userId == user.id }
        val archived = mine.count { it.status == 2 }
        json(
            "packages" to json(
                "silver" to state.prepaidLeft(user, "silver"),
                "gold" to state.prepaidLeft(user, "gold"),
                "platinum" to state.prepaidLeft(user, "platinum"),
                "up" to state.prepaidLeft(user, "up"),
                "limit3Zone1" to state.prepaidLeft(user, "limit_3_1"),
                "limit3Zone2" to state.prepaidLeft(user, "limit_3_2"),
                "limit3Zone3" to state.prepaidLeft(user, "limit_3_3"),
                // Ads that may be renewed for free now; archived ads are activated for free.
                "freeUp" to mine.count { it.status in setOf(1, 2) && it.sortedAt.isBefore(freeRenewBefore) },
                "freeActivates" to archived,
                "activatesLimit" to archived,
            ),
            "settings" to json(
                "zone4FreeRegions" to state.settings.getJSONArray("zone4FreeRegions"),
                "realEstateAdsLimitsCounter" to mine.count { it.status in setOf(1, 6) && state.isRealEstate(it.categoryId) },
            ),
        )
    }

    // Packages with units left ("active_packages") and services of the user's ads still running
    // ("requested_services"); with archive=true, the used up and expired ones ("archived_services").
    get("/api/v3_2_0/packages/bought_packages_history") { call ->
        val user = call.requireUser()
        val now = state.now()
        val mine = state.boughtPackages.filter { it.userId == user.id }.sortedByDescending { it.boughtAt }
        val running = { pack: BoughtPackage -> pack.expiresAt.isAfter(now) && (pack.adId != null || (pack.left ?: 0) > 0) }
        if (call.params.bool("archive") == true) json(
            "active_packages" to null,
            "requested_services" to null,
            "archived_services" to JSONArray(mine.filter { !running(it) }.map { state.packageJson(it) }),
        ) else json(
            "active_packages" to JSONArray(mine.filter { it.adId == null && running(it) }.map { state.packageJson(it) }),
            "requested_services" to JSONArray(mine.filter { it.adId != null && running(it) }.map { state.packageJson(it) }),
            "archived_services" to null,
        )
    }

    // Prices: services for one ad ("singular"), the shop's packages in the order the app lays them
    // out ("plural.generic") and ads over the limit ("plural.limits", of one category if asked).
    get("/api/v3_1_0/packages/packages_pricing") { call ->
        val singular = json()
        for (key in PROMOTIONS + state.settings.getJSONObject("adServices").keySet()) {
            val price = state.adServicePrice(key)!!
            singular.put(key, json("currentPrice" to price, "originalPrice" to price))
        }
        val plural = OrderedJson()
        val packagesList = state.settings.getJSONObject("packages").getJSONArray("list")
        for (i in 0 until packagesList.length()) {
            val offer = packagesList.getJSONObject(i)
            // Whole amounts: the app reads these texts with a decimal separator of its locale.
            val price = "%.0f".format(Locale.ROOT, offer.getDouble("price"))
            plural.put(offer.getString("key"), json("currentPrice" to price, "originalPrice" to price))
        }
        val category = state.limitsCategory()
        val limits = JSONArray()
        if (category != null && (call.params.int("limits_category_id") ?: category.id) == category.id) {
            limits.put(json("index" to "limit_single_ad", "price" to "%.2f".format(Locale.ROOT, state.settings.getDouble("limitAdPrice")),
                "zone" to null, "adsCount" to null, "categoryId" to category.id))
            val limitsList = state.settings.getJSONObject("limitPackages").getJSONArray("list")
            for (i in 0 until limitsList.length()) {
                val offer = limitsList.getJSONObject(i)
                limits.put(json("index" to offer.getString("key"), "price" to "%.2f".format(Locale.ROOT, offer.getDouble("price")),
                    "zone" to offer.getInt("zone"), "adsCount" to offer.getInt("count"), "categoryId" to category.id))
            }
        }
        json(
            "singular" to json("services" to singular, "settings" to json("shouldDisplayOriginalPrice" to false), "discount" to null),
            "plural" to json(
                "generic" to json("services" to plural, "discount" to null),
                "limits" to json("services" to limits),
            ),
        )
    }

    // Buys packages, from the wallet ("wallet") or on the card page ("other").
    post("/api/users/promo") { call ->
        val user = call.requirePayer()
        val keys = call.params.strings("services").filter { it.isNotBlank() }
        if (keys.isEmpty()) throw ApiError(422, "Изберете поне един пакет.")
        val offers = keys.map { state.packageOffer(it) ?: throw ApiError(422, "Непознат пакет: $it.") }
        val total = offers.sumOf { it.getDouble("price") }
        val label = "Пакети: " + offers.joinToString(", ") { offer ->
            val type = if (offer.has("zone")) "limit_3_" + offer.getInt("zone") else offer.getString("type")
            "${if (type == "up") "качвания" else PACKAGE_NAMES[type] ?: type} (${offer.getInt("count")})"
        }
        when (call.params.string("method")) {
            "wallet" -> {
                if (user.walletBalance < total) return@post json("status" to "success", "message" to "other-payment-required")
                state.takeFromWallet(user, total, label)
                for (offer in offers) {
                    val limits = offer.has("zone")
                    val type = if (limits) "limit_3_" + offer.getInt("zone") else offer.getString("type")
                    val days = state.settings.getJSONObject(if (limits) "limitPackages" else "packages").getLong("validityDays")
                    state.buy(user, type, offer.getInt("count"), null, days)
                }
                json("status" to "success", "redirect_url" to "/ads/my")
            }
            "other" -> call.openPayment(user, "packages", label, total, keys, null)
            else -> throw ApiError(422, "Изберете начин на плащане.")
        }
    }
}
