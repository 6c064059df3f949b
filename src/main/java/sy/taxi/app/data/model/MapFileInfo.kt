/*
 * Holds a map file's url, bytes and updated values, built from raw JSON through the companion's
 * from.
 */
package sy.taxi.app.data.model

import com.google.gson.Gson
import com.google.gson.JsonElement

data class MapFileInfo(
    val url: String? = null,
    val bytes: Long = 0L,
    val updated: Long = 0L
) {
    companion object {
        private val gson = Gson()

        fun from(raw: JsonElement?): MapFileInfo? {
            if (raw == null) return null
            return try {
                // Non-object JSON or a blank or missing url yields null; parse errors are caught
                // below.
                if (raw.isJsonObject) gson.fromJson(raw, MapFileInfo::class.java)?.takeIf { !it.url.isNullOrBlank() } else null
            } catch (_: Exception) {
                null
            }
        }
    }
}
