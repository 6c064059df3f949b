/*
 * A batch of notices with an unread count and lastId; the defaults give an empty, unsuccessful
 * result.
 */
package sy.taxi.app.data

data class NoticesResponse(
    val success: Boolean = false,
    val error: String? = null,
    val items: List<NoticeItem> = emptyList(),
    val unread: Int = 0,
    val lastId: Int = 0,
)
