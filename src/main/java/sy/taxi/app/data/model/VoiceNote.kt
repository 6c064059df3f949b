/*
 * Describes a voice recording by its URL and duration, and parses one from a JSON element, keeping
 * it only when it is a playable object.
 */
package sy.taxi.app.data.model

import com.google.gson.Gson
import com.google.gson.JsonElement

data class VoiceNote(
    val url: String? = null,
    val duration: Double = 0.0
) {
    /**
     * Rounds to the nearest second, so 2.5 gives 3, and clamps negative durations to 0.
     */
    val seconds: Int get() = Math.round(duration).toInt().coerceAtLeast(0)
    val isPlayable: Boolean get() = !url.isNullOrBlank()

    companion object {
        private val gson = Gson()
        fun from(raw: JsonElement?): VoiceNote? {
            if (raw == null) return null
            return try {
                val obj = if (raw.isJsonObject) raw else null
                // Non-object elements, parse failures and notes without a URL all yield null.
                obj?.let { gson.fromJson(it, VoiceNote::class.java)?.takeIf { n -> n.isPlayable } }
            } catch (e: Exception) { null }
        }
    }
}
