/*
 * Shows a few unpaid invoice due cards inside a LinearLayout and runs a live countdown on each
 * one. bind asks active for the invoices, caps how many are shown and inflates one card per
 * invoice only when the id list has changed. It turns each server-relative deadline into an
 * elapsedRealtime instant, and render fills in the static text. tick then paints the countdown
 * text and the urgency colors. resume and pause start and stop a one-second ticker on the main
 * looper, and bind restarts that ticker only while running is true; items, locked and running are
 * shared by all of these paths.
 */
package sy.taxi.app.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import java.text.DateFormat
import java.util.Date
import sy.taxi.app.R
import sy.taxi.app.data.Fees
import sy.taxi.app.data.Invoice
import sy.taxi.app.databinding.Fees49DueCardBinding
import sy.taxi.app.util.Ui

/**
 * بطاقات الاستحقاق الموحَّدة ([fees_49_due_card]).
 *
 * بألوان تتبع درجة الإلحاح. العدّ التنازلي يُحدَّث **محلياً** بمؤقّت واحد: وقت الخادم
 * يُحسَب مرة عند الربط فرقاً مقابل `elapsedRealtime`، فيمشي معه مستقلاً عن ساعة الجهاز.
 *
 * مَن يختار عدد البطاقات هو المستدعي.
 */
class DueCards(
    private val activity: Activity,
    private val container: LinearLayout,
    /** إظهار زر تسديد الفاتورة. */
    private val showPay: Boolean,
    private val onTap: (Invoice) -> Unit,
    private val onPay: (Invoice) -> Unit,
) {
    /**
     * Pairs a card binding with its current invoice and a deadline in elapsedRealtime
     * milliseconds; bind rewrites both fields so the views can be reused.
     */
    private class Item(
        val b: Fees49DueCardBinding,
        var inv: Invoice,
        /** عند انتهاء العدّ (ساعة محلية)؛ `null` = بلا عدّ تنازلي. */
        var deadline: Long?,
    )

    private val items = mutableListOf<Item>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True between resume and pause; the ticker and bind reschedule only while it is set.
     */
    private var running = false
    /**
     * Copied from the fees on each bind; tick uses it to choose which overdue text to show.
     */
    private var locked = false

    val isShowing: Boolean get() = items.isNotEmpty()

    /**
     * استحقاقات قابلة للعرض: الفواتير الفعلية غير المسدَّدة أولاً؛ وإلا بطاقة بديلة من next_due.
     */
    fun active(f: Fees?): List<Invoice>? {
        // Returns null when there is no fee data or no invoice list, which differs from an empty
        // list meaning nothing is due.
        if (f == null) return null
        val due = f.activeInvoices
            ?.filter { !it.isPaid && (it.isOpen || it.isReported) } ?: return null
        if (due.isNotEmpty()) return due
        val n = f.nextDue ?: return due
        // A nextDue with an id of zero or less gives no card, so the empty list is returned.
        if (n.id <= 0) return due
        return listOf(
            Invoice(
                id = n.id,
                invoiceNo = n.invoiceNo,
                status = "open",
                amount = n.amount,
                dueAt = n.dueAt,
                overdue = true,
                secondsLeft = n.secondsLeft,
                dueLevel = n.dueLevel,
                lockAt = n.dueAt,
            ),
        )
    }

    /** يرسم حتى [max] استحقاقاً، أو يُخفي الحاوية. */
    fun bind(f: Fees?, max: Int = 3) {
        // Cards follow list order, so with five due invoices and the default max of 3, only the
        // first three appear.
        val due = active(f).orEmpty().take(max)
        if (f == null || due.isEmpty()) {
            clear(); return
        }
        locked = f.locked
        val cur = f.currency.orEmpty()
        // Both clocks are read once, so every deadline in this bind shares the same reference
        // instant.
        val elapsed = SystemClock.elapsedRealtime()
        // عند غياب server_time يُعتمد ساعة الجهاز.
        val serverNow = f.serverTime.takeIf { it > 0 } ?: (System.currentTimeMillis() / 1000)

        // Views are rebuilt only when the count or order of ids changes; otherwise the existing
        // cards are kept and only their data is refreshed.
        val sameIds = items.size == due.size && items.indices.all { items[it].inv.id == due[it].id }
        if (!sameIds) {
            container.removeAllViews()
            items.clear()
            for (inv in due) {
                val b = Fees49DueCardBinding.inflate(activity.layoutInflater, container, true)
                items.add(Item(b, inv, null))
            }
        }
        for ((i, item) in items.withIndex()) {
            val inv = due[i]
            item.inv = inv
            // A server secondsLeft value wins over dueAt. Otherwise, a dueAt 1,000 s after
            // serverNow gives elapsed + 1,000,000 ms. With neither value the deadline is null, and
            // tick falls back to dueLevel.
            item.deadline = inv.secondsLeft?.let { elapsed + it * 1000 }
                ?: if (inv.dueAt > 0) elapsed + (inv.dueAt - serverNow) * 1000 else null
            render(item, cur)
        }
        container.visibility = View.VISIBLE
        // Paints the countdown straight away instead of a second later; restart keeps a single
        // pending ticker.
        tick()
        if (running) restart()
    }

    /**
     * Does not stop the ticker; tick simply has no items to update.
     */
    fun clear() {
        items.clear()
        container.removeAllViews()
        container.visibility = View.GONE
    }

    /** يُحدِّث العدّ كل ثانية أثناء التشغيل فقط، بلا رسائل متراكمة. */
    private val ticker = object : Runnable {
        override fun run() {
            tick()
            // Reposts itself only while running, so pause ends the loop by clearing the flag and
            // removing the pending callback.
            if (running) handler.postDelayed(this, 1_000)
        }
    }

    fun resume() { running = true; restart() }

    fun pause() {
        running = false
        handler.removeCallbacks(ticker)
    }

    /**
     * Removing before posting keeps at most one pending ticker, however often bind or resume are
     * called.
     */
    private fun restart() {
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, 1_000)
    }

    private fun render(item: Item, cur: String) {
        val b = item.b
        val inv = item.inv
        // التعرّج اليوني حول الرقم يمنع اختلاط الـ LTR بالجملة العربية.
        val no = inv.invoiceNo?.takeIf { it.isNotBlank() }
        b.f49DueTitle.text = if (no != null) {
            activity.getString(R.string.f49_due_title, "\u2068$no\u2069")
        } else {
            activity.getString(R.string.fees_invoice_title)
        }
        b.f49DueAmount.text = Ui.money(inv.amount, cur)

        // موعد القفل إن وُجد، وإلا تاريخ الاستحقاق.
        val dateVal = inv.lockAt?.takeIf { it > 0 } ?: inv.dueAt
        if (dateVal > 0) {
            b.f49DueDate.text = activity.getString(R.string.f49_due_date, dateTime(dateVal))
            b.f49DueDate.visibility = View.VISIBLE
        } else b.f49DueDate.visibility = View.GONE

        // Reported invoices never get a pay button, even when showPay is set.
        b.f49DuePay.visibility = if (showPay && inv.isOpen) View.VISIBLE else View.GONE
        // Both listeners read item.inv at click time, so they act on the invoice from the latest
        // bind.
        b.f49DuePay.setOnClickListener { onPay(item.inv) }
        b.f49DueRoot.setOnClickListener { onTap(item.inv) }
    }

    /** يمشي الزمن محلياً: لون درجة الإلحاح ونصّ العدّ التنازلي. */
    private fun tick() {
        val elapsed = SystemClock.elapsedRealtime()
        for (item in items) {
            val inv = item.inv
            val b = item.b
            // Reported invoices skip the countdown and always use neutral colors, whatever their
            // deadline.
            if (inv.isReported) {
                b.f49DueCountdown.text = activity.getString(R.string.f49_due_reported)
                colors(b, "reported"); continue
            }
            // Whole seconds, truncated toward zero, so 0.5 s past the deadline gives 0 and counts
            // as overdue.
            val left = item.deadline?.let { (it - elapsed) / 1000 }
            // For example, 90,000 s left is soon, 3,600 s is today and 200,000 s is ok.
            val level = when {
                left == null -> inv.dueLevel?.takeIf { it.isNotBlank() }
                    ?: if (inv.overdue) "overdue" else "ok"
                left <= 0 -> "overdue"
                left < 86_400 -> "today"     // خلال ٢٤ ساعة
                left < 172_800 -> "soon"     // خلال ٤٨ ساعة
                else -> "ok"
            }
            // Overdue text comes first; with a deadline a duration is shown, and without one the
            // text falls back to daysLeft or due today.
            b.f49DueCountdown.text = when {
                level == "overdue" -> if (locked)
                    activity.getString(R.string.f49_overdue_locked)
                else activity.getString(R.string.f49_overdue_will_lock)
                left != null -> activity.getString(R.string.f49_left_lock, duration(left))
                inv.daysLeft > 0 -> activity.getString(R.string.fees_days_left, inv.daysLeft)
                else -> activity.getString(R.string.fees_due_today)
            }
            colors(b, level)
        }
    }

    /** لون الخلفية ولون النص والأيقونة حسب درجة الإلحاح. */
    private fun colors(b: Fees49DueCardBinding, level: String) {
        // Today and soon share the amber colors, and any other level string, including unknown
        // dueLevel values, gets the ok colors.
        val (bg, fg) = when (level) {
            "overdue" -> R.color.danger_wash to R.color.danger
            "today", "soon" -> R.color.amber_wash to R.color.amber_deep
            "reported" -> R.color.surface_alt to R.color.ink_soft
            else -> R.color.ok_wash to R.color.ok
        }
        b.f49DueRoot.backgroundTintList =
            ContextCompat.getColorStateList(activity, bg)
        val c = ContextCompat.getColor(activity, fg)
        b.f49DueCountdown.setTextColor(c)
        b.f49DueIcon.setColorFilter(c)
    }

    /**
     * 90,061 s gives 1 day 1 hour, 3,725 s gives 1 hour 2 minutes, and a negative value is clamped
     * to 0 minutes 0 seconds.
     */
    private fun duration(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        val d = (s / 86_400).toInt()
        val h = ((s % 86_400) / 3600).toInt()
        val m = ((s % 3600) / 60).toInt()
        val sec = (s % 60).toInt()
        return when {
            d > 0 -> activity.getString(R.string.f49_dur_dh, d, h)
            h > 0 -> activity.getString(R.string.f49_dur_hm, h, m)
            else -> activity.getString(R.string.f49_dur_ms, m, sec)
        }
    }

    /**
     * Epoch seconds are scaled to milliseconds, then formatted in the device locale and time zone.
     */
    private fun dateTime(epochSeconds: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
            .format(Date(epochSeconds * 1000))
}
