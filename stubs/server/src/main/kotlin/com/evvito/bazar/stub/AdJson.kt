package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.format.DateTimeFormatter
import java.util.Locale

// Shapes of an ad in the app's lists, shared by the areas that answer ads.

private val bulgarian = Locale.forLanguageTag("bg")

/** "18 500" or "25,50". */
fun priceText(amount: Double): String =
    DecimalFormat("#,##0.##", DecimalFormatSymbols(bulgarian).apply { groupingSeparator = ' '; decimalSeparator = ',' }).format(amount)

/** {"price", "currency", "raw"}; the app appends the currency to the price as it is. */
fun State.priceJson(amount: Double?) = json(
    "price" to amount?.let { priceText(it) },
    "currency" to amount?.let { " " + settings.getString("currency") },
    "raw" to amount?.let { "%.2f".format(Locale.ROOT, it) },
)

fun State.adAddress(ad: Ad): String {
    val city = cities[ad.cityId] ?: return ""
    val cityName = if (city.id == 9999) city.name else "гр. ${city.name}"
    return listOfNotNull(cityName, ad.districtId?.let { districts[it]?.name }).joinToString(", ")
}

/** An ad's path on the site, in the form the app opens ("/obiava-<id>"); the app's share joins it to the site's host. */
fun adPath(ad: Ad) = "/obiava-" + ad.id

fun State.adUrl(ad: Ad) = settings.getString("siteUrl") + adPath(ad)

fun State.sortedAtText(ad: Ad): String = DateTimeFormatter.ofPattern("d MMMM yyyy 'г.', HH:mm", bulgarian).withZone(zone).format(ad.sortedAt)

/** "днес, 14:05", "вчера, 09:12" or "3 март". */
fun State.sortedAtShortText(ad: Ad): String {
    val date = ad.sortedAt.atZone(zone).toLocalDate()
    val time = DateTimeFormatter.ofPattern("HH:mm").withZone(zone).format(ad.sortedAt)
    return when (date) {
        today() -> "днес, $time"
        today().minusDays(1) -> "вчера, $time"
        else -> DateTimeFormatter.ofPattern("d MMMM", bulgarian).format(date)
    }
}

/** The category parameters the ad's category and its ancestors define, nearest first. */
fun State.parametersOf(categoryId: Int): List<JSONObject> {
    val result = mutableListOf<JSONObject>()
    var category = categories[categoryId]
    while (category != null) {
        for (i in 0 until category.parameters.length()) {
            val parameter = category.parameters.getJSONObject(i)
            if (result.none { it.getString("param") == parameter.getString("param") }) result.add(parameter)
        }
        category = category.parent
    }
    return result
}

/** The name of the option [value] of a parameter, or the value itself. */
fun optionName(parameter: JSONObject, value: Any?): String {
    val options = parameter.optJSONArray("options") ?: return value.toString()
    for (i in 0 until options.length()) {
        val option = options.getJSONObject(i)
        if (option.get("id").toString() == value.toString()) return option.getString("name")
    }
    return value.toString()
}

/** The ad's parameters as the app shows them, in the category's order: label to text ("Марка" to "Volkswagen"). */
fun State.parametersText(ad: Ad): JSONObject {
    val result = OrderedJson()
    for (parameter in parametersOf(ad.categoryId)) {
        val value = ad.parameters.opt(parameter.getString("param")) ?: continue
        val text = when (value) {
            is JSONArray -> (0 until value.length()).joinToString(", ") { optionName(parameter, value.get(it)) }
            is Boolean -> if (value) "Да" else "Не"
            else -> optionName(parameter, value)
        }
        result.put(parameter.getString("label"), text)
    }
    return result
}

/** A promotion or other service of the ad that has not run out. */
fun State.activeServices(ad: Ad): List<AdService> = ad.services.filter { it.expiresAt.isAfter(now()) }

/** The discount in percent while the ad takes part in the Friday Bazaar that is on now. */
fun State.fridayBazaarDiscount(ad: Ad): Int? {
    val entry = ad.fridayBazaar ?: return null
    val price = ad.price ?: return null
    if (entry.bazaarId != currentFridayBazaarId()) return null
    return discountPercent(price, entry.price)
}

fun discountPercent(price: Double, discounted: Double): Int = Math.round((1 - discounted / price) * 100).toInt()

/**
 * An ad as the search results and the home screen's preferred ads read it; favouriteId is that of
 * [visitor]'s favourite of the ad (Call.visitorKey: a user or a guest).
 */
fun State.searchResultJson(ad: Ad, viewer: User?, visitor: String? = viewer?.let { "user:${it.id}" }) = json(
    "id" to ad.id,
    "status" to ad.status,
    "title" to ad.title,
    "pictures" to JSONArray(ad.pictures),
    "currentPrice" to priceJson(ad.price),
    "currentPriceVATType" to ad.priceVATType,
    "previousPrice" to ad.previousPrice?.let { priceJson(it) },
    "showPreviousPrice" to (ad.previousPrice != null && ad.price != null && ad.previousPrice != ad.price),
    "address" to adAddress(ad),
    "sortedAtDateShortString" to sortedAtShortText(ad),
    "sortedAtDateLongString" to sortedAtText(ad),
    "isPromoted" to ad.isPromoted,
    "isUrgent" to activeServices(ad).any { it.type == "urgent" },
    "parameters" to parametersText(ad),
    "favouriteId" to adFavouriteId(visitor, ad.id),
    "fridayBazaarPercentageDiscount" to fridayBazaarDiscount(ad),
    "isImportedAd" to false,
    "jobExternalId" to null,
    "adUrl" to adPath(ad),
    "userId" to ad.userId,
    "phoneHash" to phoneHash(ad),
    "categoryId" to ad.categoryId,
)

/** The phone number of an ad: its own contact number, else its seller's. */
fun State.adPhone(ad: Ad): String? = ad.phone?.takeIf { it.isNotEmpty() } ?: users[ad.userId]?.phone?.takeIf { it.isNotEmpty() }

/** What the app sends back to /phone_reveal to see the ad's phone number; null when it has none. */
fun State.phoneHash(ad: Ad): String? = adPhone(ad)?.let {
    java.security.MessageDigest.getInstance("SHA-1").digest("${ad.id}:$it".toByteArray()).joinToString("") { b -> "%02x".format(b) }
}

/** An ad as the home screen's "last viewed" list reads it. */
fun State.lastViewedAdJson(ad: Ad) = json(
    "id" to ad.id,
    "title" to ad.title,
    "picture" to ad.pictures.firstOrNull(),
    "price" to (ad.price?.let { priceText(it) + " " + settings.getString("currency") } ?: ""),
    "priceSplit" to ad.price?.let { JSONObject().put("raw", "%.2f".format(Locale.ROOT, it)) },
    "priceVATType" to ad.priceVATType,
    "oldPrice" to (ad.previousPrice?.let { priceText(it) + " " + settings.getString("currency") } ?: ""),
    "oldPriceSplit" to ad.previousPrice?.let { JSONObject().put("raw", "%.2f".format(Locale.ROOT, it)) },
)
