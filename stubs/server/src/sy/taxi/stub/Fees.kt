// Platform fees and ride payments of the backend stand-in (stands in for the real billing service
// and the ShamCash gateway, which can't be reached here). Rules: completing a ride makes an open
// commission invoice (round(total × commissionPercent / 100)) due after paymentTermDays, and a pay
// code for the ride; an open invoice past its deadline locks the driver; a reported transfer moves
// the invoice to `reported` and it stays unpaid until an operator marks it paid (markPaid). A rider
// pays a ride by its code from the wallet (refused when the balance is short) or reports a ShamCash
// transfer, which likewise stays unpaid until confirmed.
package sy.taxi.stub

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class InvoiceRec(val id: Int, val driverId: Int, val rideIds: List<Int>, val amount: Double, val grossFare: Double,
                 val distanceKm: Double, val createdAt: Long, var dueAt: Long) {
    /** open · reported · paid */
    var status = "open"
    var reference = ""
    var reportedAt = 0L
    var paidAt = 0L
    val no get() = "INV-%05d".format(id)
}

class PayRec(val code: String, val rideId: Int, val driverId: Int, val customerId: Int, val amount: Double, val commission: Double) {
    var paid = false
    var method = ""
    var reference = ""
    var senderPhone = ""
}

class FeeStore(val s: StubServer) {
    private val ids = AtomicInteger(0)
    val invoices = ConcurrentHashMap<Int, InvoiceRec>()
    val payCodes = ConcurrentHashMap<String, PayRec>()
    var paymentTermDays = 3
    var shamCashNumber = "0991000111"
    var shamCashName = "Taxi Platform"
    private val TRAN = Regex("^[A-Za-z0-9]{6,30}$")

    /** عمولة المنصّة: الإجمالي × النسبة / 100 مقرّبة لعدد صحيح. */
    fun fee(total: Double) = Math.round(total * s.config.commissionPercent / 100.0).toDouble()

    /** A completed ride: its commission invoice and its pay code. */
    fun completed(r: RideRec): PayRec = synchronized(this) {
        val fee = fee(r.totalPrice)
        val inv = InvoiceRec(ids.incrementAndGet(), r.driverId, listOf(r.id), fee, r.totalPrice, r.distanceKm, now(),
            now() + paymentTermDays * 86_400L)
        invoices[inv.id] = inv
        var code: String
        do { code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") } while (payCodes.containsKey(code))
        PayRec(code, r.id, r.driverId, r.customerId, r.totalPrice, fee).also { payCodes[code] = it }
    }

    fun payFor(rideId: Int): PayRec? = payCodes.values.firstOrNull { it.rideId == rideId }

    /** What a ride carries about its payment (driver's view). */
    fun payFields(r: RideRec): Map<String, Any?> {
        val p = payFor(r.id) ?: return emptyMap()
        return mapOf("payCode" to p.code, "payUrl" to "${s.origin}/pay?c=${p.code}", "awaitingPayment" to !p.paid, "isPaid" to p.paid)
    }

    fun of(driverId: Int) = invoices.values.filter { it.driverId == driverId }.sortedBy { it.id }

    /** A driver with an open invoice past its deadline is locked. */
    fun locked(driverId: Int) = of(driverId).any { it.status == "open" && it.dueAt <= now() }

    fun lockedNote(driverId: Int) = if (locked(driverId)) "Your account is locked until the overdue fees are paid" else null

    fun level(secondsLeft: Long) = when {
        secondsLeft <= 0 -> "overdue"
        secondsLeft < 86_400 -> "today"
        secondsLeft < 172_800 -> "soon"
        else -> "ok"
    }

    fun invoiceJson(i: InvoiceRec): Map<String, Any?> {
        val left = i.dueAt - now()
        val label = mapOf("open" to "Unpaid", "reported" to "Under review", "paid" to "Paid")[i.status]
        return linkedMapOf(
            "id" to i.id, "invoiceNo" to i.no, "status" to i.status, "statusLabel" to label, "amount" to i.amount,
            "rides" to i.rideIds.size, "grossFare" to i.grossFare, "periodStart" to i.createdAt, "periodEnd" to i.createdAt,
            "dueAt" to i.dueAt, "daysLeft" to (left / 86_400).toInt().coerceAtLeast(0), "overdue" to (i.status == "open" && left <= 0),
            "qr" to "shamcash:$shamCashNumber?amount=${i.amount.toLong()}&note=${i.no}", "reference" to i.reference.ifBlank { null },
            "createdAt" to i.createdAt, "secondsLeft" to (if (i.status == "open") left else null),
            "dueLevel" to (if (i.status == "open") level(left) else null), "lockAt" to i.dueAt, "locksAccount" to (i.status == "open" && left <= 0),
        )
    }

    private fun totals(rides: List<RideRec>) = linkedMapOf(
        "rides" to rides.size, "distanceKm" to rides.sumOf { it.distanceKm }, "grossFare" to rides.sumOf { it.totalPrice },
        "commission" to rides.sumOf { fee(it.totalPrice) },
    )

    fun completedRides(driverId: Int) = s.rides.rides.values.filter { it.driverId == driverId && it.status == "completed" }.sortedBy { it.id }

    /** The `fees` object (also the live reply's `settlement`). */
    fun feesJson(driverId: Int): Map<String, Any?> {
        val all = of(driverId)
        val open = all.filter { it.status == "open" }
        val active = all.filter { it.status != "paid" }
        val next = open.minByOrNull { it.dueAt }
        val rides = completedRides(driverId)
        val dayStart = startOfDay(0)
        val billed = all.flatMap { it.rideIds }.toSet()
        val cur = s.config.currency
        return linkedMapOf(
            "locked" to locked(driverId), "lockedNote" to lockedNote(driverId), "currency" to cur,
            "commissionPercent" to s.config.commissionPercent, "unpaidTotal" to open.sumOf { it.amount },
            "pendingTotal" to all.filter { it.status == "reported" }.sumOf { it.amount },
            "hasOverdue" to open.any { it.dueAt <= now() }, "paymentTermDays" to paymentTermDays, "nextRunAt" to 0L,
            "invoice" to (next ?: active.lastOrNull())?.let { invoiceJson(it) }, "openInvoices" to open.map { invoiceJson(it) },
            "shamCash" to mapOf("number" to shamCashNumber, "name" to shamCashName),
            "shamcash" to linkedMapOf("enabled" to true, "mode" to "manual", "account" to shamCashNumber, "name" to shamCashName,
                "payLink" to "", "appPackage" to "", "amountText" to next?.amount?.toLong()?.toString(), "note" to next?.no),
            "today" to totals(rides.filter { it.finishedAt >= dayStart }),
            "unbilled" to totals(rides.filter { it.id !in billed }), "lifetime" to totals(rides),
            "paidTotal" to all.filter { it.status == "paid" }.sumOf { it.amount },
            "history" to all.reversed().map { invoiceJson(it) },
            "nextDue" to next?.let { linkedMapOf("id" to it.id, "invoiceNo" to it.no, "amount" to it.amount, "dueAt" to it.dueAt,
                "secondsLeft" to it.dueAt - now(), "dueLevel" to level(it.dueAt - now())) },
            "activeInvoices" to active.map { invoiceJson(it) }, "serverTime" to now(),
        )
    }

    /** Reports a transfer for an open invoice: it becomes `reported`, still unpaid. */
    fun report(driverId: Int, invoiceId: Int?, reference: String): InvoiceRec = synchronized(this) {
        val ref = reference.trim()
        if (ref.isEmpty()) throw Fail(422, "missing_reference", "Enter the transfer reference")
        if (!TRAN.matches(ref)) throw Fail(422, "invalid_reference", "The reference is 6 to 30 letters and digits")
        val inv = (if (invoiceId != null && invoiceId > 0) invoices[invoiceId] else of(driverId).filter { it.status == "open" }.minByOrNull { it.dueAt })
            ?.takeIf { it.driverId == driverId } ?: throw Fail(404, "no_invoice", "No open invoice to pay")
        if (inv.status != "open") throw Fail(409, "not_open", "This invoice is already ${inv.status}")
        inv.status = "reported"; inv.reference = ref; inv.reportedAt = now()
        inv
    }

    /** What an operator does once the transfer is confirmed. */
    fun markPaid(invoiceId: Int) = synchronized(this) { invoices[invoiceId]?.apply { status = "paid"; paidAt = now() } }

    fun startOfDay(daysAgo: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000

    /** [from, to) in epoch seconds for a preset or a custom yyyy-MM-dd range; null = all time. */
    fun range(preset: String?, from: String?, to: String?): Pair<Long, Long>? {
        val end = startOfDay(-1)
        return when (preset) {
            "today" -> startOfDay(0) to end
            "yesterday" -> startOfDay(1) to startOfDay(0)
            "week" -> startOfDay(6) to end
            "month" -> startOfDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1) to end
            "last30" -> startOfDay(29) to end
            "custom" -> {
                val f = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val a = from?.let { runCatching { f.parse(it) }.getOrNull() }?.time?.div(1000)
                val b = to?.let { runCatching { f.parse(it) }.getOrNull() }?.time?.div(1000)?.plus(86_400)
                if (a == null || b == null || a >= b) throw Fail(422, "invalid_range", "Choose a valid date range")
                a to b
            }
            else -> null
        }
    }
}

private val feeStores = WeakHashMap<StubServer, FeeStore>()

/** The server's fee store (one per server). */
val StubServer.fees: FeeStore get() = synchronized(feeStores) { feeStores.getOrPut(this) { FeeStore(this) } }

fun feeRoutes(s: StubServer) {
    val fs = s.fees
    s.config.extra["customerPaymentEnabled"] = true
    s.config.extra["shamCashNumber"] = fs.shamCashNumber
    s.config.extra["shamCashName"] = fs.shamCashName

    fun driver(c: Call): Account = c.user.also { if (it.role != "driver") throw Fail(403, "not_driver", "This is for drivers only") }

    s.get("driver/fees") { c ->
        val a = driver(c)
        val preset = c.str("preset")?.takeIf { it.isNotBlank() } ?: "all"
        val rng = fs.range(preset, c.str("from"), c.str("to"))
        val billed = fs.of(a.id).associateBy { it.rideIds.first() }
        val rides = fs.completedRides(a.id).filter { rng == null || it.finishedAt in rng.first until rng.second }.reversed()
        val list = rides.map { r ->
            linkedMapOf("id" to r.id, "acceptedAt" to r.acceptedAt, "status" to r.status, "service" to r.serviceLabel,
                "from" to r.pickup.address, "to" to r.destination.address, "fare" to r.totalPrice, "fee" to fs.fee(r.totalPrice),
                "billed" to (r.id in billed), "cancelled" to false)
        }
        ok("fees" to fs.feesJson(a.id), "rides" to list,
            "ridesFilter" to linkedMapOf("preset" to preset, "from" to c.str("from"), "to" to c.str("to"), "count" to list.size,
                "fare" to rides.sumOf { it.totalPrice }, "fee" to rides.sumOf { fs.fee(it.totalPrice) },
                "billedFee" to rides.filter { billed[it.id]?.status == "paid" }.sumOf { fs.fee(it.totalPrice) },
                "openFee" to rides.filter { billed[it.id]?.status != "paid" }.sumOf { fs.fee(it.totalPrice) }))
    }

    s.post("driver/fees") { c ->
        val a = driver(c)
        val inv = fs.report(a.id, c.int("invoice_id"), c.str("reference").orEmpty())
        ok("paid" to false, "fees" to fs.feesJson(a.id), "message" to "Payment reported for ${inv.no}; it will be confirmed after review")
    }

    s.get("driver/statement") { c ->
        val a = driver(c)
        val id = c.int("settlement")
        val inv = (if (id != null && id > 0) fs.invoices[id] else fs.of(a.id).lastOrNull())?.takeIf { it.driverId == a.id }
            ?: throw Fail(404, "not_found", "No statement yet")
        val rides = inv.rideIds.mapNotNull { s.rides.rides[it] }
        ok("driver" to mapOf("name" to a.name, "phone" to a.phone), "record" to fs.invoiceJson(inv),
            "statusLabel" to fs.invoiceJson(inv)["statusLabel"], "reference" to inv.reference.ifBlank { null },
            "periodEnd" to inv.createdAt, "dueUntil" to inv.dueAt, "generatedAt" to now(),
            "summary" to linkedMapOf("rides" to rides.size, "distanceKm" to rides.sumOf { it.distanceKm },
                "grossFare" to rides.sumOf { it.totalPrice }, "commission" to inv.amount, "commissionPercent" to s.config.commissionPercent),
            "rides" to rides.map { r -> linkedMapOf("id" to r.id, "acceptedAt" to r.acceptedAt, "service" to r.service,
                "serviceLabel" to r.serviceLabel, "from" to r.pickup.address, "to" to r.destination.address,
                "distanceKm" to r.distanceKm, "fare" to r.totalPrice, "fee" to fs.fee(r.totalPrice), "cancelled" to false) },
            "shamCash" to mapOf("number" to fs.shamCashNumber, "name" to fs.shamCashName), "currency" to s.config.currency)
    }

    fun pay(c: Call): PayRec = fs.payCodes[c.param(0).trim().uppercase()] ?: throw Fail(404, "invalid_code", "This payment code is not valid")

    s.get("pay/{}") { c ->
        val u = c.user
        val p = pay(c)
        val r = s.rides.rides[p.rideId] ?: throw Fail(404, "invalid_code", "This payment code is not valid")
        val mine = p.customerId == u.id
        ok("payment" to linkedMapOf("amount" to p.amount, "commission" to p.commission, "driverShare" to p.amount - p.commission,
            "currency" to r.currency, "code" to p.code, "isPaid" to p.paid, "isMine" to mine, "walletBalance" to u.balance,
            "canPayFromWallet" to (mine && !p.paid && u.balance >= p.amount),
            "shamCash" to mapOf("number" to fs.shamCashNumber, "name" to fs.shamCashName)),
            "ride" to linkedMapOf("id" to r.id, "driver" to s.rides.driverJson(r.driverId, withPhone = false),
                "pickup" to r.pickup.json(), "destination" to r.destination.json()))
    }

    s.post("pay/{}/wallet") { c ->
        val u = c.user
        val p = pay(c)
        synchronized(fs) {
            if (p.customerId != u.id) throw Fail(403, "not_your_ride", "This ride is not yours")
            if (p.paid) throw Fail(409, "already_paid", "This ride is already paid")
            if (u.balance < p.amount) throw Fail(409, "insufficient_balance", "Your wallet balance is too low for this ride")
            u.balance -= p.amount; p.paid = true; p.method = "wallet"
        }
        ok("message" to "Paid from your wallet", "balance" to u.balance, "commission" to p.commission, "driverShare" to p.amount - p.commission)
    }

    s.post("pay/{}/shamcash") { c ->
        val u = c.user
        val p = pay(c)
        val ref = c.str("reference")?.trim().orEmpty()
        synchronized(fs) {
            if (p.customerId != u.id) throw Fail(403, "not_your_ride", "This ride is not yours")
            if (p.paid) throw Fail(409, "already_paid", "This ride is already paid")
            if (!Regex("^[A-Za-z0-9]{6,30}$").matches(ref)) throw Fail(422, "invalid_reference", "The reference is 6 to 30 letters and digits")
            p.reference = ref; p.senderPhone = c.str("senderPhone").orEmpty(); p.method = "shamcash"
        }
        ok("message" to "Transfer recorded; it will be confirmed after review")
    }

    s.get("wallet") { c ->
        val u = c.user
        ok("balance" to u.balance, "debt" to 0.0, "heldBalance" to 0.0, "holdHours" to 0, "currency" to s.config.currency,
            "pendingRequests" to fs.payCodes.values.count { it.customerId == u.id && !it.paid && it.method == "shamcash" },
            "shamCash" to mapOf("number" to fs.shamCashNumber, "name" to fs.shamCashName))
    }
}
