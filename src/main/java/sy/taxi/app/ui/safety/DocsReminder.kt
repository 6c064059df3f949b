/*
 * Decides whether a logged-in driver should see a reminder about incomplete or rejected documents,
 * and shows it. check throttles itself twice: an in-memory 30-minute gap between attempts, and a
 * stored per-day marker keyed by server URL and phone. It then fetches the driver profile in the
 * activity's lifecycle scope, parses it, and calls show. The checking flag stops overlapping
 * fetches and is cleared in finally.
 */
package sy.taxi.app.ui.safety

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.DriverDocs

/**
 * تذكير مستندات السائق:
 *  - لو غير مكتملة أو مرفوضة → حوار يوجّه إلى [DriverDocsActivity].
 *  - يُظهر مرة واحدة يومياً لكل حساب (المفتاح يضم عنوان الخادم والهاتف).
 */
object DocsReminder {

    private const val PREFS = "taxi_docs414"

    private var lastCheck = 0L
    private var checking = false

    fun check(activity: AppCompatActivity) {
        if (checking || !Session.isLoggedIn() || !Session.isDriver) return
        val now = System.currentTimeMillis()
        // lastCheck lives only in memory, so it resets when the process restarts; it is set before
        // the fetch, so a failed attempt also waits 30 minutes.
        if (now - lastCheck < 30 * 60_000L) return
        lastCheck = now
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "shown|${Session.baseUrl}|${Session.phone}"
        // Whole days since the epoch in UTC, so the day rolls over at UTC midnight; for example, 2
        // × 86,400,000 + 5 ms gives day 2.
        val day = System.currentTimeMillis() / (24 * 60 * 60_000L)
        if (prefs.getLong(key, -1L) == day) return

        checking = true
        activity.lifecycleScope.launch {
            try {
                val resp = ApiClient.service(Safety414Api::class.java).driverProfileRaw()
                val docs = if (resp.isSuccessful)
                    DriverDocsActivity.parseDocs(resp.body()) else null
                // Continue only when docs are incomplete or the status is "rejected", even if they
                // are complete.
                if (docs == null || (docs.complete && docs.status != "rejected")) return@launch
                if (activity.isFinishing || activity.isDestroyed) return@launch
                // The day is saved only just before the dialog shows, so a failed parse or
                // finishing activity leaves room for a later retry.
                prefs.edit().putLong(key, day).apply()
                show(activity, docs)
            } catch (_: Exception) {
                // فشل صامت — المستندات إرشاد غير حاجب
            } finally {
                checking = false
            }
        }
    }

    private fun show(activity: Activity, d: DriverDocs) {
        val deadline = DriverDocsActivity.deadlineText(d.deadline)
        val sb = StringBuilder()
        if (d.status == "rejected" && !d.rejectReason.isNullOrBlank()) {
            sb.append(activity.getString(R.string.s414_reject_reason, d.rejectReason))
                .append("\n\n")
        }
        // A null deadlineText result falls back to the "required now" text.
        sb.append(
            if (deadline != null) activity.getString(R.string.s414_deadline, deadline)
            else activity.getString(R.string.s414_docs_required_now)
        )
        AlertDialog.Builder(activity)
            .setTitle(R.string.s414_reminder_title)
            .setMessage(sb.toString())
            .setNegativeButton(R.string.f49_later, null)
            .setPositiveButton(R.string.s414_reminder_open) { _, _ ->
                activity.startActivity(DriverDocsActivity.intent(activity))
            }
            .show()
    }
}
