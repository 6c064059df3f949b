/*
 * Models the reply to a voice upload; the note is kept as raw JSON and parsed through
 * VoiceNote.from on each read of voiceNote.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class VoiceUploadResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    @SerializedName("voiceNote") val voiceNoteRaw: JsonElement? = null
) {
    val voiceNote: VoiceNote? get() = VoiceNote.from(voiceNoteRaw)
}
