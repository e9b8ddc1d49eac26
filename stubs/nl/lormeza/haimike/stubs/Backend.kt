// Stand-in for the Hai Mike backend, which can't be had here: a small HTTP server on 127.0.0.1
// (okhttp's MockWebServer) serving just the endpoints that HaiMikeService calls. Speech-to-text and
// summarising are plain computations on what the app sends: the transcript is the uploaded audio
// read as UTF-8 text, the summary is built from that transcript, the template and the custom
// context. Loading this object starts the server and points BuildConfig.API_BASE_URL at it.
package nl.lormeza.haimike.stubs

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object Backend : Dispatcher() {
    val server = MockWebServer()

    /** What /v1/subscription/status answers: unpaid, unless a test sets another status. */
    @Volatile var subscription = "none"

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val audio = ConcurrentHashMap<String, ByteArray>()
    /** Each job as it reads once finished; creating it answers "pending", the next poll this. */
    private val jobs = ConcurrentHashMap<String, Map<String, Any?>>()

    init {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("haimike.apiBaseUrl", "http://127.0.0.1:${server.port}")
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path ?: ""
        // The session cookie that sign-in leaves carries the user's name.
        val user = Regex("authentik_session=([^;]+)").find(request.getHeader("Cookie") ?: "")?.groupValues?.get(1)
            ?: return MockResponse().setResponseCode(401)
        return when {
            path == "/v1/me" -> answer(mapOf("uid" to user, "email" to "$user@example.org", "username" to user))
            path == "/v1/subscription/status" -> answer(mapOf("status" to subscription))
            path == "/v1/audio" -> upload(request)
            path == "/v1/transcriptions" -> {
                val body = read(request)
                val bytes = audio[body["audioUrl"]] ?: return MockResponse().setResponseCode(404)
                val text = bytes.toString(Charsets.UTF_8)
                start(if (text.isBlank()) failed("Geen spraak gevonden in de opname") else mapOf("text" to text), body)
            }
            path == "/v1/summaries" -> {
                val body = read(request)
                val text = jobs[body["transcriptionId"]]?.get("text") as String? ?: body["text"] as String?
                    ?: return MockResponse().setResponseCode(404)
                start(mapOf("summary" to summarise(text, body["template"] as String, body["customContext"] as String?)), body)
            }
            path.startsWith("/v1/transcriptions/") || path.startsWith("/v1/summaries/") ->
                jobs[path.substringAfterLast('/')]?.let(::answer) ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Keeps the multipart part "audio" and answers where it is kept. */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: return MockResponse().setResponseCode(400)
                val disposition = part.headers["Content-Disposition"] ?: continue
                if ("name=\"audio\"" !in disposition) continue
                val bytes = part.body.readByteArray()
                val fileName = disposition.substringAfter("filename=\"").substringBefore('"')
                val url = server.url("/audio/${UUID.randomUUID()}/$fileName").toString()
                audio[url] = bytes
                return answer(mapOf("audioUrl" to url, "fileName" to fileName, "size" to bytes.size))
            }
        }
    }

    /** The summary: the template and context as a heading, then the transcript's first three sentences. */
    private fun summarise(text: String, template: String, context: String?): String {
        val sentences = text.trim().split(Regex("(?<=[.!?])\\s+")).take(3)
        val heading = "Samenvatting ($template)" + (context?.let { " – $it" } ?: "")
        return heading + sentences.joinToString("") { "\n• $it" }
    }

    private fun failed(message: String) = mapOf("status" to "failed", "error" to mapOf("message" to message))

    private fun start(result: Map<String, Any?>, request: Map<String, Any?>): MockResponse {
        val id = UUID.randomUUID().toString()
        jobs[id] = mapOf("id" to id, "status" to "completed", "language" to request["language"]) + result
        return answer(mapOf("id" to id, "status" to "pending"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(request: RecordedRequest) = json.fromJson(request.body.readUtf8()) as Map<String, Any?>

    private fun answer(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toJson(body))
}
