// Stand-in for the taxi backend (the real one is a remote service that can't be had here).
// In-memory state, real rules, no canned answers: it serves /api/taxi/v1/<path> on 127.0.0.1 at
// the port it is given (0 = any free port), with the conventions of shared/API.md: every reply
// carries `success`, errors come as 4xx {success:false, error, code}, keys are camelCase, times
// are epoch seconds, and X-Auth-Token names the caller.
package sy.taxi.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

const val PREFIX = "/api/taxi/v1/"

/** A reply: status and JSON body, or raw bytes for files the server serves. */
class Reply(val status: Int, val body: Any?, val bytes: ByteArray? = null, val type: String = "application/json")

/** Thrown by a handler to answer with an error. */
class Fail(val status: Int, val code: String, message: String) : RuntimeException(message)

/** One uploaded multipart part. */
class Part(val name: String, val filename: String?, val type: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

class Call(
    val server: StubServer,
    val method: String,
    val path: String,
    val params: List<String>,
    val query: Map<String, String>,
    val headers: Map<String, List<String>>,
    val raw: ByteArray,
    val contentType: String,
) {
    /** The JSON body (an empty object when there is none or it isn't JSON). */
    val body: JsonObject by lazy {
        if (contentType.startsWith("multipart/")) JsonObject() else try {
            JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject
        } catch (_: Exception) { JsonObject() }
    }
    /** Multipart parts by name (text parts and files). */
    val parts: Map<String, Part> by lazy { Multipart.parse(contentType, raw).associateBy { it.name } }

    /** The caller's token (the first X-Auth-Token, as the client may send it twice). */
    val token: String? get() = headers.entries.firstOrNull { it.key.equals("X-Auth-Token", true) }?.value?.firstOrNull()

    /** The logged-in caller, or null. */
    val userOrNull: Account? get() = token?.let { server.accounts.byToken(it) }

    /** The logged-in caller; a missing or unknown token answers 401 unauthorized. */
    val user: Account get() = userOrNull ?: throw Fail(401, "unauthorized", "Please log in again")

    fun param(i: Int): String = params[i]
    fun intParam(i: Int): Int = params[i].toIntOrNull() ?: throw Fail(404, "not_found", "Not found")

    fun str(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else it.toString()
    } ?: parts[key]?.text ?: query[key]
    fun num(key: String): Double? = str(key)?.trim()?.toDoubleOrNull()
    fun int(key: String): Int? = num(key)?.toInt()
    fun bool(key: String): Boolean? = str(key)?.trim()?.lowercase()?.let { it == "true" || it == "1" || it == "yes" }
}

typealias Handler = (Call) -> Any?

class StubServer(port: Int = 0) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Triple<String, Regex, Handler>>()
    val gson: Gson = GsonBuilder().serializeNulls().create()

    val accounts = Accounts()
    val config = Config()

    /** Each area adds its routes and state here (one line an area). */
    private val areas: List<(StubServer) -> Unit> = listOf(
        ::coreRoutes,
        ::driverRoutes, ::feeRoutes,
        ::rideRoutes, ::geoRoutes,
        ::authRoutes,
        ::noticeRoutes,
        ::tripRoutes, ::driverProfileRoutes,
        ::mapsRoutes, ::favoriteRoutes,
        ::accountRoutes, ::safetyRoutes,
        ::cityRoutes,
    )

    init {
        areas.forEach { it(this) }
        http.createContext("/") { handle(it) }
        http.executor = Executors.newFixedThreadPool(8)
    }

    val port: Int get() = http.address.port
    /** The base URL the app is pointed at (Session.baseUrl). */
    val baseUrl: String get() = "http://127.0.0.1:$port$PREFIX"
    /** Scheme and host, for absolute file URLs. */
    val origin: String get() = "http://127.0.0.1:$port"

    fun start(): StubServer { http.start(); return this }
    fun stop() = http.stop(0)

    /** Adds a route; `{}` in the pattern is one path segment handed to the handler as a param. */
    fun route(method: String, pattern: String, handler: Handler) {
        val regex = Regex("^" + pattern.split("{}").joinToString("([^/]+)") { Regex.escape(it) } + "/?$")
        routes += Triple(method, regex, handler)
    }
    fun get(pattern: String, handler: Handler) = route("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = route("POST", pattern, handler)
    fun delete(pattern: String, handler: Handler) = route("DELETE", pattern, handler)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            dispatch(ex)
        } catch (f: Fail) {
            Reply(f.status, mapOf("success" to false, "error" to f.message, "code" to f.code))
        } catch (e: Exception) {
            Reply(500, mapOf("success" to false, "error" to (e.message ?: e.javaClass.simpleName), "code" to "server_error"))
        }
        val bytes = reply.bytes ?: gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", if (reply.bytes != null) reply.type else "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val full = ex.requestURI.rawPath
        if (!full.startsWith(PREFIX)) throw Fail(404, "not_found", "Not found")
        val path = full.removePrefix(PREFIX).trimEnd('/')
        val method = ex.requestMethod.uppercase()
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        var pathMatched = false
        for ((m, regex, handler) in routes) {
            val match = regex.find(path) ?: continue
            pathMatched = true
            if (m != method) continue
            val call = Call(this, method, path, match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, query,
                ex.requestHeaders, ex.requestBody.readBytes(), ex.requestHeaders.getFirst("Content-Type") ?: "")
            return when (val out = handler(call)) {
                is Reply -> out
                else -> Reply(200, out)
            }
        }
        if (pathMatched) throw Fail(405, "method_not_allowed", "Method not allowed")
        throw Fail(404, "not_found", "Not found")
    }

    /** JSON tree of any value (for replies built from data classes plus extra keys). */
    fun tree(value: Any?): JsonElement = gson.toJsonTree(value)
}

/** A successful reply: `success:true` plus the given keys. */
fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>("success" to true).apply { putAll(pairs) }

/** Epoch seconds now. */
fun now(): Long = System.currentTimeMillis() / 1000

object Multipart {
    fun parse(contentType: String, raw: ByteArray): List<Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyList()
        val text = String(raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { chunk ->
            if (chunk.startsWith("--") || chunk.isBlank()) return@mapNotNull null
            val body = chunk.removePrefix("\r\n")
            val head = body.substringBefore("\r\n\r\n")
            val data = body.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("(?<!file)name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            Part(name, filename, type, data.toByteArray(Charsets.ISO_8859_1))
        }
    }
}
