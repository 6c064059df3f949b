/*
 * Value holder for a driver's settlement summary, with today's totals nested as DriverFeeTotals.
 */
package sy.taxi.app.data.model

data class DriverSettlementSummary(
    val commissionPercent: Double = 0.0,
    val currency: String? = null,
    val unpaidTotal: Double = 0.0,
    val hasOverdue: Boolean = false,
    val locked: Boolean = false,
    val today: DriverFeeTotals? = null
)
