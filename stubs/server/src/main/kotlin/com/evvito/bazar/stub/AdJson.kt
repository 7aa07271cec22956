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

fun State.adUrl(ad: Ad) = settings.getString("siteUrl") + "/ad/" + ad.id

fun State.sortedAtText(ad: Ad): String = DateTimeFormatter.ofPattern("d MMMM yyyy 'г.', HH:mm", bulgarian).withZone(zone).format(ad.sortedAt)

/** An ad as the search results and the home screen's preferred ads read it. */
fun State.searchResultJson(ad: Ad, viewer: User?) = json(
    "id" to ad.id,
    "status" to ad.status,
    "title" to ad.title,
    "pictures" to JSONArray(ad.pictures),
    "currentPrice" to priceJson(ad.price),
    "currentPriceVATType" to ad.priceVATType,
    "previousPrice" to ad.previousPrice?.let { priceJson(it) },
    "showPreviousPrice" to (ad.previousPrice != null && ad.price != null && ad.previousPrice != ad.price),
    "address" to adAddress(ad),
    "sortedAtDateLongString" to sortedAtText(ad),
    "isPromoted" to ad.isPromoted,
    "favouriteId" to null,
    "fridayBazaarPercentageDiscount" to null,
    "isImportedAd" to false,
    "jobExternalId" to null,
    "adUrl" to adUrl(ad),
    "userId" to ad.userId,
    "phoneHash" to null,
    "categoryId" to ad.categoryId,
)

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
