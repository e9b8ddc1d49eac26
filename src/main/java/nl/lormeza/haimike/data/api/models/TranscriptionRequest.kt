/*
 * Moshi-generated JSON model carrying an audio URL and an optional language that defaults to null.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranscriptionRequest(
    val audioUrl: String,
    val language: String? = null
)
