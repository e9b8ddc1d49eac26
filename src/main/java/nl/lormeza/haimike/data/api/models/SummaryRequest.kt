/*
 * Moshi summary request; both sources are optional, language defaults to "nl" and template to
 * "standard".
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SummaryRequest(
    val transcriptionId: String? = null,
    val text: String? = null,
    val language: String = "nl",
    val template: String = "standard",
    val customContext: String? = null
)
