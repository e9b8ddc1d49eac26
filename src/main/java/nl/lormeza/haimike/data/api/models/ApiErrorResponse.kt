/*
 * Moshi model of the error envelope that wraps its details under "error".
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiErrorResponse(
    val error: ApiErrorBody
)
