// Notices, devices and reports of the backend stand-in: notices an operator posts (`post`), read by
// the app with a cursor (`after`, `limit`, `lastId`) and marked read per user (`notices/read` upTo);
// the push tokens the app registers (`devices`); and each report the app sends (`log`), kept so a
// test reads what arrived.
package sy.taxi.stub

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class NoticeBoard {
    class Notice(val id: Int, val title: String, val body: String, val at: Long, val kind: String, val userId: Int?)
    class Device(val userId: Int, val token: String, val platform: String, val at: Long)

    private val ids = AtomicInteger(0)
    val items = CopyOnWriteArrayList<Notice>()
    /** Per user: every notice up to this id is read. */
    val readUpTo = ConcurrentHashMap<Int, Int>()
    val devices = CopyOnWriteArrayList<Device>()
    /** Each `log` report as it arrived (its JSON fields). */
    val reports = CopyOnWriteArrayList<Map<String, Any?>>()

    /** Posts a notice as an operator would: to everyone, or to one user. */
    fun post(title: String, body: String, userId: Int? = null, kind: String = "info", at: Long = now()): Notice =
        synchronized(this) { Notice(ids.incrementAndGet(), title, body, at, kind, userId).also { items += it } }

    fun forUser(id: Int): List<Notice> = items.filter { it.userId == null || it.userId == id }
}

private val byServer = Collections.synchronizedMap(WeakHashMap<StubServer, NoticeBoard>())
val StubServer.notices: NoticeBoard get() = synchronized(byServer) { byServer.getOrPut(this) { NoticeBoard() } }

fun noticeRoutes(s: StubServer) {
    val board = s.notices

    s.get("notices") { c ->
        val user = c.user
        val after = c.int("after") ?: 0
        val limit = (c.int("limit") ?: 30).coerceIn(1, 100)
        val mine = board.forUser(user.id)
        val read = board.readUpTo[user.id] ?: 0
        // after=0: the latest `limit` (history); otherwise the next `limit` after the cursor.
        val page = if (after <= 0) mine.takeLast(limit) else mine.filter { it.id > after }.take(limit)
        ok(
            "items" to page.map { mapOf("id" to it.id, "kind" to it.kind, "title" to it.title, "body" to it.body, "at" to it.at, "read" to (it.id <= read)) },
            "unread" to mine.count { it.id > read },
            "lastId" to (page.lastOrNull()?.id ?: after),
        )
    }

    s.post("notices/read") { c ->
        val user = c.user
        val upTo = c.int("upTo") ?: throw Fail(400, "missing_fields", "upTo is required")
        board.readUpTo.merge(user.id, upTo) { a, b -> maxOf(a, b) }
        ok()
    }

    s.post("devices") { c ->
        val user = c.user
        val token = c.str("fcm_token")?.trim().orEmpty()
        if (token.isEmpty()) throw Fail(400, "missing_fields", "fcm_token is required")
        board.devices.removeIf { it.token == token }
        board.devices += NoticeBoard.Device(user.id, token, c.str("platform").orEmpty(), now())
        ok()
    }

    s.post("log") { c ->
        board.reports += c.body.keySet().associateWith { c.str(it) } + ("userId" to c.userOrNull?.id)
        ok()
    }
}
