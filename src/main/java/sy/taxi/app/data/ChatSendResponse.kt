package sy.taxi.app.data

/** A chat-send response. */
data class ChatSendResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: ChatMessage? = null,
    val open: Boolean = false,
)
