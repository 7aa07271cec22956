/*
 * Answers the app's courier-delivery calls from the server's in-memory State instead of a courier.
 * OrderCheck checks the sender, receiver, shipment and services sections and prices the parcel
 * from the settings. checkOrder adds the payment, return-instruction and pick-up-time checks, and
 * the order handler then stores the result as a Parcel under a new loading number. The list,
 * detail and tracking views derive everything from that Parcel and the time since it was created,
 * including whether it is delivered, since a Parcel holds no status of its own.
 */
package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

// Deliveries by courier: the courier company's service is not rebuilt, so these calls are answered
// from the server's own state (settings.deliveries): its offices, the streets of the seed's cities,
// a price computed from the parcel's weight, size and options, orders stored under a loading
// number, listed and tracked (the tracking events follow from the time since the order), the
// senders and receivers used before. An account at the courier can't be checked here, so the
// courier login is refused.

/** An ordered parcel: the order as the app sent it (snake_case sections), its sender and receiver resolved. */
class Parcel(
    val loadingNumber: String, val userId: Int, val order: JSONObject, val sender: JSONObject, val receiver: JSONObject,
    val price: Double, val createdAt: Instant,
)

/**
 * A receiver's delivery details ([receiver] in the keys the app sends, snake_case) that [ownerId]
 * gave, e.g. in a conversation, kept under an id; [viewerIds] (whom they were sent to) see them too.
 */
class DeliveryDetails(val id: Int, val ownerId: Int, val viewerIds: Set<Int>, val receiver: JSONObject, val at: Instant)

private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

private fun State.deliveriesSettings(): JSONObject = settings.getJSONObject("deliveries")

private fun JSONObject.text(key: String): String? = when (val value = opt(key)) {
    null, JSONObject.NULL, false -> null
    else -> value.toString().trim().ifEmpty { null }
}

private fun JSONObject.number(key: String): Double? = when (val value = opt(key)) {
    is Number -> value.toDouble()
    is String -> value.trim().replace(',', '.').toDoubleOrNull()
    else -> null
}

private fun JSONObject.integer(key: String): Int? = number(key)?.toInt()

private fun JSONObject.flag(key: String): Boolean = when (val value = opt(key)) {
    is Boolean -> value
    is Number -> value.toInt() != 0
    is String -> value.trim().lowercase() in setOf("true", "1")
    else -> false
}

private fun Params.section(name: String): JSONObject = raw(name) as? JSONObject ?: JSONObject()

private fun State.postCode(city: City): Int? =
    deliveriesSettings().getJSONObject("postCodes").optInt(city.id.toString(), 0).takeIf { it > 0 } ?: city.zipCode?.toIntOrNull()

private fun State.offices(city: City): List<JSONObject> {
    val offices = deliveriesSettings().getJSONArray("offices")
    return (0 until offices.length()).map { offices.getJSONObject(it) }.filter { it.getInt("cityId") == city.id }
}

private fun State.streets(city: City): List<JSONObject> {
    val streets = deliveriesSettings().getJSONArray("streets")
    return (0 until streets.length()).map { streets.getJSONObject(it) }.filter { it.getInt("cityId") == city.id }
}

/** Cities the courier serves: those with a post code. */
private fun State.deliveryCities(): List<City> = cities.values.filter { postCode(it) != null }

private fun cityName(city: City) = "гр. ${city.name}"

private val PHONE = Regex("^\\+?[0-9 ()/-]{6,20}$")

/** Checks of one order or price request; [errors] by field, the first one answered as "message". */
private class OrderCheck(val state: State) {
    val errors = LinkedHashMap<String, String>()

    fun fail(key: String, text: String) {
        errors.putIfAbsent(key, text)
    }

    /**
     * The sender's or the receiver's place ("door" or "office", its city and office), resolved and
     * with the generated_* and visuals_office_name keys filled in; with [full], the name, telephone
     * and a door's address are required too.
     */
    fun party(section: JSONObject, key: String, who: String, full: Boolean): JSONObject? {
        if (section.length() == 0) {
            fail(key, "Моля, попълнете данните на $who.")
            return null
        }
        val type = section.text("type")?.lowercase()
        if (type != "door" && type != "office") {
            fail("$key.type", "Изберете дали пратката е до адрес или до офис за $who.")
            return null
        }
        val city = section.integer("generated_city_id")?.let { state.cities[it] }
            ?: state.deliveryCities().firstOrNull { state.postCode(it) == section.integer("post_code") }
            ?: state.deliveryCities().firstOrNull { it.name.equals(section.text("city"), ignoreCase = true) }
        if (city == null || state.postCode(city) == null) {
            fail("$key.city", "Изберете населено място на $who от списъка.")
            return null
        }
        val result = JSONObject(section.toString())
        result.put("type", type)
        result.put("city", city.name)
        result.put("post_code", state.postCode(city))
        result.put("generated_city_id", city.id)
        result.put("generated_city_name", cityName(city))
        if (type == "office") {
            val office = state.offices(city).firstOrNull { it.getString("code") == section.text("office_code") }
            if (office == null) {
                fail("$key.office_code", "Изберете офис на куриера в ${cityName(city)} за $who.")
                return null
            }
            result.put("visuals_office_name", office.getString("name"))
        } else {
            result.put("visuals_office_name", "")
            if (full) {
                val street = section.text("street_name")
                val district = section.text("district_name")
                if ((street == null || section.text("street_number") == null) && (district == null || section.text("building_number") == null))
                    fail("$key.street_name", "Моля, въведете адреса на $who: улица и номер или квартал и блок.")
            }
        }
        if (full) {
            if (section.text("name") == null) fail("$key.name", "Моля, въведете име на $who.")
            val phone = section.text("telephone")
            if (phone == null || !PHONE.matches(phone)) fail("$key.telephone", "Моля, въведете телефон на $who.")
        }
        return result
    }

    /** The price of the parcel: a base, door pick-up and delivery, the chargeable weight and the services. */
    fun price(shipment: JSONObject, sender: JSONObject?, receiver: JSONObject?, services: JSONObject): Double? {
        val weight = shipment.number("weight")
        if (weight == null || weight <= 0) fail("shipment.weight", "Моля, въведете теглото на пратката в килограми.")
        val items = shipment.integer("items_count")
        if (items == null || items < 1) fail("shipment.items_count", "Моля, въведете броя на пакетите.")
        val cashOnDelivery = services.number("cash_on_delivery_value") ?: 0.0
        val declared = services.number("declared_value") ?: 0.0
        if (cashOnDelivery < 0) fail("services.cash_on_delivery_value", "Наложеният платеж не може да е отрицателен.")
        if (declared < 0) fail("services.declared_value", "Обявената стойност не може да е отрицателна.")
        if (errors.isNotEmpty() || sender == null || receiver == null || weight == null) return null

        val pricing = state.deliveriesSettings().getJSONObject("pricing")
        val volume = listOf("length", "width", "height").map { shipment.number(it) }
        val volumetric = if (volume.all { it != null && it > 0 }) volume.fold(1.0) { a, b -> a * b!! } / pricing.getDouble("volumetricDivisor") else 0.0
        val chargeable = maxOf(weight, volumetric)
        var price = pricing.getDouble("base")
        price += listOf(sender, receiver).count { it.getString("type") == "door" } * pricing.getDouble("doorSurcharge")
        price += Math.ceil(maxOf(0.0, chargeable - pricing.getDouble("includedKg"))) * pricing.getDouble("perExtraKg")
        if (cashOnDelivery > 0) price += maxOf(pricing.getDouble("cashOnDeliveryMinimum"), cashOnDelivery * pricing.getDouble("cashOnDeliveryPercent") / 100)
        price += declared * pricing.getDouble("declaredValuePercent") / 100
        if (services.flag("sms_notifications")) price += pricing.getDouble("smsNotification")
        return Math.round(price * 100) / 100.0
    }

    fun throwIfFailed() {
        if (errors.isNotEmpty()) throw ApiError(422, errors.values.first(), json("errors" to JSONObject(errors)))
    }
}

/** The checked order: the body with its sender and receiver resolved, and its price. */
private class CheckedOrder(val body: JSONObject, val sender: JSONObject, val receiver: JSONObject, val price: Double)

private fun State.checkPrice(p: Params): Triple<JSONObject, JSONObject, Double> {
    val check = OrderCheck(this)
    val sender = check.party(p.section("sender"), "sender", "подателя", false)
    val receiver = check.party(p.section("receiver"), "receiver", "получателя", false)
    val price = check.price(p.section("shipment"), sender, receiver, p.section("services"))
    check.throwIfFailed()
    return Triple(sender!!, receiver!!, price!!)
}

private fun State.checkOrder(p: Params): CheckedOrder {
    val check = OrderCheck(this)
    val shipment = p.section("shipment")
    val services = p.section("services")
    val payment = p.section("payment")
    if (shipment.text("description") == null) check.fail("shipment.description", "Моля, опишете съдържанието на пратката.")
    val sender = check.party(p.section("sender"), "sender", "подателя", true)
    val receiver = check.party(p.section("receiver"), "receiver", "получателя", true)
    val price = check.price(shipment, sender, receiver, services)
    if (services.text("agreement_number") != null)
        check.fail("services.agreement_number", "Споразумение с куриера не може да бъде проверено тук; изберете плащане без споразумение.")
    when (payment.text("payer")) {
        "SENDER", "RECEIVER" -> {}
        "custom" -> {
            val share = payment.number("payer_amount")
            if (share == null || share < 0 || (price != null && share > price))
                check.fail("payment.payer_amount", "Сумата, която плаща получателят, трябва да е между 0 и цената на доставката.")
        }
        else -> check.fail("payment.payer", "Изберете кой плаща доставката.")
    }
    val instructions = p.section("instructions")
    when (instructions.text("type")) {
        null, "return_to_sender" -> {}
        "return_to_office" -> {
            val city = instructions.integer("generated_city_id")?.let { cities[it] }
            if (city == null || offices(city).none { it.getString("code") == instructions.text("office_code") })
                check.fail("instructions.office_code", "Изберете офис, в който да бъде върната пратката.")
        }
        "return_to_address" -> if (instructions.text("city_name") == null || instructions.text("street_name") == null)
            check.fail("instructions.street_name", "Моля, въведете адреса, на който да бъде върната пратката.")
        "contact" -> if (instructions.text("telephone_or_email") == null)
            check.fail("instructions.telephone_or_email", "Моля, въведете телефон или имейл за връзка при отказ.")
        "instruction" -> if (instructions.text("plain_text") == null)
            check.fail("instructions.plain_text", "Моля, въведете указанията при отказ.")
        else -> check.fail("instructions.type", "Непознати указания при отказ.")
    }
    val courier = p.section("courier_request")
    val from = courier.text("time_from")
    val to = courier.text("time_to")
    if ((from != null || to != null) && !(from != null && to != null && Regex("^\\d{2}:\\d{2}$").matches(from) && Regex("^\\d{2}:\\d{2}$").matches(to) && from < to))
        check.fail("courier_request.time_from", "Изберете час от–до, в който куриерът да вземе пратката.")
    check.throwIfFailed()
    val body = JSONObject()
    for (key in p.keys()) p.raw(key)?.let { body.put(key, it) }
    body.put("packing_list", JSONArray(p.list("packing_list")))
    return CheckedOrder(body, sender!!, receiver!!, price!!)
}

// --- tracking ---

private class TrackingEvent(val event: String, val name: String, val at: Instant)

private fun State.placeName(party: JSONObject): String =
    party.text("visuals_office_name") ?: cityName(cities[party.getInt("generated_city_id")]!!)

/** The parcel's events up to now, from the time since the order (settings.deliveries.tracking). */
private fun State.tracking(parcel: Parcel): List<TrackingEvent> {
    val hours = deliveriesSettings().getJSONObject("tracking")
    val at = { key: String -> parcel.createdAt.plus(Duration.ofHours(hours.getLong(key))) }
    val senderDoor = parcel.sender.getString("type") == "door"
    val receiverDoor = parcel.receiver.getString("type") == "door"
    /**
     * A courier's tracking reports events as they really happen; here all four events follow a
     * fixed schedule. Each one appears once now() passes createdAt plus its configured hours. For
     * example, with acceptedAfterHours 2, a parcel ordered at 10:00 shows only its first event
     * until 12:00 and two events from then on. Because isDelivered and isBeingDelivered count
     * these events, a parcel's status changes with the clock alone.
     */
    return listOf(
        TrackingEvent("Създадена товарителница", placeName(parcel.sender), parcel.createdAt),
        TrackingEvent(if (senderDoor) "Взета от куриер" else "Приета в офис", placeName(parcel.sender), at("acceptedAfterHours")),
        TrackingEvent(if (receiverDoor) "Предадена на куриер за доставка" else "Пристигнала в офис", placeName(parcel.receiver), at("arrivedAfterHours")),
        TrackingEvent("Доставена", placeName(parcel.receiver), at("deliveredAfterHours")),
    ).filter { !it.at.isAfter(now()) }
}

private fun State.trackingJson(events: List<TrackingEvent>) = JSONArray(events.map {
    json("event" to it.event, "name" to it.name, "date" to DATE_TIME.withZone(zone).format(it.at))
})

private fun State.isDelivered(parcel: Parcel) = tracking(parcel).size == 4
private fun State.isBeingDelivered(parcel: Parcel) = tracking(parcel).size in 2..3

private fun State.addressText(party: JSONObject): String {
    val city = cityName(cities[party.getInt("generated_city_id")]!!)
    if (party.getString("type") == "office") return "$city, офис ${party.getString("visuals_office_name")}"
    return listOfNotNull(
        city,
        party.text("district_name"),
        party.text("street_name")?.let { street -> listOfNotNull(street, party.text("street_number")).joinToString(" ") },
        party.text("building_number")?.let { "бл. $it" },
        party.text("entrance")?.let { "вх. $it" },
        party.text("floor")?.let { "ет. $it" },
        party.text("apartment_number")?.let { "ап. $it" },
    ).joinToString(", ")
}

private fun money(amount: Double) = "%.2f".format(Locale.ROOT, amount)

/** A parcel in the list of "my deliveries". */
private fun State.parcelListJson(parcel: Parcel): JSONObject {
    val events = tracking(parcel)
    val payment = parcel.order.optJSONObject("payment") ?: JSONObject()
    val services = parcel.order.optJSONObject("services") ?: JSONObject()
    val payer = payment.text("payer")!!
    val where = { party: JSONObject -> if (party.getString("type") == "door") "адрес" else "офис" }
    return json(
        "loadingNumber" to parcel.loadingNumber,
        "date" to DATE.withZone(zone).format(parcel.createdAt),
        "payer" to payer,
        "description" to (parcel.order.optJSONObject("shipment")?.text("description") ?: ""),
        "cashOnDeliveryValue" to (services.number("cash_on_delivery_value") ?: 0.0),
        "receiverName" to parcel.receiver.text("name"),
        "receiverAddress" to addressText(parcel.receiver),
        "isDelivered" to (events.size == 4),
        "isWithdrawn" to false,
        "isBeingDelivered" to (events.size in 2..3),
        "pdf" to settings.getString("siteUrl") + "/deliveries/label/" + parcel.loadingNumber + ".pdf",
        "finalizedTrackingData" to trackingJson(events),
        "deliveryDate" to if (events.size == 4) DATE.withZone(zone).format(events.last().at) else "",
        "deliveryPrice" to parcel.price,
        "receiverShareSum" to when (payer) {
            "RECEIVER" -> parcel.price
            "SENDER" -> 0.0
            else -> payment.number("payer_amount") ?: 0.0
        },
        "phone" to parcel.receiver.text("telephone"),
        "deliveryType" to "От ${where(parcel.sender)} до ${where(parcel.receiver)}",
    )
}

/** The sender's or receiver's keys of the app's step forms, camelCase, numbers as numbers. */
private fun partyJson(party: JSONObject, withAuthorizedPerson: Boolean): JSONObject {
    val result = json(
        "type" to party.getString("type"),
        "name" to (party.text("name") ?: ""),
        "telephone" to (party.text("telephone") ?: ""),
        "city" to party.getString("city"),
        "postCode" to party.getInt("post_code"),
        "officeCode" to if (party.getString("type") == "office") party.text("office_code") else null,
        "districtName" to party.text("district_name"),
        "streetName" to party.text("street_name"),
        "streetNumber" to party.integer("street_number"),
        "buildingNumber" to party.integer("building_number"),
        "entrance" to party.text("entrance"),
        "floor" to party.integer("floor"),
        "apartmentNumber" to party.integer("apartment_number"),
        "generatedCityName" to party.getString("generated_city_name"),
        "generatedCityId" to party.getInt("generated_city_id"),
        "generatedDistrictId" to party.integer("generated_district_id"),
        "generatedStreetId" to party.integer("generated_street_id"),
        "visualsOfficeName" to (party.text("visuals_office_name") ?: ""),
    )
    if (withAuthorizedPerson) result.put("authorizedCompanyPerson", party.text("authorized_company_person") ?: JSONObject.NULL)
    return result
}

/** The whole parcel, in the sections the app fills its steps from. */
private fun parcelJson(parcel: Parcel): JSONObject {
    val order = parcel.order
    val shipment = order.optJSONObject("shipment") ?: JSONObject()
    val instructions = order.optJSONObject("instructions") ?: JSONObject()
    val services = order.optJSONObject("services") ?: JSONObject()
    val payment = order.optJSONObject("payment") ?: JSONObject()
    val courier = order.optJSONObject("courier_request") ?: JSONObject()
    val packingList = order.optJSONArray("packing_list") ?: JSONArray()
    val payer = payment.text("payer")!!
    return json(
        "loadingNumber" to parcel.loadingNumber,
        "shipment" to json(
            "description" to shipment.text("description"),
            "itemsCount" to shipment.integer("items_count"),
            "weight" to shipment.number("weight"),
            "length" to shipment.integer("length"),
            "width" to shipment.integer("width"),
            "height" to shipment.integer("height"),
            "pay_after_accept" to shipment.flag("pay_after_accept"),
            "pay_after_test" to shipment.flag("pay_after_test"),
        ),
        "sender" to partyJson(parcel.sender, true),
        "receiver" to partyJson(parcel.receiver, false),
        "instructions" to json(
            "type" to instructions.text("type"),
            "deliveryPayee" to instructions.text("delivery_payee"),
            "rejectionDeliveryPayee" to instructions.text("rejection_delivery_payee"),
            "name" to instructions.text("name"),
            "telephone" to instructions.text("telephone"),
            "cityName" to instructions.text("city_name"),
            "postCode" to instructions.integer("post_code"),
            "districtName" to instructions.text("district_name"),
            "streetName" to instructions.text("street_name"),
            "streetNumber" to instructions.integer("street_number"),
            "buildingNumber" to instructions.integer("building_number"),
            "entrance" to instructions.text("entrance"),
            "floor" to instructions.integer("floor"),
            "apartmentNumber" to instructions.integer("apartment_number"),
            "otherData" to instructions.text("other_data"),
            "officeCode" to instructions.text("office_code"),
            "generatedCityName" to instructions.text("generated_city_name"),
            "generatedCityId" to instructions.integer("generated_city_id"),
            "generatedDistrictId" to instructions.integer("generated_district_id"),
            "generatedStreetId" to instructions.integer("generated_street_id"),
            "telephoneOrEmail" to instructions.text("telephone_or_email"),
            "plainText" to instructions.text("plain_text"),
            "towardsReceivingCourier" to instructions.text("towards_receiving_courier"),
            "towardsForwardingCourier" to instructions.text("towards_forwarding_courier"),
        ),
        "senderServices" to json("emailOnDelivery" to order.optJSONObject("sender_services")?.text("email_on_delivery")),
        "services" to json(
            "cashOnDeliveryValue" to money(services.number("cash_on_delivery_value") ?: 0.0),
            "declaredValue" to money(services.number("declared_value") ?: 0.0),
            "smsNotification" to services.flag("sms_notifications"),
            "agreementNumber" to services.text("agreement_number"),
            "invoiceNumber" to services.text("invoice_number"),
            "invoiceDay" to services.text("invoice_day"),
            "invoiceMonth" to services.text("invoice_month"),
            "invoiceYear" to services.text("invoice_year"),
        ),
        "payment" to json(
            "payer" to payer,
            "receiverShareSum" to money(when (payer) {
                "RECEIVER" -> parcel.price
                "SENDER" -> 0.0
                else -> payment.number("payer_amount") ?: 0.0
            }),
            "totalAmount" to money(parcel.price),
        ),
        "courierRequest" to json("timeFrom" to courier.text("time_from"), "timeTo" to courier.text("time_to")),
        "packingList" to packingList,
    )
}

/** Keeps a receiver's delivery details and answers their id (also for details sent in a conversation). */
fun State.addDeliveryDetails(ownerId: Int, viewerIds: Set<Int>, receiver: JSONObject): Int {
    val id = (deliveryDetails.keys.maxOrNull() ?: 0) + 1
    deliveryDetails[id] = DeliveryDetails(id, ownerId, viewerIds, JSONObject(receiver.toString()), now())
    return id
}

private fun isOffice(receiver: JSONObject) = receiver.text("type")?.lowercase() == "office" ||
    (receiver.text("type") == null && receiver.text("office_code") != null)

/** A receiver in the keys of view_receiver_last and the suggestions ("type" 1 door, 2 office). */
private fun receiverSummaryJson(receiver: JSONObject, officeKey: String) = json(
    "name" to (receiver.text("name") ?: ""),
    "telephone" to (receiver.text("telephone") ?: ""),
    "type" to if (isOffice(receiver)) 2 else 1,
    "city" to (receiver.text("city") ?: ""),
    "postCode" to (receiver.integer("post_code") ?: 0),
    officeKey to if (isOffice(receiver)) receiver.text("office_code") else null,
    "districtName" to receiver.text("district_name"),
    "streetName" to receiver.text("street_name"),
    "streetNumber" to receiver.integer("street_number"),
    "buildingNumber" to receiver.integer("building_number"),
    "entrance" to receiver.text("entrance"),
    "floor" to receiver.integer("floor"),
    "apartmentNumber" to receiver.integer("apartment_number"),
    "generatedCityName" to receiver.text("generated_city_name"),
    "cityId" to receiver.integer("generated_city_id"),
    "generatedDistrictId" to receiver.integer("generated_district_id"),
    "generatedStreetId" to receiver.integer("generated_street_id"),
    "visualsOfficeName" to (receiver.text("visuals_office_name") ?: receiver.text("office_name")),
)

private fun State.myDeliveryDetails(user: User) = deliveryDetails.values.filter { it.ownerId == user.id }.sortedByDescending { it.at }

/** Receivers the user may send to: those of the user's orders and the details others sent to the user, the latest first. */
private fun State.knownReceivers(user: User): List<JSONObject> =
    (parcels.values.filter { it.userId == user.id }.map { it.createdAt to it.receiver } +
        deliveryDetails.values.filter { user.id in it.viewerIds }.map { it.at to it.receiver })
        .sortedByDescending { it.first }.map { it.second }

private fun Call.myParcel(): Parcel {
    val user = requireUser()
    val parcel = state.parcels[pathParams["loadingNumber"]] ?: throw ApiError(404, "Няма пратка с такъв номер.")
    if (parcel.userId != user.id) throw ApiError(403, "Пратката не е ваша.")
    return parcel
}

fun Routes.deliveries(state: State) {

    // --- the user's parcels (the fixed paths before /{loadingNumber}) ---

    get("/api/v3/deliveries/counts") { call ->
        val user = call.requireUser()
        val mine = state.parcels.values.filter { it.userId == user.id }
        json("active" to mine.count { !state.isDelivered(it) }, "archive" to mine.count { state.isDelivered(it) })
    }

    // Not yet delivered, or with archive=true the delivered ones; the latest first, a page at a time.
    get("/api/v3/deliveries/my") { call ->
        val user = call.requireUser()
        val archive = call.params.bool("archive") == true
        val found = state.parcels.values.filter { it.userId == user.id && state.isDelivered(it) == archive }.sortedByDescending { it.createdAt }
        json("parcels" to JSONArray(state.page(found, call.params.int("page")).map { state.parcelListJson(it) }))
    }

    // The sender of the user's last order.
    get("/api/v3/deliveries/view_sender") { call ->
        val user = call.requireUser()
        val sender = state.parcels.values.filter { it.userId == user.id }.maxByOrNull { it.createdAt }?.sender
        json("sender" to sender?.let { party ->
            json(
                "name" to (party.text("name") ?: ""),
                "contact" to party.text("authorized_company_person"),
                "telephone" to (party.text("telephone") ?: ""),
                "office" to if (party.getString("type") == "office") party.text("office_code") else null,
                "city" to party.getString("city"),
                "postCode" to party.getInt("post_code"),
                "districtName" to party.text("district_name"),
                "streetName" to party.text("street_name"),
                "streetNumber" to party.integer("street_number"),
                "buildingNumber" to party.integer("building_number"),
                "entrance" to party.text("entrance"),
                "floor" to party.integer("floor"),
                "apartmentNumber" to party.integer("apartment_number"),
                "generatedCityName" to party.getString("generated_city_name"),
                "cityId" to party.getInt("generated_city_id"),
                "generatedDistrictId" to party.integer("generated_district_id"),
                "generatedStreetId" to party.integer("generated_street_id"),
            )
        })
    }

    // The latest delivery details the user gave (sent in a conversation).
    get("/api/v3/deliveries/view_receiver_last") { call ->
        val details = state.myDeliveryDetails(call.requireUser()).firstOrNull()
        json("receiver" to details?.let { receiverSummaryJson(it.receiver, "office") })
    }

    // Known receivers whose name or telephone holds the query, the latest first.
    get("/api/v3/deliveries/view_receiver_suggestions") { call ->
        val user = call.requireUser()
        val query = call.params.string("query")?.trim().orEmpty()
        val seen = HashSet<String>()
        val found = state.knownReceivers(user).filter { receiver ->
            (query.isEmpty() || listOfNotNull(receiver.text("name"), receiver.text("telephone")).any { it.contains(query, ignoreCase = true) }) &&
                seen.add(listOf("name", "telephone", "type", "generated_city_id", "office_code", "street_name", "street_number").joinToString("|") { receiver.text(it) ?: "" })
        }.take(10)
        json("suggestions" to JSONArray(found.map { receiverSummaryJson(it, "officeCode") }))
    }

    // Delivery details kept under an id (from a conversation): for their owner and whom they were sent to.
    get("/api/v3/deliveries/view_receiver/{id}") { call ->
        val user = call.requireUser()
        val details = state.deliveryDetails[call.pathInt("id")]?.takeIf { user.id == it.ownerId || user.id in it.viewerIds }
            ?: throw ApiError(404, "Няма такива данни за доставка.")
        val summary = receiverSummaryJson(details.receiver, "office")
        summary.put("office", if (isOffice(details.receiver)) details.receiver.text("office_code") ?: "" else "")
        summary.put("streetNumber", details.receiver.text("street_number") ?: "")
        json("receiver" to summary)
    }

    // --- price, check and order ---

    val calculate: Handler = { call ->
        call.requireUser()
        val (_, _, price) = state.checkPrice(call.params)
        json("price" to money(price))
    }
    post("/api/v3_1_0/deliveries/calculate", calculate)
    post("/api/v3/deliveries/calculate", calculate)

    val validate: Handler = { call ->
        call.requireUser()
        val order = state.checkOrder(call.params)
        json("status" to true, "price" to money(order.price), "message" to "Данните за пратката са наред.")
    }
    post("/api/v3_1_0/deliveries/validate", validate)
    post("/api/v3/deliveries/validate", validate)

    val order: Handler = { call ->
        val user = call.requireUser()
        val checked = state.checkOrder(call.params)
        call.params.section("message").integer("delivery_id")?.let { id ->
            val details = state.deliveryDetails[id]
            if (details == null || (user.id != details.ownerId && user.id !in details.viewerIds))
                throw ApiError(404, "Няма такива данни за доставка.")
        }
        state.parcelsOrdered++
        val loadingNumber = "1051" + "%09d".format(state.parcelsOrdered)
        state.parcels[loadingNumber] = Parcel(loadingNumber, user.id, checked.body, checked.sender, checked.receiver, checked.price, state.now())
        json("loadingNumber" to loadingNumber, "message" to "Пратката е създадена с товарителница №$loadingNumber.")
    }
    post("/api/v3_1_0/deliveries/order", order)
    post("/api/v3/deliveries/order", order)

    // An account at the courier can't be checked here.
    post("/api/v3/deliveries/view_client_information_via_econt_login") { call ->
        call.requireUser()
        if (call.params.string("username").isNullOrBlank() || call.params.string("password").isNullOrBlank())
            throw ApiError(422, "Моля, въведете потребителско име и парола.")
        throw ApiError(503, "Вход с профил при куриера не е възможен тук: профилът не може да бъде проверен.")
    }

    // --- places: cities (with the courier's offices), districts and streets ---

    // "type" post: cities with an office of the courier; courier: all cities it delivers to.
    val cities: Handler = { call ->
        val wildcard = call.params.string("wildcard")?.trim().orEmpty()
        val type = call.params.string("type")
        if (type != "post" && type != "courier") throw ApiError(422, "Непознат вид доставка: $type.")
        val direction = call.params.string("direction")
        if (direction != "from" && direction != "to") throw ApiError(422, "Непозната посока: $direction.")
        val found = state.deliveryCities()
            .filter { it.name.contains(wildcard, ignoreCase = true) && (type == "courier" || state.offices(it).isNotEmpty()) }
            .sortedWith(compareByDescending<City> { it.name.startsWith(wildcard, ignoreCase = true) }.thenBy { it.name })
            .take(20)
        ArrayReply(JSONArray(found.map { city ->
            json(
                "id" to city.id,
                "postCode" to state.postCode(city),
                "name" to city.name,
                "longName" to "${cityName(city)}, обл. ${city.region.name}",
                "offices" to JSONArray(state.offices(city).map { json("officeCode" to it.getString("code"), "name" to it.getString("name")) }),
            )
        }))
    }
    get("/api/v3_1_0/deliveries/location/cities", cities)
    get("/api/v3/deliveries/location/cities", cities)

    get("/api/v3/deliveries/location/districts") { call ->
        val city = call.params.int("city_id")?.let { state.cities[it] } ?: throw ApiError(404, "Няма такова населено място.")
        val name = call.params.string("name")?.trim().orEmpty()
        ArrayReply(JSONArray(city.districts.filter { it.name.contains(name, ignoreCase = true) }.map { json("id" to it.id, "name" to it.name) }))
    }

    get("/api/v3/deliveries/location/streets") { call ->
        val city = call.params.int("city_id")?.let { state.cities[it] } ?: throw ApiError(404, "Няма такова населено място.")
        val name = call.params.string("name")?.trim().orEmpty()
        ArrayReply(JSONArray(state.streets(city).filter { it.getString("name").contains(name, ignoreCase = true) }
            .map { json("id" to it.getInt("id"), "name" to it.getString("name")) }))
    }

    // --- one parcel ---

    put("/api/v3/deliveries/refresh_tracking_data/{loadingNumber}") { call ->
        json("trackingData" to state.trackingJson(state.tracking(call.myParcel())))
    }

    get("/api/v3/deliveries/{loadingNumber}") { call -> json("parcel" to parcelJson(call.myParcel())) }

    delete("/api/v3/deliveries/{loadingNumber}") { call ->
        val parcel = call.myParcel()
        if (state.isBeingDelivered(parcel)) throw ApiError(409, "Пратката вече пътува и не може да бъде изтрита.")
        state.parcels.remove(parcel.loadingNumber)
        message("Пратка №${parcel.loadingNumber} е изтрита.")
    }
}
