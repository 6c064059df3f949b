package sy.taxi.app.data

/**
 * نموذج فاتورة الكوميسيون.
 *
 * الحقل status يأتي من السيرفر: open | reported | paid.
 */
data class Invoice(
    val id:          Int     = 0,
    val invoiceNo:   String? = null,
    val status:      String? = null,     // open | reported | paid
    val statusLabel: String? = null,
    val amount:      Double  = 0.0,
    val rides:       Int     = 0,
    val grossFare:   Double  = 0.0,
    val periodStart: Long    = 0,
    val periodEnd:   Long    = 0,
    val dueAt:       Long    = 0,
    val daysLeft:    Int     = 0,
    val overdue:     Boolean = false,
    val qr:          String? = null,
    val reference:   String? = null,
    val createdAt:   Long    = 0,

    // طريقة السداد
    val gateway:     FeeGateway? = null,

    val secondsLeft: Long?   = null,
    val dueLevel:    String? = null,
    val lockAt:      Long    = 0,

    // هل الحساب مقفول بسبب الفاتورة
    val locksAccount: Boolean = false
) {
    /**
     * Status checks use exact string matches, so a null status or any other value makes all three
     * flags false. Such an invoice counts as neither open, reported nor paid.
     */
    val isOpen:     Boolean get() = status == "open"
    /**
     * Reported and paid are kept apart, so a reported invoice is not treated as paid here.
     */
    val isReported: Boolean get() = status == "reported"
    val isPaid:     Boolean get() = status == "paid"
}
