package sy.taxi.app.data.model

import sy.taxi.app.data.Invoice
import sy.taxi.app.data.ShamCash

/**
 * A driver statement as returned by the server.
 */
data class StatementResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val driver: StatementDriver? = null,
    val record: Invoice? = null,
    val statusLabel: String? = null,
    val reference: String? = null,
    val periodEnd: Long = 0,
    val dueUntil: Long = 0,
    val generatedAt: Long = 0,
    val summary: StatementSummary? = null,
    val rides: List<StatementRide>? = null,
    val shamCash: ShamCash? = null,
    val currency: String? = null
)
