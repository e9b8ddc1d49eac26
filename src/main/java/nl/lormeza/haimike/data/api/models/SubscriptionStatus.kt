/*
 * Moshi model of subscription status; managed defaults to true when absent.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscriptionStatus(
    val status: String,
    val managed: Boolean = true
)
