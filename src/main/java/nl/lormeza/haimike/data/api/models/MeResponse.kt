/*
 * Moshi model of the user returned by /v1/me: uid, email, username.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
    val uid: String,
    val email: String,
    val username: String
)
