/*
 * Immutable message model with defaults for every field; the type string alone decides the voice
 * check.
 */
package sy.taxi.app.data

/** A chat message, text or voice. */
data class ChatMessage(
    val id: Int = 0,
    val mine: Boolean = false,
    val from: String = "",
    val text: String = "",
    val at: Long = 0L,
    val read: Boolean = false,
    val type: String? = null,
    val voiceUrl: String? = null,
    val duration: Double = 0.0,
) {
    /**
     * Only an exact match on "voice" is true; a null or any other type gives false.
     */
    val isVoice: Boolean get() = type == "voice"
}
