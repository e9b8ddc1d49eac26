package nl.lormeza.haimike.data.api.models

import com.squareup.moshi.JsonClass

/**
 * Why a transcription or summary job failed; message is null when the server gives none.
 */
@JsonClass(generateAdapter = true)
data class JobError(
    val message: String? = null
)
