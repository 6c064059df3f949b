/*
 * Turns fee data and an invoice into payment details, passes them to a wallet, and later picks up
 * a transaction ID the user copied in that wallet. data() builds a PayData. start() copies the
 * details to the clipboard, records the pending invoice and a deadline, then opens a pay link, the
 * wallet app, or an instruction dialog. On return, takeReturned() uses the same volatile state to
 * accept only a fresh clipboard clip that looks like a transaction ID and is not one of our own
 * copied values. start must run first for takeReturned to return anything.
 */
package sy.taxi.app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import sy.taxi.app.R
import sy.taxi.app.data.Fees
import sy.taxi.app.data.Invoice
import sy.taxi.app.util.Ui

object ShamCashPay {

    /**
     * 30 × 60 × 1,000 = 1,800,000 ms, the window after start in which a return is accepted.
     */
    private const val WAIT_MS = 30 * 60 * 1_000L

    class PayData(
        val invoiceId: Int,
        val account: String,
        val holder: String,
        /** المبلغ بلا رمز عملة (للتثبيت داخل المحفظة). */
        val amount: String,
        val amountDisplay: String,
        val note: String,
        val payLink: String,
        val appPackage: String,
    )

    /**
     * Invoice awaiting a return, where 0 means none; it is cleared when a transaction is taken or
     * the wait has expired.
     */
    @Volatile private var pendingInvoice: Int = 0
    @Volatile
    private var pendingUntil: Long = 0L
    /**
     * Time of the last clipboard write made here; on API 26+ takeReturned rejects any clip stamped
     * at or before it.
     */
    @Volatile private var copiedAt: Long = 0L

    /** ما نسخناه للكليبورد لنميّزه عن المعاملة الجديدة عند العودة. */
    @Volatile
    private var copied: Set<String> = emptySet()

    /**
     * Gateway account and holder win over shamCash values when they are not blank. The gateway
     * amount, note and link are used only when the gateway's due invoice is inv or no due invoice
     * is known; otherwise amount and note fall back to inv's own amount and invoice number, and
     * the link is empty.
     */
    fun data(f: Fees, inv: Invoice): PayData {
        val g = f.gateway
        // An id of 0 or less is skipped in favour of nextDue, and if neither yields an id, due is
        // 0, which counts as matching.
        val due = f.invoice?.id?.takeIf { it > 0 } ?: f.nextDue?.id ?: 0
        val sameInvoice = due == 0 || due == inv.id

        val account = g?.account?.takeIf { it.isNotBlank() }
            ?: f.shamCash?.number.orEmpty()
        val holder = g?.name?.takeIf { it.isNotBlank() }
            ?: f.shamCash?.name.orEmpty()
        val amount = (if (sameInvoice) g?.amountText?.trim()?.ifBlank { null } else null)
            ?: plain(inv.amount)
        val note = (if (sameInvoice) g?.note?.trim()?.ifBlank { null } else null)
            ?: inv.invoiceNo.orEmpty()

        return PayData(
            invoiceId = inv.id,
            account = account.trim(),
            holder = holder.trim(),
            amount = amount,
            amountDisplay = Ui.money(inv.amount, f.currency.orEmpty()),
            note = note,
            payLink = if (sameInvoice) g?.payLink?.trim().orEmpty() else "",
            appPackage = g?.appPackage?.trim().orEmpty(),
        )
    }

    /**
     * Copying first means the clipboard already holds the details when the wallet opens. Pending
     * state is set before leaving so the return can be matched.
     */
    fun start(activity: Activity, d: PayData) {
        copy(activity, d)
        pendingInvoice = d.invoiceId
        pendingUntil = System.currentTimeMillis() + WAIT_MS

        if (d.payLink.isNotBlank() && openLink(activity, d.payLink)) return
        if (d.appPackage.isNotBlank() && openApp(activity, d.appPackage)) return

        instructions(activity, d)
    }

    private fun copy(context: Context, d: PayData) {
        // Blank fields are dropped, and if all are blank nothing is copied and copied and copiedAt
        // stay as they were.
        val parts = listOf(d.account, d.amount, d.note).filter { it.isNotBlank() }
        if (parts.isEmpty()) return
        try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.f49_clip_label), parts.joinToString("\n")))
            copiedAt = System.currentTimeMillis()
            // Each part and the joined text are kept trimmed, so pasting back one of our own
            // values is not mistaken for a transaction.
            copied = (parts + parts.joinToString("\n")).map { it.trim() }.toSet()
            Ui.toast(context, context.getString(R.string.f49_pay_copied))
        } catch (e: Exception) {  }
    }

    private fun openLink(activity: Activity, link: String): Boolean {
        val uri = try {
            Uri.parse(link)
        } catch (e: Exception) {
            return false
        }
        // A link without a scheme is not opened, and start falls through to the app package.
        if (uri.scheme.isNullOrBlank()) return false
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The package's launch intent is tried first; when it is missing or throws, an explicit
     * MAIN/LAUNCHER intent for the package is tried.
     */
    private fun openApp(activity: Activity, pkg: String): Boolean {
        try {
            val launch = activity.packageManager.getLaunchIntentForPackage(pkg)
            if (launch != null) {
                activity.startActivity(launch)
                return true
            }
        } catch (e: Exception) {  }
        return try {
            activity.startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun instructions(activity: Activity, d: PayData) {
        // Showing a dialog on a finishing or destroyed activity would fail, so it is skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        val acct = when {
            d.holder.isNotBlank() && d.account.isNotBlank() ->
                activity.getString(R.string.f49_howto_account, d.account, d.holder)
            d.account.isNotBlank() -> d.account
            else -> "—"
        }
        val body = activity.getString(
            R.string.f49_howto_msg,
            d.amountDisplay,
            acct,
            d.note.ifBlank { "—" },
        )
        val b = AlertDialog.Builder(activity)
            .setTitle(R.string.f49_howto_title)
            .setMessage(body)
            .setPositiveButton(R.string.ok, null)
        if (d.account.isNotBlank()) {
            b.setNeutralButton(R.string.f49_copy_account) { _, _ ->
                try {
                    val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.f49_clip_label), d.account))
                    // Moving copiedAt forward makes takeReturned ignore this account copy as a
                    // return.
                    copiedAt = System.currentTimeMillis()
                    Ui.toast(activity, activity.getString(R.string.fees_copied))
                } catch (e: Exception) {  }
            }
        }
        b.show()
    }

    /** هل ننتظر عودة من المحفظة؟ */
    fun isWaiting(): Boolean = pendingInvoice > 0 && System.currentTimeMillis() < pendingUntil

    /**
     * عند العودة: يلتقط معرّف المعاملة من الكليبورد إن وجد ما يشبهها ([looksLikeTransaction]).
     * يُرجع (فاتورة المعلّقة، المعاملة) أو null إن لم يجد شيئاً صالحاً.
     */
    fun takeReturned(context: Context): Pair<Int, String>? {
        // An expired or absent wait clears the pending invoice without reading the clipboard.
        if (!isWaiting()) { pendingInvoice = 0; return null }
        return try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (!cm.hasPrimaryClip()) return null
            val desc = cm.primaryClipDescription
            // A missing description lets the clip through; only clips declaring neither plain text
            // nor HTML are rejected.
            if (desc != null && !desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) &&
                !desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
            ) return null
            // API 26+: نرفض المقطع إن لم يُنسخ بعد آخر نسخ قمنا به
            if (Build.VERSION.SDK_INT >= 26) {
                val ts = desc?.timestamp ?: 0L
                // A timestamp of 0 is not rejected. With copiedAt 1000, a clip stamped 900 is
                // refused, while one stamped 1500 goes on to the text check.
                if (ts in 1..copiedAt) return null
            }
            val text = cm.primaryClip?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)?.coerceToText(context)?.toString()?.trim().orEmpty()
            if (!looksLikeTransaction(text)) return null
            // pendingInvoice is cleared only on success, so a rejected clip still allows a later
            // try within the window.
            val fid = pendingInvoice
            pendingInvoice = 0
            fid to text
        } catch (e: Exception) {
            null
        }
    }

    // ===== الفرز: ينفي نسخة مبلغ/رقم كتبناه =====

    // معرّف المعاملة: أحرف لاتينية وأرقام طولها 6–30 حرفًا؛ يرفض الروابط/النص العربي/الأقواس...
    private val TRAN = Regex("^[A-Za-z0-9]{6,30}$")

    /**
     * Needs 6–30 Latin letters or digits with at least one digit: "TX12AB34" passes, "ABCDEFG"
     * fails. Copied values also match after being reduced to letters and digits and compared
     * ignoring case, so a copied "0912-345-678" rejects "0912345678".
     */
    @Throws(IOException::class)
    fun looksLikeTransaction(text: String): Boolean {
        val t = text.trim()
        if (!TRAN.matches(t)) return false
        if (t.none { it.isDigit() }) return false
        if (t in copied) return false
        if (copied.any { it.filter(Char::isLetterOrDigit).equals(t, ignoreCase = true) }) return false
        return true
    }

    /**
     * 1500.0 gives "1500". 12.5 is formatted as "12.50" and its trailing zero is trimmed to give
     * "12.5".
     */
    private fun plain(v: Double): String =
        if (v == kotlin.math.floor(v)) v.toLong().toString() else String.format(java.util.Locale.US, "%.2f", v).trimEnd('0').trimEnd('.')
}
