package sy.taxi.app.data

import com.google.gson.annotations.SerializedName
import sy.taxi.app.data.model.NextDue

/** Platform-fees payload: lock state, unpaid and pending totals, invoices,
 *  ShamCash details, plus ride stats and history. */
data class Fees(
    // Account lock state
    val locked: Boolean = false,
    val lockedNote: String? = null,
    val currency: String? = null,
    val commissionPercent: Double = 0.0,
    val unpaidTotal: Double = 0.0,
    val pendingTotal: Double = 0.0,
    val hasOverdue: Boolean = false,
    val paymentTermDays: Int = 0,
    /** Server's next auto-invoice run time. */
    val nextRunAt: Long = 0L,
    /** Current invoice. */
    val invoice: Invoice? = null,
    val openInvoices: List<Invoice>? = null,
    val shamCash: ShamCash? = null,
    /** ShamCash payment gateway details; GSON maps this from the "shamcash" JSON key. */
    @SerializedName("shamcash")
    val gateway: ShamcashInfo? = null,
    /** Today's stats: rides, distance, gross fares, commission. */
    val today: FeeTotals? = null,
    /** Stats for rides not yet invoiced. */
    val unbilled: FeeTotals? = null,
    /** Lifetime stats. */
    val lifetime: FeeTotals? = null,
    val paidTotal: Double = 0.0,
    val history: List<Invoice>? = null,
    val nextDue: NextDue? = null,
    val activeInvoices: List<Invoice>? = null,
    val serverTime: Long = 0L,
) {
    /**
     * Never null, so callers can iterate without a null check: a missing or JSON-null
     * "openInvoices" yields an empty list. It reads only openInvoices; the current invoice,
     * activeInvoices and history are not merged in, so an invoice held only in "invoice" does not
     * appear here.
     */
    val invoices: List<Invoice> get() = openInvoices.orEmpty()
}
