/*
 * Shows a short preview of a ride's newest chat message, fetched from lastId minus one (never
 * below 0). If chatPreviewKey has changed since the call, nothing is shown. A failure clears the
 * key only while it still matches.
 */
package sy.taxi.app.ui

import android.view.View
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.ChatSummary

internal suspend fun RiderActivity.renderChatPreview(rideId: Int, chat: ChatSummary, key: String) {
    val msg = try {
        ApiClient.api.chat(rideId, (chat.lastId - 1).coerceAtLeast(0))
            .body()?.messages?.lastOrNull()
    } catch (_: Exception) {
        if (chatPreviewKey == key) chatPreviewKey = ""
        null
    } ?: return
    if (chatPreviewKey != key) return
    val text = if (msg.isVoice) getString(R.string.r413_chat_voice) else msg.text.trim()
    if (text.isBlank()) return
    binding.chatPreviewText.text = if (msg.mine) getString(R.string.r413_chat_me, text) else "«$text»"
    binding.chatPreview.visibility = View.VISIBLE
}
