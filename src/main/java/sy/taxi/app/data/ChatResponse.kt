package sy.taxi.app.data

/** A chat-messages poll result. */
data class ChatResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val open: Boolean = false,
    val lastId: Int = 0,
    val serverTime: Long = 0L,
)
