package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.io.Writer
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

// Wallet: the balance, its movements (the invoice history), the top-up instructions (bank, ATM,
// EasyPay), top-ups and the payment of services for one ad. Nothing can be paid by card or online
// here: such a payment opens an order whose page (/e-shop/checkout/{code}) answers "unpaid", and
// the order waits unpaid until it expires (settings.wallet.paymentExpiryDays). Paying from the
// wallet works when the balance suffices. Balances start at 0; only StubServer.setWalletBalance
// (a test's own call) gives a wallet money.

/** A change of a user's balance as the invoice history shows it: "PAID" top-ups, "BOUGHT" spending… */
class WalletMovement(val userId: Int, val status: String, val label: String, val amount: Double, val at: Instant)

/**
 * An order to be paid by card or online ("other"), for a top-up, packages or an ad's services
 * ([kind] "top_up", "packages", "ad_services"). Never paid here.
 */
class Payment(
    val number: Int, val code: String, val userId: Int, val kind: String, val label: String,
    val amount: Double, val services: List<String>, val adId: Int?, val createdAt: Instant,
) {
    /** How the order is to be paid while it waits, as chosen on its page: a bank transfer, an ATM or EasyPay. */
    var way: String = "Банка"
}

/** The ways to pay a waiting order that its page offers ("way" parameter), by the labels the history shows. */
private val WAYS = mapOf("bank" to "Банка", "atm" to "Банкомат", "easypay" to "EasyPay")

private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

fun State.moneyText(amount: Double) = priceText(amount) + " " + settings.getString("currency")

fun State.dateText(at: Instant): String = DATE.withZone(zone).format(at)

private fun State.walletSettings(): JSONObject = settings.getJSONObject("wallet")

/** The user for a payment call; without one the app opens the login (it reads "isUnauthorized"). */
fun Call.requirePayer(): User = user ?: throw ApiError(401, "Моля, влезте в профила си.", json("isUnauthorized" to true))

/** Takes [amount] off the balance and records it in the history as [label]; no check. */
fun State.takeFromWallet(user: User, amount: Double, label: String) {
    if (amount == 0.0) return
    user.walletBalance -= amount
    walletMovements.add(WalletMovement(user.id, "BOUGHT", label, -amount, now()))
}

/** Pays [amount] for [what] from the wallet, recorded as [label]; 402 when the balance falls short. */
fun State.spendFromWallet(user: User, amount: Double, what: String, label: String) {
    if (user.walletBalance < amount)
        throw ApiError(402, "Нямате достатъчно средства: $what струва ${moneyText(amount)}, а в портфейла ви има ${moneyText(user.walletBalance)}")
    takeFromWallet(user, amount, label)
}

/** Sets the balance (tests only) and records the difference as a top-up or a correction. */
fun State.setWalletBalance(user: User, amount: Double) {
    val difference = amount - user.walletBalance
    user.walletBalance = amount
    if (difference > 0) walletMovements.add(WalletMovement(user.id, "PAID", "Портфейл", difference, now()))
    else if (difference < 0) walletMovements.add(WalletMovement(user.id, "OTHER", "Корекция на баланса", difference, now()))
}

/**
 * The payment shop's hosts as the app's screens tell its page by them (each screen looks for one in
 * the redirect); the page on this server stands for all of them, so its address names them.
 */
private const val SHOP_HOSTS = "e-shop.example,e-shop.marketplace.example,checkout.example"

/** Opens an order to be paid by card or online and answers the app's redirect to its page. */
fun Call.openPayment(user: User, kind: String, label: String, amount: Double, services: List<String>, adId: Int?): JSONObject {
    val number = state.payments.size + 1
    val code = state.digits(6) + number
    state.payments.add(Payment(number, code, user.id, kind, label, amount, services, adId, state.now()))
    val host = header("Host") ?: "127.0.0.1"
    return json("status" to "success", "redirect_url" to "http://$host/e-shop/checkout/$code?shop=$SHOP_HOSTS")
}

private fun State.paymentExpiresAt(payment: Payment): Instant =
    payment.createdAt.plus(Duration.ofDays(walletSettings().getLong("paymentExpiryDays")))

/**
 * A JSON object that keeps its keys in the order they were put, for replies the app reads by
 * position (org.json's own JSONObject does not keep an order; Android's, in the app's test process,
 * keeps it by itself).
 */
class OrderedJson : JSONObject() {
    private val order = LinkedHashSet<String>()

    override fun put(key: String, value: Any?): JSONObject {
        super.put(key, value)
        if (value == null) order.remove(key) else order.add(key)
        return this
    }

    override fun write(writer: Writer, indentFactor: Int, indent: Int): Writer {
        writer.write("{")
        order.filter { has(it) }.forEachIndexed { index, key ->
            if (index > 0) writer.write(",")
            writer.write(quote(key))
            writer.write(":")
            writer.write(valueToString(opt(key)))
        }
        writer.write("}")
        return writer
    }
}

/** A reply whose body is a JSON array (the app casts some replies to JSONArray). */
class ArrayReply(private val array: JSONArray) : JSONObject() {
    override fun write(writer: Writer, indentFactor: Int, indent: Int): Writer = array.write(writer, indentFactor, indent)

    // Android's org.json (the one in the app's test process) writes through toString() alone.
    override fun toString(): String = array.toString()
}

fun Routes.wallet(state: State) {

    get("/api/v3/users/wallet/amount") { call -> json("amount" to call.requireUser().walletBalance) }

    // The movements, the latest first ("history"), and the orders still waiting for payment
    // ("waiting"); "type" is "income", the history the app shows.
    val history: Handler = { call ->
        val user = call.requireUser()
        val type = call.params.string("type") ?: "income"
        if (type != "income") throw ApiError(422, "Непознат вид история: $type.")
        val now = state.now()
        val orders = state.payments.filter { it.userId == user.id }
        val rows = state.walletMovements.filter { it.userId == user.id }.map { it.at to json(
            "status" to it.status,
            "label" to it.label,
            "date" to DATE_TIME.withZone(state.zone).format(it.at),
            "amount" to it.amount,
            "invoiceUrl" to null,
        ) } + orders.filter { !state.paymentExpiresAt(it).isAfter(now) }.map { state.paymentExpiresAt(it) to json(
            "status" to "EXPIRED",
            "label" to it.label,
            "date" to DATE_TIME.withZone(state.zone).format(state.paymentExpiresAt(it)),
            "amount" to if (it.kind == "top_up") it.amount else -it.amount,
            "invoiceUrl" to null,
        ) }
        val offset = (call.params.int("offset") ?: 0).coerceAtLeast(0)
        val limit = (call.params.int("limit") ?: 20).coerceIn(1, 100)
        val page = rows.sortedByDescending { it.first }.drop(offset).take(limit).map { it.second }
        // Orders left unpaid can still be paid by bank transfer (with the order's code) until they expire.
        val waiting = if (offset > 0) emptyList() else orders.filter { state.paymentExpiresAt(it).isAfter(now) }.sortedByDescending { it.createdAt }.map { json(
            "label" to it.way,
            "dateCreation" to state.dateText(it.createdAt),
            "dateExpiration" to state.dateText(state.paymentExpiresAt(it)),
            "amount" to it.amount,
            "code" to it.code,
        ) }
        json("history" to JSONArray(page), "waiting" to JSONArray(waiting))
    }
    get("/api/v3_1_0/users/wallet/history", history)
    get("/api/v3/users/wallet/history", history)

    get("/api/v3/users/wallet/static_payment_information") {
        json("content" to JSONObject(state.walletSettings().getJSONObject("staticPaymentInformation").toString()))
    }

    // A top-up: an order paid on the card page, which can't take a payment here.
    post("/api/users/wallet") { call ->
        val user = call.requirePayer()
        val wallet = state.walletSettings()
        val minimum = wallet.getDouble("topUpMinimum")
        val maximum = wallet.getDouble("topUpMaximum")
        val amount = call.params.double("amount")
        if (amount == null || amount.isNaN() || amount < minimum || amount > maximum)
            throw ApiError(422, "Сумата за зареждане трябва да е между ${state.moneyText(minimum)} и ${state.moneyText(maximum)}")
        val rounded = Math.round(amount * 100) / 100.0
        call.openPayment(user, "top_up", "Портфейл", rounded, emptyList(), null)
    }

    // Services for one ad (a promotion, an up, a place over the limit of its category…), from the
    // wallet ("wallet") or on the card page ("other").
    post("/api/payments/singularPublication") { call ->
        val user = call.requirePayer()
        val ad = call.params.int("ad_id")?.let { call.myAd(it) } ?: throw ApiError(422, "Изберете обява.")
        val services = call.params.strings("services").filter { it.isNotBlank() }.distinct()
        if (services.isEmpty()) throw ApiError(422, "Изберете поне една услуга.")
        val prices = services.map { state.adServicePrice(it) ?: throw ApiError(422, "Непозната услуга: $it.") }
        if (services.count { it in PROMOTIONS } > 1) throw ApiError(422, "Изберете само един от пакетите „Сребърен“, „Златен“ и „Платинен“.")
        val limits = services.filter { it.startsWith("limit_") }
        if (limits.size > 1) throw ApiError(422, "Изберете само един пакет обяви.")
        if (limits.isNotEmpty() && ad.status != 6) throw ApiError(422, "Обявата не чака плащане за публикуване.")
        limits.forEach { state.checkLimitCovers(it, ad) }
        // Other services need an active ad, or one that the limit bought with them activates.
        if (limits.size < services.size && ad.status != 1 && limits.isEmpty())
            throw ApiError(422, "Само активни обяви могат да бъдат промотирани.")
        val total = prices.sum()
        val label = "Услуги за обява №${ad.id}"
        when (call.params.string("method")) {
            "wallet" -> {
                if (user.walletBalance < total) return@post json("status" to "success", "message" to "other-payment-required")
                state.takeFromWallet(user, total, label)
                for (service in limits + (services - limits.toSet())) state.applyAdService(user, ad, service)
                json("status" to "success", "redirect_url" to "/ads/my")
            }
            "other" -> call.openPayment(user, "ad_services", label, total, services, ad.id)
            else -> throw ApiError(422, "Изберете начин на плащане.")
        }
    }

    // The card page of an order: nothing can be paid here, so the order stays unpaid; choosing a way
    // to pay it later ("way": bank, atm, easypay) keeps it waiting with that label and its code.
    get("/e-shop/checkout/{code}") { call ->
        val payment = state.payments.firstOrNull { it.code == call.pathParams["code"] } ?: throw ApiError(404, "Няма такава поръчка.")
        val expired = !state.paymentExpiresAt(payment).isAfter(state.now())
        call.params.string("way")?.takeIf { !expired }?.let { payment.way = WAYS[it] ?: throw ApiError(422, "Непознат начин на плащане: $it.") }
        json(
            "status" to if (expired) "expired" else "unpaid",
            "paid" to false,
            "orderNumber" to payment.number,
            "amount" to "%.2f".format(Locale.ROOT, payment.amount),
            "way" to payment.way,
            "message" to "Плащане с карта или онлайн не е възможно тук: поръчка №${payment.number} за ${state.moneyText(payment.amount)} остава неплатена.",
        )
    }
}
