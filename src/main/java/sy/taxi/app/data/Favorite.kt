package sy.taxi.app.data

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import sy.taxi.app.data.model.VoiceNote

/**
 * Every field has a default so Gson can build rows that omit keys; unknown kinds and flags fall
 * back to visible "place" entries.
 */
data class Favorite(
    val id: Int = 0,
    val label: String = "",
    val icon: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val useCount: Int = 0,
    /** Raw voice note of this saved place; parsed by [voiceNote]. */
    @SerializedName("voiceNote") val voiceNoteRaw: JsonElement? = null,
    /**
     * Saved-place kind, expected to be one of [KINDS], sent under the
     * server key "kind". Use the [kind] helper rather than reading this
     * directly: it normalizes and falls back to the emoji [icon] for
     * untagged rows, so unknown kinds degrade to "place".
     */
    @SerializedName("kind") val kindRaw: String? = null,
    /** Free-text per-place note. */
    val note: String? = null,
    val color: String? = null,
    /**
     * Raw map-visibility flag, kept as a JsonElement so booleans,
     * numbers and strings all parse. Coerced in [onMap] below.
     */
    @SerializedName("onMap") val onMapRaw: JsonElement? = null,
    val updatedAt: Long = 0L
) {
    /** Parsed voice note. */
    val voiceNote: VoiceNote? get() = VoiceNote.from(voiceNoteRaw)

    /**
     * Normalized kind: [kindRaw] when it is one of [KINDS], otherwise
     * derived from the emoji [icon], defaulting to "place".
     */
    val kind: String get() = kindRaw?.trim()?.lowercase()
        ?.takeIf { it in KINDS }
        ?: when (icon) {
            "🏠" -> "home"
            "💼" -> "work"
            "📍" -> "pin"
            else -> "place"
        }

    /** Whether this pin is shown on the map; true when missing or unreadable. */
    val onMap: Boolean get() = try {
        // Any parse failure falls through to the catch and yields true, so a malformed flag never
        // hides a pin.
        val e = onMapRaw
        when {
            // A missing or JSON null flag shows the pin, so rows saved before this field existed
            // stay visible.
            e == null || e.isJsonNull -> true
            e.isJsonPrimitive && e.asJsonPrimitive.isBoolean -> e.asBoolean
            // A fractional number is truncated by asInt, so 0.5 reads as 0 and hides the pin.
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asInt != 0
            // Strings count as hidden only when blank, "0" or "false" in any case; every other
            // text such as "no" shows the pin.
            e.isJsonPrimitive -> e.asString.trim().let { it != "0" && !it.equals("false", true) && it.isNotEmpty() }
            else -> true
        }
    } catch (_: Exception) { true }

    companion object {
        /**
         * Order matters only for callers that list kinds; membership drives [kind] normalization.
         */
        val KINDS = listOf("home", "work", "place", "pin")
    }
}
