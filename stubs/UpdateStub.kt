// STAND-IN for the update server: Updater's version endpoint (BuildConfig.VERSI_URL) and the APK
// it points to. A small HTTP server on 127.0.0.1, written to what Updater reads: the version
// answer carries the keys Updater reads, and the APK is served at the URL Updater derives from it.
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger

class UpdateStub(private val versiPath: String = URI(com.meltevex.user.BuildConfig.VERSI_URL).path) {
    /** The newest release this server reports. */
    @Volatile var versi = "1.1.2"
    /** The APK file served for that release. */
    @Volatile var apk = ByteArray(0)
    /** When set, every call is answered with this HTTP status instead. */
    @Volatile var httpError: Int? = null
    /** Version requests seen so far. */
    val versiRequests = AtomicInteger()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The version endpoint's URL, for the app's setting "meltevex.versi_url". */
    val url: String get() = "http://127.0.0.1:${server.address.port}$versiPath"

    fun start() = apply {
        server.createContext("/") { ex ->
            val answer = buildJsonObject { put("", true); put("versi", versi) }
            val apkPath = URI(versiPath).resolve((answer.getValue("") as JsonPrimitive).content).path
            val (code, body) = when {
                httpError != null -> httpError!! to ByteArray(0)
                ex.requestURI.path == versiPath -> { versiRequests.incrementAndGet(); 200 to answer.toString().toByteArray() }
                ex.requestURI.path == apkPath -> 200 to apk
                else -> 404 to ByteArray(0)
            }
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }
}
