/*
 * Stand-in for the marketplace's REST API server (the `/api/v3…` calls the app makes through
 * repository/remote/FuelCRUD.kt), which can't be had here. A small program on the JDK's HttpServer
 * with org.json: state in memory, loaded at start from seed.json (category tree, regions, cities
 * and districts, users, ads); every reply is computed from that state and the request.
 *
 * Token transport as FuelCRUD sends it: "Authorization: Bearer <token>" for a user (tokens come
 * from /api/v3/authentication/login), "Guest-Token: <uuid>" for a guest (ids come from
 * /api/v3/users/generate_guest_uuid); the login itself is HTTP Basic (e-mail:password).
 * Parameters are read from the query string, a JSON or form body and multipart fields alike.
 * A 2xx reply is a success for the app; errors answer a non-2xx status with a JSON "message"
 * (a refused login 403, not 401: see [handle]).
 *
 * Handlers are grouped by area, one file each (Accounts.kt, System.kt, …); a new area adds its
 * file with a `Routes.xxx(state)` function and one line in [StubServer]'s route list.
 *
 * Run on its own: mvn -B -q -f stubs/server/pom.xml compile exec:java -Dexec.args=8080
 * In-process (tests): StubServer.start() on a free port of 127.0.0.1, then point the app's system
 * property "bazar.api.url" at [StubServer.baseUrl].
 */
package com.evvito.bazar.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Clock
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class StubServer private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    val state: State,
    private val verbose: Boolean,
) {
    private val routes = Routes().apply {
        accounts(state)
        system(state)
        categories(state)
        home(state)
        fridayBazaar(state)
        search(state)
        publications(state)
        myAds(state)
        adUpsert(state)
        categoryParameters(state)
        dictionary(state)
        uploads(state)
        wallet(state)
        packages(state)
        premium(state)
        deliveries(state)
        favourites(state)
        conversations(state)
        help(state)
        users(state)
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Sets a user's wallet balance (balances start at 0; no HTTP call sets them); the history shows the change. */
    fun setWalletBalance(email: String, amount: Double) = synchronized(state) {
        state.setWalletBalance(user(email), amount)
    }

    /** Codes "sent" to an e-mail address or telephone number, oldest first. */
    fun sentCodes(to: String): List<SentCode> = synchronized(state) {
        state.sentCodes.filter { it.to.equals(to, ignoreCase = true) }
    }

    /**
     * The last code of a kind sent to an address or number; kinds: "registration",
     * "forgotten_password", "reconfirm_email", "telephone".
     */
    fun lastSentCode(to: String, kind: String): SentCode? = sentCodes(to).lastOrNull { it.kind == kind }

    /** The versions /api/v3/system/minimum_application_version answers (the app's own code is 227). */
    fun setMinimumApplicationVersion(recommended: Int, required: Int) = synchronized(state) {
        state.minimumRecommendedVersionCode = recommended
        state.minimumRequiredVersionCode = required
    }

    /** Asks a user to confirm the e-mail address again, by [deadline]. */
    fun requireEmailReconfirmation(email: String, deadline: Instant) = synchronized(state) {
        user(email).emailReconfirmationDeadline = deadline
    }

    /** The server's clock (e.g. for the weekly Friday Bazaar). */
    var clock: Clock
        get() = state.clock
        set(value) = synchronized(state) { state.clock = value }

    private val answering = AtomicInteger()
    @Volatile private var lastReply = 0L

    /** True when no request is being answered and none was for [millis] (a test waits so for the app's calls). */
    fun quietFor(millis: Long) = answering.get() == 0 && System.currentTimeMillis() - lastReply >= millis

    private fun user(email: String) = state.userByEmail(email) ?: throw IllegalArgumentException("No user $email")

    private fun handle(exchange: HttpExchange) {
        answering.incrementAndGet()
        try { answer(exchange) } finally { lastReply = System.currentTimeMillis(); answering.decrementAndGet() }
    }

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.path
        var status: Int
        var body: JSONObject
        try {
            val params = Params()
            val files = HashMap<String, MutableList<UploadedFile>>()
            parseForm(exchange.requestURI.rawQuery, params)
            val bytes = exchange.requestBody.readAllBytes()
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            if (bytes.isNotEmpty()) when {
                contentType.startsWith("multipart/form-data", ignoreCase = true) ->
                    parseMultipart(bytes, contentType.substringAfter("boundary=").substringBefore(';').trim('"'), params, files)
                contentType.startsWith("application/x-www-form-urlencoded", ignoreCase = true) -> parseForm(String(bytes, UTF_8), params)
                String(bytes, UTF_8).trimStart().startsWith("{") -> parseJson(String(bytes, UTF_8), params)
            }
            val call = Call(state, method, path, exchange, params, files)
            body = synchronized(state) { routes.handle(call) }
            status = 200
        } catch (e: ApiError) {
            // A missing or wrong login goes out as 403: the JDK's HttpURLConnection, which carries the
            // app's requests on this host, drops the body of a 401 to a request with a body (Fuel
            // streams those), where Android's client reads it, so the app would lose the message.
            status = if (e.status == 401) 403 else e.status
            body = JSONObject(e.extra.toString()).put("message", e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            body = message("Вътрешна грешка на сървъра: $e")
        }
        if (verbose) println("$method $path -> $status")
        val out = body.toString().toByteArray(UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    companion object {
        /** Starts a server on 127.0.0.1 ([port] 0 picks a free one), state fresh from seed.json. */
        fun start(port: Int = 0): StubServer = start(port, false)

        internal fun start(port: Int, verbose: Boolean): StubServer {
            val seed = StubServer::class.java.getResourceAsStream("/seed.json")!!.use { String(it.readAllBytes(), UTF_8) }
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stub-server").apply { isDaemon = true } }
            server.executor = executor
            val state = State(JSONObject(seed)).apply { printSentCodes = verbose }
            val stub = StubServer(server, executor, state, verbose)
            server.createContext("/") { stub.handle(it) }
            server.createContext("/pictures/temp/") { serveUpload(state, it) }
            server.start()
            return stub
        }
    }
}

/** Runs the server on its own: port from the first argument (default 8080), on 127.0.0.1. */
fun main(args: Array<String>) {
    val stub = StubServer.start(args.firstOrNull()?.toInt() ?: 8080, true)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println("Stub API server on ${stub.baseUrl} (run the app with -Dbazar.api.url=${stub.baseUrl})")
    Thread.currentThread().join()
}
