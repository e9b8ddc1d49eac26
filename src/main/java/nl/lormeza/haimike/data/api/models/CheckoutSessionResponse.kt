package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

/**
 * The URL of the checkout session to open.
 */
@JsonClass(generateAdapter = true)
data class CheckoutSessionResponse(
    val url: String
)
