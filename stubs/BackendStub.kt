// STAND-IN for the admins' backend server (the app's PajakApi at BuildConfig.BACKEND_URL), which
// can't be had here. A small working HTTP server on 127.0.0.1, written from the app's calls, that
// keeps users, requests and payments in memory. The admin's steps (answer, expire, verify, send the
// receipt, ship) belong to another program and are plain calls here, for tests and tries.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID

class BackendStub {
    class User(val id: String, val email: String, var name: String?, var whatsapp: String? = null, var address: String? = null)
    class Payment(val id: String, var status: String = "WAITING_UPLOAD") {
        var proofUrl: String? = null; var proof: ByteArray? = null
        var courier: String? = null; var trackingNo: String? = null; var verifiedAt: String? = null
    }
    class Request(val id: String, val userId: String, val platNomor: String, val whatsapp: String, val createdAt: String) {
        var status = "PENDING"; var respondedAt: String? = null; var payment: Payment? = null
        var nominalPajak: Int? = null; var biayaCek: Int? = null; var biayaAdmin: Int? = null; var biayaKirim: Int? = null
    }

    private class Reply(val code: Int, val body: JsonElement) : Exception()

    val users = LinkedHashMap<String, User>()          // by email
    val requests = ArrayList<Request>()                // in creation order
    private val tokens = HashMap<String, String>()     // bearer token -> email
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL the app's setting "meltevex.backend_url" takes. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { ex -> synchronized(this) { serve(ex) } }
        server.start()
    }

    @Synchronized fun reset() { users.clear(); requests.clear(); tokens.clear() }

    // ---- the admin's steps ----
    @Synchronized fun answer(id: String, nominalPajak: Int?, biayaCek: Int?, biayaAdmin: Int?, biayaKirim: Int?) {
        val r = request(id)
        check(r.status == "PENDING")
        r.nominalPajak = nominalPajak; r.biayaCek = biayaCek; r.biayaAdmin = biayaAdmin; r.biayaKirim = biayaKirim
        r.status = "RESPONDED"; r.respondedAt = now()
        r.payment = Payment("pay-${r.id}")
    }
    @Synchronized fun expire(id: String) { request(id).also { check(it.status == "PENDING") }.status = "EXPIRED" }
    @Synchronized fun verify(id: String) = payment(id, "WAITING_VERIFY").run { status = "PAID"; verifiedAt = now() }
    @Synchronized fun sendStruk(id: String) { payment(id, "PAID").status = "STRUK_SENT" }
    @Synchronized fun ship(id: String, courier: String, trackingNo: String) =
        payment(id, "STRUK_SENT").run { status = "SHIPPED"; this.courier = courier; this.trackingNo = trackingNo }

    @Synchronized fun request(id: String) = requests.first { it.id == id }
    private fun payment(id: String, from: String) = request(id).payment!!.also { check(it.status == from) }

    // ---- HTTP ----
    private fun serve(ex: HttpExchange) {
        val (code, body) = try {
            200 to route(ex.requestMethod, ex.requestURI.path.trim('/').split('/'), ex)
        } catch (r: Reply) {
            r.code to r.body
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, ex: HttpExchange): JsonElement {
        if (method == "POST" && p == listOf("api", "auth", "google")) return authGoogle(readJson(ex))
        val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { tokens[it] }?.let { users[it] } ?: fail(401, "UNAUTHORIZED")
        return when {
            p == listOf("api", "me") && method == "GET" -> obj("user" to userJson(user))
            p == listOf("api", "me") && method == "PATCH" -> {
                val b = readJson(ex).jsonObject
                b.str("name")?.let { user.name = it }
                b.str("whatsapp")?.let { user.whatsapp = it }
                b.str("address")?.let { user.address = it }
                obj("ok" to JsonPrimitive(true), "user" to userJson(user))
            }
            p == listOf("api", "bank-accounts") && method == "GET" -> obj("accounts" to bankAccounts())
            p == listOf("api", "tax-request") && method == "POST" -> obj("request" to requestJson(create(user, readJson(ex))))
            p == listOf("api", "tax-request") && method == "GET" -> {
                val status = ex.requestURI.query?.split('&')?.firstOrNull { it.startsWith("status=") }?.substringAfter('=')
                val mine = requests.filter { it.userId == user.id && (status == null || it.status == status) }
                obj("requests" to JsonArray(mine.reversed().map { requestJson(it) }))
            }
            p.size == 3 && p[1] == "tax-request" && method == "GET" -> obj("request" to requestJson(own(user, p[2])))
            p.size == 4 && p[1] == "tax-request" && p[3] == "cancel" && method == "POST" -> {
                val r = own(user, p[2])
                if (r.status != "PENDING") fail(409, "NOT_PENDING")
                r.status = "CANCELLED"
                obj("request" to requestJson(r))
            }
            p.size == 4 && p[1] == "payment" && p[3] == "upload" && method == "POST" -> obj("payment" to upload(own(user, p[2]), ex))
            p.size == 4 && p[1] == "payment" && p[3] == "deliver" && method == "POST" -> {
                val r = own(user, p[2])
                val pay = r.payment
                if (pay?.status != "SHIPPED") fail(409, "NOT_SHIPPED")
                pay.status = "DELIVERED"
                obj("payment" to paymentJson(r))
            }
            else -> fail(404, "NOT_FOUND")
        }
    }

    // The stand-in sign-in's ID token is a JWT whose payload names the account (email, name).
    private fun authGoogle(body: JsonElement): JsonElement {
        val idToken = body.jsonObject.str("idToken") ?: fail(400, "ID_TOKEN_REQUIRED")
        val claims = runCatching {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(idToken.split('.')[1]))).jsonObject
        }.getOrNull() ?: fail(401, "INVALID_ID_TOKEN")
        val email = claims.str("email") ?: fail(401, "INVALID_ID_TOKEN")
        val user = users.getOrPut(email) { User("u-${users.size + 1}", email, claims.str("name")) }
        val token = UUID.randomUUID().toString()
        tokens[token] = email
        return obj("token" to JsonPrimitive(token), "user" to userJson(user))
    }

    private fun create(user: User, body: JsonElement): Request {
        val plat = body.jsonObject.str("platNomor") ?: fail(400, "PLAT_REQUIRED")
        val wa = user.whatsapp?.takeIf { it.isNotBlank() } ?: fail(400, "WA_REQUIRED")
        val mine = requests.filter { it.userId == user.id }
        if (mine.any { it.platNomor == plat && (it.status == "PENDING" || it.status == "RESPONDED") }) fail(409, "PLAT_DUPLICATE")
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        if (mine.count { it.createdAt.startsWith(today) } >= DAILY_LIMIT) fail(429, "RATE_LIMITED")
        return Request("req-${requests.size + 1}", user.id, plat, wa, now()).also { requests += it }
    }

    private fun upload(r: Request, ex: HttpExchange): JsonElement {
        val pay = r.payment
        when {
            r.status == "PENDING" -> fail(409, "REQUEST_NOT_RESPONDED")
            r.status != "RESPONDED" || pay == null -> fail(409, "REQUEST_CLOSED")
            pay.status != "WAITING_UPLOAD" && pay.status != "WAITING_VERIFY" -> fail(409, "ALREADY_UPLOADED")
        }
        val (fileName, bytes) = filePart(ex) ?: fail(400, "FILE_REQUIRED")
        pay!!.proof = bytes
        pay.proofUrl = "/uploads/${pay.id}/$fileName"
        pay.status = "WAITING_VERIFY"
        return paymentJson(r)
    }

    // The one file part of a multipart/form-data body: its file name and bytes.
    private fun filePart(ex: HttpExchange): Pair<String, ByteArray>? {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.takeIf { it.isNotEmpty() } ?: return null
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { it.contains("filename=\"") } ?: return null
        val fileName = part.substringAfter("filename=\"").substringBefore('"')
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        return fileName to content.toByteArray(Charsets.ISO_8859_1)
    }

    // The admin's accounts from bank-accounts.json: active ones, primary first, then by order.
    private fun bankAccounts(): JsonElement {
        val text = javaClass.getResourceAsStream("/bank-accounts.json")!!.bufferedReader().use { it.readText() }
        val all = Json.parseToJsonElement(text).jsonArray.map { it.jsonObject }
        val shown = all.filter { it["active"]?.jsonPrimitive?.contentOrNull != "false" }
            .sortedWith(compareBy({ it["isPrimary"]?.jsonPrimitive?.contentOrNull != "true" }, { it["order"]?.jsonPrimitive?.int ?: 0 }))
        return JsonArray(shown)
    }

    private fun own(user: User, id: String) = requests.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "NOT_FOUND")

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("email", u.email); put("role", "user")
        put("name", u.name); put("whatsapp", u.whatsapp); put("address", u.address)
    }

    private fun paymentJson(r: Request) = r.payment?.let { p ->
        buildJsonObject {
            put("id", p.id); put("requestId", r.id); put("status", p.status); put("proofUrl", p.proofUrl)
            put("courier", p.courier); put("trackingNo", p.trackingNo); put("verifiedAt", p.verifiedAt)
        }
    } ?: JsonNull

    private fun requestJson(r: Request) = buildJsonObject {
        put("id", r.id); put("platNomor", r.platNomor); put("whatsapp", r.whatsapp); put("status", r.status)
        put("nominalPajak", r.nominalPajak); put("biayaCek", r.biayaCek); put("biayaAdmin", r.biayaAdmin); put("biayaKirim", r.biayaKirim)
        put("payment", paymentJson(r)); put("createdAt", r.createdAt); put("respondedAt", r.respondedAt)
    }

    private fun readJson(ex: HttpExchange) = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString())
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun obj(vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf(*fields))
    private fun fail(code: Int, error: String): Nothing = throw Reply(code, obj("error" to JsonPrimitive(error)))
    private fun now() = Instant.now().toString()

    companion object {
        const val DAILY_LIMIT = 50
    }
}
