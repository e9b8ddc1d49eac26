/*
 * Moshi-generated JSON model of a transcription job; language, text and error default to null when
 * their keys are absent.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranscriptionJob(
    val id: String,
    val status: String,
    val language: String? = null,
    val text: String? = null,
    val error: JobError? = null
)
