/*
 * Moshi request body naming the subscription tier to open checkout for.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckoutSessionRequest(
    val tier: String
)
