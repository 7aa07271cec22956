/*
 * Tests two request paths under Robolectric. CRUD on a device with no network must answer only
 * through the error argument of its callback, with a JSON message. FuelCRUD must send the method,
 * path, query, token header and body to a local HTTP server whose base URL it takes from the
 * bazar.api.url system property, and must hand 200 and 404 replies to the matching callback side.
 * The await helper turns each callback call into a plain return value.
 */
package com.evvito.bazar.repository.remote

import android.content.Context
import android.net.ConnectivityManager
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CRUDTest {

    /**
     * Blocks until the callback has fired once, up to 20 seconds. On timeout the false return of
     * latch.await is ignored and null comes back through the unchecked cast, so the test then
     * fails on that null.
     */
    private fun <T> await(call: ((JSONTokener?, JSONTokener?) -> Unit) -> Unit, read: (JSONTokener?, JSONTokener?) -> T): T {
        val latch = CountDownLatch(1)
        var result: T? = null
        // The result is stored before countDown, and the latch makes that write visible to the
        // waiting test thread whichever thread runs the callback.
        call { success, error -> result = read(success, error); latch.countDown() }
        latch.await(20, TimeUnit.SECONDS)
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun offlineRequestAnswersTheErrorSideWithAMessage() {
        val context = RuntimeEnvironment.getApplication()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clears both the default-network flag and the active NetworkInfo on the shadow, so the
        // device reads as offline to whichever of these CRUD checks.
        shadowOf(connectivityManager).setDefaultNetworkActive(false)
        shadowOf(connectivityManager).setActiveNetworkInfo(null)

        // The error value is turned into a string and parsed again, so this works whether the
        // tokener yields a JSONObject or a string holding JSON text.
        val (success, message) = await({ CRUD(context).read("/api/v3/categories/all", null, null, null, it) }) { s, e ->
            s to (JSONTokener(e!!.nextValue().toString()).nextValue() as JSONObject).getString("message")
        }
        assertNull(success)
        assertEquals("Липсваща или слаба интернет връзка.", message)
    }

    @Test
    fun fuelCrudSendsMethodPathTokenQueryAndBody() {
        val seen = mutableListOf<String>()
        // Port 0 lets the system pick a free port, which is read back from server.address.port
        // below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records six strings per request in a fixed order: method, path, decoded query,
        // Authorization, Guest-Token, body; an absent query or header is recorded as "" so
        // positions never shift.
        server.createContext("/") { exchange ->
            seen += listOf(
                exchange.requestMethod,
                exchange.requestURI.path,
                URLDecoder.decode(exchange.requestURI.rawQuery ?: "", "UTF-8"),
                exchange.requestHeaders.getFirst("Authorization") ?: "",
                exchange.requestHeaders.getFirst("Guest-Token") ?: "",
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            // A path ending in "missing" gets 404 with a message body and any other path gets 200
            // with {"ok":true}, so one server serves both the success and the error case.
            val status = if (exchange.requestURI.path.endsWith("missing")) 404 else 200
            val reply = (if (status == 200) "{\"ok\":true}" else "{\"message\":\"not here\"}").toByteArray()
            exchange.sendResponseHeaders(status, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        // Set before FuelCRUD makes any request so its calls reach this server; it is cleared in
        // finally so other tests do not inherit it.
        System.setProperty("bazar.api.url", "http://127.0.0.1:${server.address.port}")
        try {
            val crud = FuelCRUD()
            // The array under "ids[]" must go out as repeated pairs and the number as text, giving
            // "page=2&ids[]=1&ids[]=2" after decoding.
            val query = JSONObject().put("page", 2).put("ids[]", JSONArray().put(1).put(2))
            // A USER token must become "Bearer tok" in Authorization with no Guest-Token, and
            // create must send POST with the JSON object as the body.
            val ok = await({ crud.create("/api/v3/things/create", Pair(CRUDTokenTypeEnum.USER, "tok"), null, query, JSONObject().put("title", "Колело"), it) }) { s, e ->
                (s!!.nextValue() as JSONObject).getBoolean("ok") to e
            }
            assertEquals(true to null, ok)
            assertEquals(listOf("POST", "/api/v3/things/create", "page=2&ids[]=1&ids[]=2", "Bearer tok", "", "{\"title\":\"Колело\"}"), seen.toList())

            seen.clear()
            // A GUEST token must be sent as-is in Guest-Token with no Authorization; read must
            // send GET with an empty body, and "a b" must decode back to a space.
            val error = await({ crud.read("/api/v3/missing", Pair(CRUDTokenTypeEnum.GUEST, "guest-1"), null, JSONObject().put("q", "a b"), it) }) { s, e ->
                s to (e!!.nextValue() as JSONObject).getString("message")
            }
            assertEquals(null to "not here", error)
            assertEquals(listOf("GET", "/api/v3/missing", "q=a b", "", "guest-1", ""), seen.toList())
        } finally {
            server.stop(0)
            System.clearProperty("bazar.api.url")
        }
    }
}
