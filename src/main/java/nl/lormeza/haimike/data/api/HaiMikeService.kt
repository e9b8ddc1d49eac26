/*
 * Declares the Retrofit suspend endpoints for uploading audio, creating and fetching transcription
 * and summary jobs, checking health, reading the user and subscription status, and opening a
 * checkout session. Calls that return Response<T> let the caller read status codes and error
 * bodies, while the calls that return a bare model give the parsed body and throw on non-2xx
 * replies.
 */
package nl.lormeza.haimike.data.api

import nl.lormeza.haimike.data.api.models.AudioUploadResponse
import nl.lormeza.haimike.data.api.models.CheckoutSessionRequest
import nl.lormeza.haimike.data.api.models.CheckoutSessionResponse
import nl.lormeza.haimike.data.api.models.MeResponse
import nl.lormeza.haimike.data.api.models.SubscriptionStatus
import nl.lormeza.haimike.data.api.models.SummaryJob
import nl.lormeza.haimike.data.api.models.SummaryRequest
import nl.lormeza.haimike.data.api.models.TranscriptionJob
import nl.lormeza.haimike.data.api.models.TranscriptionRequest

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface HaiMikeService {
    /**
     * Each path starts with a slash, so Retrofit resolves it against the base URL's host root and
     * drops any path prefix in the base URL.
     */
    @POST("/v1/transcriptions")
    suspend fun createTranscription(
        @Body request: TranscriptionRequest
    ): Response<TranscriptionJob>

    /**
     * The caller builds the Part, including its form field name, file name and media type.
     */
    @Multipart
    @POST("/v1/audio")
    suspend fun uploadAudio(
        @Part audio: MultipartBody.Part
    ): Response<AudioUploadResponse>

    @GET("/v1/transcriptions/{id}")
    suspend fun getTranscription(@Path("id") id: String): TranscriptionJob

    @POST("/v1/summaries")
    suspend fun createSummary(@Body request: SummaryRequest): Response<SummaryJob>

    @GET("/v1/summaries/{id}")
    suspend fun getSummary(@Path("id") id: String): SummaryJob

    @GET("/healthz")
    suspend fun health(): Response<Unit>

    @GET("/v1/me")
    suspend fun me(): MeResponse

    @GET("/v1/subscription/status")
    suspend fun subscriptionStatus(): SubscriptionStatus

    @POST("/v1/checkout/session")
    suspend fun createCheckoutSession(
        @Body request: CheckoutSessionRequest
    ): CheckoutSessionResponse
}
