/*
 * Moshi model of an API error's code, message and optional request identifier.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiErrorBody(
    val code: String,
    val message: String,
    @Json(name = "requestId") val requestId: String? = null
)
