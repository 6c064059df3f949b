/*
 * Carries a ride share url, or an error and code; expiresAt stays a raw JsonElement so any JSON
 * form is accepted.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class RideShareResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val url: String? = null,
    val expiresAt: JsonElement? = null
)
