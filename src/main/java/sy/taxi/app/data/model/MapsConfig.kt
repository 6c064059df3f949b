/*
 * Holds map settings that Gson reads from a JSON element. The lite, packs and full blocks are
 * stored as raw JsonElements and are parsed again on every getter call. Parse failures become null
 * or an empty list instead of an exception. The full* getters merge the "full" block with the
 * older pmtiles fields.
 */
package sy.taxi.app.data.model

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class MapsConfig(
    val ready: Boolean = false,
    @SerializedName("default")
    val defaultStyle: String? = null,
    val allowChoice: Boolean = false,
    val nightMode: String? = null,
    val styleUrlDay: String? = null,
    val styleUrlNight: String? = null,
    val pmtilesUrl: String? = null,
    val pmtilesBytes: Long = 0,
    val pmtilesUpdated: Long = 0,
    val attribution: String? = null,
    val offlineReady: Boolean = false,
    val version: Long = 0,
    @SerializedName("lite")
    val liteRaw: JsonElement? = null,
    @SerializedName("packs")
    val packsRaw: JsonElement? = null,
    @SerializedName("full")
    val fullRaw: JsonElement? = null
) {
    /**
     * Nothing is cached, so each read of lite calls MapFileInfo.from again.
     */
    val lite: MapFileInfo? get() = MapFileInfo.from(liteRaw)
    fun getFull(): MapFileInfo? = MapFileInfo.from(fullRaw)

    companion object {
        private val gson = Gson()
        // Returns null for null input, for any element that is not a JSON object (an array, for
        // example) and for any Gson exception.
        fun from(raw: JsonElement?): MapsConfig? {
            if (raw == null) return null
            return try {
                if (raw.isJsonObject) gson.fromJson(raw, MapsConfig::class.java) else null
            } catch (_: Exception) { null }
        }
    }

    // Entries that fail to parse or have a blank id are skipped.
    val packs: List<MapPackInfo> get() {
        return try {
            // A packs value that is missing or not an array gives an empty list, never null.
            val arr = packsRaw.takeIf { it?.isJsonArray == true }?.asJsonArray ?: return emptyList()
            arr.mapNotNull {
                try {
                    if (it.isJsonObject) gson.fromJson(it, MapPackInfo::class.java)?.takeIf { p -> p.id.isNotBlank() } else null
                } catch (_: Exception) { null }
            }
        } catch (_: Exception) { emptyList() }
    }

    // Values from the "full" block take precedence over the legacy pmtiles fields.
    val fullUrl: String? get() = getFull()?.url?.takeIf { it.isNotBlank() } ?: pmtilesUrl?.takeIf { it.isNotBlank() }
    /**
     * A full bytes value of zero or below falls back to pmtilesBytes. For example, full bytes 0
     * with pmtilesBytes 500 gives 500.
     */
    val fullBytes: Long get() = getFull()?.bytes?.takeIf { it > 0 } ?: pmtilesBytes
    val fullUpdated: Long get() = getFull()?.updated?.takeIf { it > 0 } ?: pmtilesUpdated
}
