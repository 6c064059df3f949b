/*
 * One notice: an id, kind, title, body, a Long at value and a read flag.
 */
package sy.taxi.app.data

data class NoticeItem(
    val id: Int = 0,
    val kind: String = "",
    val title: String = "",
    val body: String = "",
    val at: Long = 0L,
    val read: Boolean = false,
)
