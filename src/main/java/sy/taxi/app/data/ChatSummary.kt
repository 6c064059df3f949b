package sy.taxi.app.data

/** Lightweight chat summary. */
data class ChatSummary(
    val enabled: Boolean = false,
    val open: Boolean = false,
    val unread: Int = 0,
    val lastId: Int = 0,
)
