/*
 * Moshi model of an audio upload result: its URL, file name and size.
 */
package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioUploadResponse(
    val audioUrl: String,
    val fileName: String,
    val size: Long
)
