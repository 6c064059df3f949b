/*
 * Polls the server for notices every 30 seconds while the activity's lifecycle scope runs, posts
 * system notifications for new ones and queues them to appear as a chain of popups once the
 * activity is resumed. check fills the pending queue and calls showPending, and each popup's
 * dismissal sends a read request for that notice and opens the next one. A stored last-seen id
 * moves forward on every successful poll, so later polls ask only for newer ids. showList fetches
 * the history on its own and moves the same id forward.
 */
package sy.taxi.app.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.NoticeItem
import sy.taxi.app.data.Session
import sy.taxi.app.util.Notices
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Ui

class NoticeCenter(private val activity: AppCompatActivity) {

    /**
     * Popups waiting to be shown; check appends each batch sorted by id, and showPending takes
     * from the front.
     */
    private val pending = ArrayList<NoticeItem>()
    /**
     * Keeps popups to one at a time; cleared on dismissal or when showing fails.
     */
    private var showingDialog = false
    private var job: Job? = null
    /**
     * Stops the periodic loop, onResume and checkNow from running overlapping checks.
     */
    private var checking = false

    /** دوره‌ای کار می‌کند تا وقتی Activity زنده است اطلاعیه‌ها را بگیرد. */
    fun start() {
        // Cancels any earlier loop, so calling start twice leaves only one poller.
        job?.cancel()
        job = activity.lifecycleScope.launch {
            while (isActive) {
                check()
                delay(30_000L)
            }
        }
    }

    fun onResume() {
        showPending()
        checkNow()
    }

    fun checkNow() {
        activity.lifecycleScope.launch { check() }
    }

    fun handleIntent(intent: Intent?) {
        if (intent?.getBooleanExtra("open_notices", false) == true) {
            intent.removeExtra("open_notices")
            showList()
        }
    }

    private suspend fun check() {
        if (checking || !Session.isLoggedIn()) return
        checking = true
        try {
            val lastSeen = Notices.lastSeen(activity)
            // A negative stored value means nothing has been saved yet; that first run fetches
            // from id 0 and later keeps only the last 24 hours.
            val firstRun = lastSeen < 0
            val since = if (firstRun) 0 else lastSeen
            val resp = ApiClient.api.notices(since, 30).body()
            if (resp == null || !resp.success) return

            // Item times are in seconds. On a first run, a notice with at equal to now minus 90000
            // is 25 hours old and is dropped.
            val now = System.currentTimeMillis() / 1000
            val due = resp.items
                .filter { it.id > since && !it.read }
                .filter { !firstRun || (now - it.at) < 24 * 3600 } // نصب تازه: فقط اخیرِ ۲۴ ساعت
                .sortedBy { it.id }

            // Takes the largest value so the stored id never goes back: since 40, lastId 45 and
            // items up to 44 give 45. It is saved before notifying, so the same items are not
            // fetched again even if the steps below fail.
            val newLast = maxOf(since, resp.lastId, resp.items.maxOfOrNull { it.id } ?: 0)
            Notices.setLastSeen(activity, newLast)

            if (due.isNotEmpty()) {
                // نوتیفیکیشن سیستمی
                due.forEach { n ->
                    if (Notices.markPushed(activity, n.id)) {
                        // A notification is posted only when Notices.markPushed returns true for
                        // this id.
                        Notify.notice(activity, n.id, n.title, n.body)
                    }
                }
                // Queued even when the activity is not resumed; showPending then returns early,
                // and onResume shows them later.
                pending.addAll(due)
                showPending()
            }
        } catch (_: Exception) {
        } finally {
            checking = false
        }
    }

    /** اطلاعیه‌های در صف را وقتی Activity فعال است، پیاپی (با پاپ‌آپ) نمایش بده. */
    private fun showPending() {
        if (showingDialog || pending.isEmpty()) return
        // If the activity is not resumed or is finishing, the notice stays queued for the next
        // onResume.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (activity.isFinishing) return

        // Removed before showing, so a notice whose dialog fails to open is dropped, not retried.
        val n = pending.removeAt(0)
        showingDialog = true
        try {
            val title = n.title.ifBlank { activity.getString(R.string.notices_new) }
            MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(n.body)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener {
                    showingDialog = false
                    markRead(n.id)
                    // Re-entering from the dismiss listener shows the queue one popup after
                    // another.
                    showPending() // بعدی در صف (پاپ‌آپ پیاپی)
                }
                .show()
        } catch (_: Exception) {
            showingDialog = false
        }
    }

    private fun markRead(upTo: Int) {
        // Ids of zero or less send no request.
        if (upTo <= 0) return
        activity.lifecycleScope.launch {
            // Failures are ignored and not retried.
            try { ApiClient.api.markNoticesRead(mapOf("upTo" to upTo)) } catch (_: Exception) {}
        }
    }

    /** فهرست تاریخچه‌ی اطلاعیه‌ها. */
    fun showList() {
        activity.lifecycleScope.launch {
            // Null when the request throws, has no body or reports no success.
            val items = try { ApiClient.api.notices(0, 30).body()?.takeIf { it.success }?.items }
                        catch (_: Exception) { null }
            if (items == null) {
                Ui.toast(activity, activity.getString(R.string.error_network))
                return@launch
            }
            // Checked after the request returns, since the activity may have begun finishing
            // meanwhile.
            if (activity.isFinishing) return@launch
            if (items.isEmpty()) {
                MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.notices_title)
                    .setMessage(R.string.notices_empty)
                    .setPositiveButton(R.string.ok, null)
                    .show()
                return@launch
            }
            val fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            // Unread entries get a dot prefix, and at is multiplied by 1000 because Date takes
            // milliseconds.
            val labels = items.map { n ->
                val t = n.title.ifBlank { activity.getString(R.string.notices_new) }
                val mark = if (n.read) "" else "● "
                "$mark$t\n" + fmt.format(Date(n.at * 1000))
            }.toTypedArray()
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.notices_title)
                .setItems(labels) { _, i ->
                    val n = items[i]
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(n.title.ifBlank { activity.getString(R.string.notices_new) })
                        .setMessage(n.body)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
                .setPositiveButton(R.string.close, null)
                .show()
            // همه را خوانده‌شده علامت بزن
            val maxId = items.maxOf { it.id }
            // Only moves the stored id forward, never back.
            if (maxId > Notices.lastSeen(activity)) Notices.setLastSeen(activity, maxId)
            // A read request is sent only if some listed notice is still unread.
            if (items.any { !it.read }) markRead(maxId)
        }
    }
}
