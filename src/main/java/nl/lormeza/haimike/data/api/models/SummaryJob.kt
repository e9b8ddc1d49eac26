/*
 * Moshi summary job model; fields beyond id and status default to null when absent.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SummaryJob(
    val id: String,
    val status: String,
    val language: String? = null,
    val summary: String? = null,
    val error: JobError? = null
)
