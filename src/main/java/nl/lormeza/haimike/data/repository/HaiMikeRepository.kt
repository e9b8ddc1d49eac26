/*
 * Wraps a Retrofit client for the backend and runs recorded audio through an upload, transcription
 * and summary pipeline. Every request passes an OkHttp interceptor that copies the WebView's
 * cookies for the base URL, so API calls share the web session. The small getters each wrap one
 * service call in a Result. processAudio runs upload, transcription start and polling, then
 * summary start and polling, in a fixed order, with each step feeding a URL or id into the next.
 * It reports progress through a callback, and any thrown exception ends the chain as a failed
 * Result.
 */
package nl.lormeza.haimike.data.repository

import android.webkit.CookieManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import kotlinx.coroutines.delay
import nl.lormeza.haimike.BuildConfig
import nl.lormeza.haimike.data.api.HaiMikeService
import nl.lormeza.haimike.data.api.models.MeResponse
import nl.lormeza.haimike.data.api.models.SubscriptionStatus
import nl.lormeza.haimike.data.api.models.SummaryJob
import nl.lormeza.haimike.data.api.models.SummaryRequest
import nl.lormeza.haimike.data.api.models.TranscriptionRequest
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class HaiMikeRepository {

    companion object {
        val BASE_URL: String = BuildConfig.API_BASE_URL
        /**
         * With 2000 ms between polls, 120 attempts bound each polling stage to about 240 seconds
         * of waiting, plus the time the requests take.
         */
        private const val MAX_POLL_ATTEMPTS = 120
        private const val POLL_INTERVAL_MS = 2000L
    }

    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val okHttp = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            // Stuur WebView-cookies mee met API-calls
            val cookies = CookieManager.getInstance().getCookie(BASE_URL)
            // The header is added only when the cookie store holds a non-blank value for BASE_URL,
            // whatever the request URL is.
            val req = if (!cookies.isNullOrBlank()) {
                chain.request().newBuilder().addHeader("Cookie", cookies).build()
            } else chain.request()
            chain.proceed(req)
        })
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        .build()

    private val service: HaiMikeService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttp)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(HaiMikeService::class.java)

    suspend fun getMe(): Result<MeResponse> = runCatching { service.me() }

    suspend fun getSubscriptionStatus(): Result<SubscriptionStatus> =
        runCatching { service.subscriptionStatus() }

    /**
     * A network exception gives false, and so does a health response that is not 2xx.
     */
    suspend fun isApiReachable(): Boolean = runCatching {
        service.health().isSuccessful
    }.getOrDefault(false)

    /**
     * Runs the full pipeline: upload → transcribe → summarise. Reports progress 0f–1f. Returns the
     * summary job with the transcription's text.
     */
    suspend fun processAudio(
        file: File,
        meetingType: String,
        customContext: String?,
        language: String = "nl-NL",
        onProgress: (Float, String) -> Unit
    ): Result<Pair<SummaryJob, String?>> = runCatching {

        // 1. Upload
        onProgress(0.05f, "Uploaden…")
        val audioPart = MultipartBody.Part.createFormData(
            "audio", file.name,
            file.asRequestBody("audio/*".toMediaType())
        )
        val uploadResp = service.uploadAudio(audioPart)
        // A non-2xx status throws, which runCatching turns into a failed Result whose message
        // carries the HTTP code.
        if (!uploadResp.isSuccessful) throw Exception("Upload mislukt (${uploadResp.code()})")
        val upload = uploadResp.body() ?: throw Exception("Lege upload-respons van server")

        // 2. Start transcription
        onProgress(0.15f, "Transcriberen…")
        // The transcription job gets the audioUrl returned by the server, not the local file.
        val tResp = service.createTranscription(
            TranscriptionRequest(upload.audioUrl, language)
        )
        if (!tResp.isSuccessful) throw Exception("Transcriptie starten mislukt (${tResp.code()})")
        var transcription = tResp.body() ?: throw Exception("Lege transcriptie-respons")

        // 3. Poll transcription (max ~4 min)
        var attempts = 0
        // Polling stops on a terminal status or after 120 attempts; a job that is already
        // completed or failed when created skips the loop.
        while (transcription.status !in listOf("completed", "failed") && attempts < MAX_POLL_ATTEMPTS) {
            delay(POLL_INTERVAL_MS)
            attempts++
            transcription = service.getTranscription(transcription.id)
            // Progress rises linearly from 0.15 toward 0.6; after 60 of 120 attempts it is 0.15 +
            // 0.5 × 0.45 = 0.375.
            onProgress((0.15f + (attempts.toFloat() / MAX_POLL_ATTEMPTS) * 0.45f).coerceIn(0f, 0.6f), "Transcriberen…")
        }
        if (transcription.status == "failed") {
            throw Exception(transcription.error?.message ?: "Transcriptie mislukt")
        }
        // Reached only when the attempt limit ran out while the status was still not terminal.
        if (transcription.status != "completed") {
            throw Exception("Timeout: transcriptie duurde te lang")
        }

        // 4. Start summary
        onProgress(0.65f, "Samenvatten…")
        // Keeps the lowercase language part of a locale tag, so "nl-NL" becomes "nl"; a tag
        // without a hyphen is kept whole and lowercased.
        val summaryLanguage = language.substringBefore("-").lowercase()
        val sResp = service.createSummary(
            SummaryRequest(
                transcriptionId = transcription.id,
                language = summaryLanguage,
                template = meetingType,
                customContext = customContext?.takeIf { it.isNotBlank() }
            )
        )
        if (!sResp.isSuccessful) throw Exception("Samenvatting starten mislukt (${sResp.code()})")
        var summary = sResp.body() ?: throw Exception("Lege samenvatting-respons")

        // 5. Poll summary (max ~4 min)
        attempts = 0
        while (summary.status !in listOf("completed", "failed") && attempts < MAX_POLL_ATTEMPTS) {
            delay(POLL_INTERVAL_MS)
            attempts++
            summary = service.getSummary(summary.id)
            // Same linear scheme from 0.65; attempt 120 reaches 0.65 + 1 × 0.3 = 0.95, the cap,
            // leaving the final step to 1.0.
            onProgress((0.65f + (attempts.toFloat() / MAX_POLL_ATTEMPTS) * 0.3f).coerceIn(0f, 0.95f), "Samenvatten…")
        }
        if (summary.status == "failed") {
            throw Exception(summary.error?.message ?: "Samenvatting mislukt")
        }
        if (summary.status != "completed") {
            throw Exception("Timeout: samenvatting duurde te lang")
        }

        onProgress(1f, "Klaar!")
        // The caller gets the finished summary job together with the transcription's text, which
        // may be null.
        summary to transcription.text
    }
}
